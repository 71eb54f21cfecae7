/*
 * Accepts any Number and forwards it downstream as Dp after toInt truncation, so 12.7 arrives as
 * Dp(12f).
 */
package dev.garroren.florisboard

import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveAsTransformingStateCollector<T : Number>(
    private val collector: FlowCollector<Dp>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(Dp(value.toInt().toFloat()))
    }
}
