/*
 * Marker types for what Container and StateCollector carry; ToastEvent is an event carrying a
 * message.
 */
package cn.dravanix.merchant.extension

/** Marker for a screen's whole state, kept by a [Container]. */
interface UiState

/** Marker for a one-off event a [Container] hands to the screen once. */
interface UiEvent

data class ToastEvent(val message: String) : UiEvent
