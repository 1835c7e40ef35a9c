/*
 * Persists which track ids are visible as a string set in a private SharedPreferences file,
 * reading and rewriting the whole set on each change. Add and remove read the set through
 * getVisibleTrackIds, so they also trigger its one-time migration of an older single opened-track
 * id.
 */
package app.track

import android.content.Context

object TrackVisibilityStore {

    fun addVisibleTrack(context: Context, id: Long) {
        val ids = getVisibleTrackIds(context).toMutableSet()
        ids.add(id)
        saveVisibleIds(context, ids)
    }

    fun removeVisibleTrack(context: Context, id: Long) {
        val ids = getVisibleTrackIds(context).toMutableSet()
        // Writes only when the id was present, so removing an absent id leaves storage alone.
        if (ids.remove(id)) {
            saveVisibleIds(context, ids)
        }
    }

    /**
     * remove and clear are short aliases that forward to the longer-named functions.
     */
    fun remove(context: Context, id: Long) = removeVisibleTrack(context, id)

    fun clear(context: Context) = clearVisibleTracks(context)

    /**
     * Only the set key is removed; a leftover opened_track_id would still be migrated by the next
     * read.
     */
    fun clearVisibleTracks(context: Context) {
        context.getSharedPreferences("track_list_display_state", Context.MODE_PRIVATE)
            .edit()
            .remove("visible_track_ids")
            .apply()
    }

    fun getVisibleTrackIds(context: Context): Set<Long> {
        val prefs = context.getSharedPreferences("track_list_display_state", Context.MODE_PRIVATE)
        // Entries that don't parse as Long are dropped; a missing key gives an empty set.
        val idSet = prefs.getStringSet("visible_track_ids", emptySet())
            ?.mapNotNull { it.toLongOrNull() }
            ?.toSet()
            .orEmpty()
        if (idSet.isNotEmpty()) {
            return idSet
        }

        // Compatible with old single-track data: treat original opened track as a visible track.
        val openedId = prefs.getLong("opened_track_id", -1L)
        // Only ids above zero migrate, since -1 marks no old value; the old key is removed in the
        // same edit so migration runs once, e.g. opened id 7 becomes {"7"}.
        if (openedId > 0) {
            val single = setOf(openedId)
            prefs.edit()
                .putStringSet("visible_track_ids", single.map { it.toString() }.toSet())
                .remove("opened_track_id")
                .apply()
            return single
        }
        return emptySet()
    }

    /**
     * apply() writes to disk in the background, but later reads of these prefs see the new set at
     * once.
     */
    private fun saveVisibleIds(context: Context, ids: Set<Long>) {
        context.getSharedPreferences("track_list_display_state", Context.MODE_PRIVATE)
            .edit()
            .putStringSet("visible_track_ids", ids.map { it.toString() }.toSet())
            .apply()
    }
}
