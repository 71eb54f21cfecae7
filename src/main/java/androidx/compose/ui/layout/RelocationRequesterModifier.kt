package androidx.compose.ui.layout

import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo

/**
 * Attaches the given [RelocationRequester] to this component.
 *
 * @param relocationRequester the hoisted [RelocationRequester] that you can use to request bring into view
 * from outside the component.
 */
@ExperimentalComposeUiApi
fun Modifier.relocationRequester(
    relocationRequester: RelocationRequester
) = composed(inspectorInfo = debugInspectorInfo {
    name = "relocationRequester"
    properties["relocationRequester"] = relocationRequester
}) {
    // remember keeps one modifier instance across recompositions, so the requester stays attached
    // to the same node.
    val modifier = remember { RelocationRequesterModifier() }
    // Keyed on the requester, so passing a different one disposes the previous effect before
    // attaching the new one.
    DisposableEffect(relocationRequester) {
        relocationRequesterEffect(relocationRequester, modifier)
    }
    modifier
}
