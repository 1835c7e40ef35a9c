package com.zalronex.coordinatemap.mainmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.amap.api.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.export2.RouteOverlay;
import app.export2.TrackPainter;
import app.export2.TrackRepository;
import de.mivabex.opentracks.data.models.Track;
import track.TrackMenu;

/** M16: recording a GPS track stores each fix in the track, and finishing names and closes it. */
@RunWith(RobolectricTestRunner.class)
public class TrackRecordingTest {

    @Test
    public void recordedFixesAreStoredAndTheTrackIsNamed() {
        LocationHelperFixTest.HostActivity activity = Robolectric.buildActivity(LocationHelperFixTest.HostActivity.class).setup().get();
        TrackRepository repository = new TrackRepository(activity);
        final int[] mode = {-1};
        TrackMenu.ResultLauncher launcher = new TrackMenu.ResultLauncher() {
            public void startActivityForResult(Intent intent, int requestCode) { }
        };
        TrackPainter painter = new TrackPainter(activity, new RelativeLayout(activity), new FloatingActionButton(activity),
                new FloatingActionButton(activity), new RouteOverlay(new MapView(activity).getMap(), () -> 2), repository,
                new TrackMenu(activity, 80, repository, launcher), new TrackPainter.Callback() {
                    public void onModeChanged(int m) { mode[0] = m; }
                    public void showHint(View anchor, String message) { }
                    public void startActivityForResult(Intent intent, int requestCode) { }
                });

        painter.attach(new View(activity));
        assertEquals(1, mode[0]);
        Track.Id id = painter.currentTrackId();
        assertNotNull(id);
        painter.addPoint(39.9, 116.4, 2);
        painter.addPoint(39.901, 116.401, 2);
        assertEquals(2, repository.getTrackStatistics(id).getNumPoints());

        painter.finishRecording("晨跑");
        assertEquals(0, mode[0]);
        assertNull(painter.getRecordingTrackId());
        Track track = repository.getTrack(id);
        assertEquals("晨跑", track.getName());
        assertEquals(2, repository.loadTrackPoints(id).size());
    }
}
