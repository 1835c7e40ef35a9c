/*
 * Closes the database singleton held in the private static field instance and clears it, so the
 * next test opens a fresh database.
 */
package com.zalronex.coordinatemap.tracks

import de.mivabex.opentracks.data.OpenTracksRoomDatabase

/** Test support: Robolectric gives each test a fresh app folder, so the database singleton is dropped between tests. */
object TrackDb {
    fun reset() {
        val field = OpenTracksRoomDatabase::class.java.getDeclaredField("instance")
        field.isAccessible = true
        (field.get(null) as OpenTracksRoomDatabase?)?.close()
        field.set(null, null)
    }
}
