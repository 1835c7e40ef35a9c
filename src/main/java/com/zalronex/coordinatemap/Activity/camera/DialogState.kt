package com.zalronex.coordinatemap.Activity.camera

/** Which dialog the map image export shows: none, help, member only, or the size warning. */
internal sealed class DialogState {
    object StateEvent : DialogState()
    object Help : DialogState()
    object Member : DialogState()
    object Warning : DialogState()
}
