package cn.dravanix.merchant.extension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlin.reflect.KProperty1
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StateCollector<S : UiState>(private val scope: CoroutineScope, private val flow: Flow<S>) {
    /** Calls [action] with the part [prop] selects, first with its current value, then each time it changes. */
    fun <A> collectPartial(prop: KProperty1<S, A>, action: (A) -> Unit) {
        scope.launch {
            flow.map { prop.get(it) }.distinctUntilChanged().collect { action(it) }
        }
    }
}

/**
 * Runs the collectors [collectState] registers, on the main thread, whenever [lifecycleOwner] is at
 * least STARTED; suspends until it is destroyed.
 */
suspend fun <S : UiState> Flow<S>.collectState(
    lifecycleOwner: LifecycleOwner,
    collectState: StateCollector<S>.() -> Unit,
) = withContext(Dispatchers.Main.immediate) {
    lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        StateCollector(this, this@collectState).collectState()
    }
}

/** Hands each event to [action] on the main thread while [lifecycleOwner] is at least STARTED; suspends until it is destroyed. */
suspend fun <E : UiEvent> Flow<E>.collectSingleEvent(lifecycleOwner: LifecycleOwner, action: (E) -> Unit) =
    withContext(Dispatchers.Main.immediate) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collect { action(it) }
        }
    }
