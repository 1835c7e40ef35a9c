/*
 * Describes a map preview as an optional focused point plus the points of a highlighted segment.
 */
package com.zalronex.coordinatemap.Activity.track

import de.mivabex.opentracks.data.models.TrackPoint

internal data class TrackMapPreviewState(
    val focusedPoint: TrackPoint?,
    val highlightedSegmentPoints: List<TrackPoint>
)
