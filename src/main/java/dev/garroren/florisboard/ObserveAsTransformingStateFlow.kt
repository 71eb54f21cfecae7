/*
 * Presents a Number flow as a Dp flow: each collect runs the source through
 * ObserveAsTransformingStateCollector, converting every emitted value as it passes.
 */
package dev.garroren.florisboard

import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveAsTransformingStateFlow<T : Number>(
    private val sourceFlow: Flow<T>,
) : Flow<Dp> {
    override suspend fun collect(collector: FlowCollector<Dp>) {
        sourceFlow.collect(ObserveAsTransformingStateCollector(collector))
    }
}
