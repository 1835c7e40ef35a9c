/*
 * Keeps the stored tracks and the shown-on-map ids as Compose state that reload() rebuilds from
 * OpenTracksRepository and TrackVisibilityStore on each resume. Row callbacks change storage
 * directly and then reload. Export builds the bytes first, parks them in pendingExport and opens a
 * create-document picker whose callback writes them. Import reads the picked document through
 * TrackFileImporter.
 */
package com.zalronex.coordinatemap.Activity.track

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import app.export2.TrackExporter
import app.track.TrackListItem
import app.track.TrackListScreen
import app.track.TrackVisibilityStore
import de.mivabex.opentracks.data.OpenTracksRepository
import de.mivabex.opentracks.data.models.Track
import de.mivabex.opentracks.io.file.TrackFileImporter

/**
 * 轨迹列表: the saved tracks with show-on-map selection, detail, export, delete and import.
 */
class TrackListComposeActivity : ComponentActivity() {

    /**
     * Lazy, so the repository is built on first use in reload(), after the activity has its
     * context rather than during field initialisation.
     */
    private val repository by lazy { OpenTracksRepository(this) }
    private val items = mutableStateOf<List<TrackListItem>>(emptyList())
    private val selected = mutableStateOf<Set<Long>>(emptySet())
    private var pendingExport: ExportPayload? = null

    /**
     * Registered as a field because launchers must be registered before the activity starts.
     * pendingExport is cleared before the uri check, so a cancelled picker discards the payload.
     */
    private val exportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
        val payload = pendingExport
        pendingExport = null
        if (uri != null && payload != null) writeExport(uri, payload)
    }

    private val importLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) importTrack(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                TrackListScreen(
                    items = items.value,
                    selected = selected,
                    formats = TrackExporter.ExportFormat.values().map { it.extension.uppercase() },
                    onBack = { finish() },
                    onImport = { importLauncher.launch(arrayOf("*/*")) },
                    onOpen = { item -> item?.let { openDetail(it) } },
                    confirm = { item, wasSelected -> toggleVisible(item, wasSelected) },
                    onDelete = { deleteTrack(it) },
                    onExport = { item, index -> exportTrack(item, TrackExporter.ExportFormat.values()[index]) },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resume also follows a return from the detail screen or a picker, so the list is rebuilt
        // each time.
        reload()
    }

    private fun reload() {
        // Issues one countTrackPoints query per track.
        items.value = repository.allTracks.map { track ->
            TrackListItem(
                id = track.id.id,
                name = track.name,
                startTime = track.startTimeMillis,
                stopTime = track.stopTimeMillis,
                pointCount = repository.countTrackPoints(track.id)
            )
        }
        selected.value = TrackVisibilityStore.getVisibleTrackIds(this)
    }

    private fun openDetail(item: TrackListItem) {
        startActivity(Intent(this, TrackDetailComposeActivity::class.java).putExtra("extra_track_id", item.id))
    }

    /** A checked row is a track shown on the main map. */
    private fun toggleVisible(item: TrackListItem, wasSelected: Boolean): Boolean {
        if (wasSelected) {
            TrackVisibilityStore.remove(this, item.id)
        } else {
            TrackVisibilityStore.addVisibleTrack(this, item.id)
        }
        // Returns true in every case and leaves selected untouched; reload() resyncs it from the
        // store.
        return true
    }

    private fun deleteTrack(item: TrackListItem) {
        repository.deleteTrack(Track.Id(item.id))
        // Also dropped from the visibility store, so no deleted id stays selected.
        TrackVisibilityStore.remove(this, item.id)
        reload()
        Toast.makeText(this, "轨迹已删除", Toast.LENGTH_SHORT).show()
    }

    private fun exportTrack(item: TrackListItem, format: TrackExporter.ExportFormat) {
        val id = Track.Id(item.id)
        // An unreadable track returns here before anything is parked or launched.
        val track = repository.readTrack(id) ?: return
        val bytes = TrackExporter.exportTrack(track, repository.getTrackPoints(id), repository.getMarkers(id), format)
        val payload = ExportPayload(TrackExporter.buildFileName2(track, format), bytes)
        pendingExport = payload
        exportLauncher.launch(payload.fileName)
    }

    private fun writeExport(uri: Uri, payload: ExportPayload) {
        val written = runCatching {
            // A null stream trips !! inside runCatching and is reported like a write exception.
            contentResolver.openOutputStream(uri)!!.use { it.write(payload.bytes) }
        }.isSuccess
        Toast.makeText(this, if (written) "轨迹已导出：${payload.fileName}" else "导出失败", Toast.LENGTH_SHORT).show()
    }

    private fun importTrack(uri: Uri) {
        // The name comes from the first cursor row. A null query or an empty cursor falls back to
        // the uri's last path segment, and then to the fixed default.
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        } ?: uri.lastPathSegment ?: "track.gpx"
        val imported = runCatching {
            contentResolver.openInputStream(uri)!!.use { TrackFileImporter.importTrack(repository, name, it) }
        }.isSuccess
        // Reloads even after a failed import; any exception while opening or importing gives the
        // failure toast.
        reload()
        Toast.makeText(this, if (imported) "轨迹已导入" else "导入失败，文件格式不支持", Toast.LENGTH_SHORT).show()
    }
}
