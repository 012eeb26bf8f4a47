/*
 * Holds a screen's state and its one-off events for a ViewModel: the ViewModel writes through
 * MutableContainer and the screen reads through Container. State lives in a MutableStateFlow that
 * keeps only the latest value. Events wait in an unbounded channel until a collector takes each
 * one. containers hands out a lazy RealContainer, so nothing is built until first use.
 */
package cn.dravanix.merchant.extension

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

interface Container<S : UiState, E : UiEvent> {
    val uiStateFlow: StateFlow<S>

    /** Each event is received by one collector only. */
    val singleEventFlow: Flow<E>
}

interface MutableContainer<S : UiState, E : UiEvent> : Container<S, E> {
    /** Atomic, so it may be called from any thread. */
    fun updateState(action: S.() -> S)

    /** Never suspends: events wait in an unbounded queue until collected. */
    fun sendEvent(event: E)
}

private class RealContainer<S : UiState, E : UiEvent>(initialState: S) : MutableContainer<S, E> {
    private val state = MutableStateFlow(initialState)
    /**
     * With UNLIMITED capacity, trySend in sendEvent always has room, and events sent before any
     * collector starts are held rather than dropped.
     */
    private val events = Channel<E>(Channel.UNLIMITED)

    override val uiStateFlow: StateFlow<S> = state.asStateFlow()
    override val singleEventFlow: Flow<E> = events.receiveAsFlow()

    /**
     * If another thread changed the state in between, update runs action again on the fresh value,
     * so action may run more than once and should only compute the new state. Returning an equal
     * state emits nothing, because StateFlow skips equal values.
     */
    override fun updateState(action: S.() -> S) = state.update { it.action() }

    override fun sendEvent(event: E) {
        events.trySend(event)
    }
}

/** `private val _container: MutableContainer<S, E> by containers(initialState)` inside a ViewModel. */
fun <S : UiState, E : UiEvent> containers(initialState: S): Lazy<MutableContainer<S, E>> =
    lazy { RealContainer(initialState) }
