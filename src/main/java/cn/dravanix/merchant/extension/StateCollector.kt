/*
 * Collects a Container's flows on the main thread, and only while a lifecycle owner is at least
 * STARTED. collectState and collectSingleEvent both hand their work to whileStarted. It starts
 * that work again on every start and cancels it on stop. Inside collectState, each collectPartial
 * call runs in its own coroutine in that lifecycle scope, so one screen can watch several parts of
 * the state independently.
 */
package cn.dravanix.merchant.extension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlin.reflect.KProperty1
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class StateCollector<S : UiState>(private val scope: CoroutineScope, private val flow: Flow<S>) {
    /** Calls [action] with the part [prop] selects, first with its current value, then each time it changes. */
    fun <A> collectPartial(prop: KProperty1<S, A>, action: (A) -> Unit) {
        scope.launch {
            // distinctUntilChanged starts fresh with each restart, so after a stop and a start,
            // action gets the current value again even if it did not change. Between restarts,
            // changes to other parts of the state never call action.
            flow.map { prop.get(it) }.distinctUntilChanged().collect { action(it) }
        }
    }
}

/**
 * Launches, as a child of the calling coroutine, the collectors [collectState] registers; they run on
 * the main thread whenever [lifecycleOwner] is at least STARTED. Returns at once.
 */
suspend fun <S : UiState> Flow<S>.collectState(
    lifecycleOwner: LifecycleOwner,
    collectState: StateCollector<S>.() -> Unit,
) {
    whileStarted(lifecycleOwner) { StateCollector(this, this@collectState).collectState() }
}

/** Like [collectState]: hands each event to [action] on the main thread while [lifecycleOwner] is at least STARTED. */
suspend fun <E : UiEvent> Flow<E>.collectSingleEvent(lifecycleOwner: LifecycleOwner, action: (E) -> Unit) {
    whileStarted(lifecycleOwner) { collect { action(it) } }
}

private suspend fun whileStarted(lifecycleOwner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) {
    // The new scope reuses the caller's Job, so the launched coroutine is a child that ends when
    // the caller is cancelled. Main.immediate runs it without a dispatch when the caller is
    // already on the main thread.
    CoroutineScope(currentCoroutineContext()).launch(Dispatchers.Main.immediate) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block)
    }
}
