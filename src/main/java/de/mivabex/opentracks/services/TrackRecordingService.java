/*
 * Static methods drive recording from any Context. They write segment markers through
 * OpenTracksRepository, commit the state to SharedPreferences, then send an action Intent to the
 * service. The service instance registers for GPS updates and rereads that state on each fix, so
 * preferences are the one state both sides share. startRecording must come first: pause, resume
 * and finish return early when no track id is stored, and pause and resume also when the paused
 * flag already has the wanted value.
 */
package de.mivabex.opentracks.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import de.mivabex.opentracks.data.OpenTracksRepository;
import de.mivabex.opentracks.data.models.Track;
import de.mivabex.opentracks.data.models.TrackPoint;
import de.mivabex.opentracks.data.statistics.TrackStatistics;

/**
 * Records a GPS track: fixes from Android's LocationManager become track points of the track being
 * recorded. The recording state (track id, paused) is kept in preferences, so it outlives the
 * service and can be asked for with a Context.
 */
public class TrackRecordingService extends Service implements LocationListener {
    private static final String PREFS = "track_recording_state";
    private static final String KEY_TRACK_ID = "recording_track_id";
    private static final String KEY_PAUSED = "recording_paused";
    private static final String ACTION_START = "start";
    private static final String ACTION_PAUSE = "pause";
    private static final String ACTION_RESUME = "resume";
    private static final String CHANNEL_ID = "track_recording";
    /**
     * Minimum interval for GPS updates; with a minimum distance of 0 m, fixes are requested about
     * once a second even when standing still.
     */
    private static final long MIN_TIME_MILLIS = 1000L;

    private OpenTracksRepository repository;
    private LocationManager locationManager;
    /**
     * Guards against registering the listener twice, since onStartCommand runs for every action
     * Intent.
     */
    private boolean listening;

    /** Starts a new track and returns its id; a recording already running is kept and its id returned. */
    public static Track.Id startRecording(Context context) {
        // A second call while recording returns the running id without inserting a track or a
        // segment start.
        Track.Id current = getRecordingTrackId(context);
        if (current != null) {
            return current;
        }
        long now = System.currentTimeMillis();
        OpenTracksRepository repository = new OpenTracksRepository(context);
        Track.Id trackId = repository.insertTrack(now);
        repository.insertTrackSegmentPoint(trackId, TrackPoint.Type.SEGMENT_START_MANUAL, now);
        // commit writes synchronously before returning, so the state is stored before the service
        // is started.
        prefs(context).edit().putLong(KEY_TRACK_ID, trackId.getId()).putBoolean(KEY_PAUSED, false).commit();
        send(context, ACTION_START);
        return trackId;
    }

    /** Ends the current segment; fixes are not stored until resumeRecording. */
    public static void pauseRecording(Context context) {
        Track.Id trackId = getRecordingTrackId(context);
        // Returns when not recording or already paused, so a double pause writes only one
        // SEGMENT_END_MANUAL.
        if (trackId == null || isPaused(context)) {
            return;
        }
        new OpenTracksRepository(context).insertTrackSegmentPoint(trackId, TrackPoint.Type.SEGMENT_END_MANUAL, System.currentTimeMillis());
        prefs(context).edit().putBoolean(KEY_PAUSED, true).commit();
        send(context, ACTION_PAUSE);
    }

    /** Opens a new segment of the current track. */
    public static void resumeRecording(Context context) {
        Track.Id trackId = getRecordingTrackId(context);
        // Resuming a track that is not paused does nothing, so segment starts are never doubled.
        if (trackId == null || !isPaused(context)) {
            return;
        }
        new OpenTracksRepository(context).insertTrackSegmentPoint(trackId, TrackPoint.Type.SEGMENT_START_MANUAL, System.currentTimeMillis());
        prefs(context).edit().putBoolean(KEY_PAUSED, false).commit();
        send(context, ACTION_RESUME);
    }

    /** Names and closes the track being recorded; returns its id, or null when nothing was recording. */
    public static Track.Id finishRecording(Context context, String name) {
        Track.Id trackId = getRecordingTrackId(context);
        if (trackId == null) {
            return null;
        }
        OpenTracksRepository repository = new OpenTracksRepository(context);
        long now = System.currentTimeMillis();
        // A paused track already got its SEGMENT_END_MANUAL in pauseRecording, so only a running
        // track needs one here.
        if (!isPaused(context)) {
            repository.insertTrackSegmentPoint(trackId, TrackPoint.Type.SEGMENT_END_MANUAL, now);
        }
        if (name != null && !name.isBlank()) {
            repository.updateTrackName(trackId, name);
        }
        TrackStatistics statistics = repository.recalculateTrackStats(trackId);
        // The stop time is the later of now and the stop time from the statistics; for example,
        // now = 1000 and a last fix stamped 1500 by the GPS give 1500.
        repository.finishTrack(trackId, Math.max(now, statistics.getStopTimeMillis()));
        stopRecordingAndClearState(context);
        return trackId;
    }

    /** The id of the track being recorded (paused or not), or null. */
    public static Track.Id getRecordingTrackId(Context context) {
        // The id must be positive: the missing-key default -1, or a stored 0 or negative id, means
        // no recording.
        long id = prefs(context).getLong(KEY_TRACK_ID, -1L);
        return id > 0 ? new Track.Id(id) : null;
    }

    public static boolean isPaused(Context context) {
        return prefs(context).getBoolean(KEY_PAUSED, false);
    }

    public static boolean isRecordingTrack(Context context, Track.Id trackId) {
        // A null trackId gives false without reading preferences.
        return trackId != null && prefs(context).getLong(KEY_TRACK_ID, -1L) == trackId.getId();
    }

    /** Stops the service and forgets the recording; the stored track and its points stay. */
    public static void stopRecordingAndClearState(Context context) {
        prefs(context).edit().remove(KEY_TRACK_ID).remove(KEY_PAUSED).commit();
        // stopService leads to onDestroy, which removes the location listener.
        context.stopService(new Intent(context, TrackRecordingService.class));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void send(Context context, String action) {
        Intent intent = new Intent(context, TrackRecordingService.class).setAction(action);
        // Only ACTION_START uses startForegroundService on Android 8+, which obliges the service
        // to call startForeground soon after; pause and resume use startService.
        if (ACTION_START.equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        repository = new OpenTracksRepository(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An Intent arriving after the state was cleared finds no id, so the service stops without
        // going foreground or listening.
        if (getRecordingTrackId(this) == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Runs on every command: it keeps the promise startForegroundService requires and rebuilds
        // the notification, whose title follows the paused flag.
        startForeground(1, buildNotification());
        if (!listening) {
            try {
                // Callbacks run on the main looper; a SecurityException (no permission) or an
                // IllegalArgumentException (no GPS provider) stops the service with listening
                // still false, while the stored recording state stays.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLIS, 0f, this, Looper.getMainLooper());
                listening = true;
            } catch (SecurityException | IllegalArgumentException e) {
                stopSelf();
            }
        }
        // START_STICKY lets the system recreate a killed service; onStartCommand does not read the
        // Intent, so a recreated service resumes from the id in preferences.
        return START_STICKY;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on every build; creating a channel whose id already exists is allowed and keeps
            // the user's changes to it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "轨迹记录", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(isPaused(this) ? "轨迹已暂停" : "轨迹记录中...")
                .setOngoing(true)
                .build();
    }

    @Override
    public void onLocationChanged(Location location) {
        Track.Id trackId = getRecordingTrackId(this);
        // State is reread from preferences on every fix, so a pause takes effect even before the
        // pause Intent reaches the service.
        if (trackId == null || isPaused(this)) {
            return;
        }
        // The point's time is the fix's own time, not the system clock.
        repository.insertTrackPointAndUpdateStats(new TrackPoint(
                0L,
                trackId,
                TrackPoint.Type.TRACKPOINT,
                location.getLatitude(),
                location.getLongitude(),
                location.getTime(),
                location.hasAltitude() ? location.getAltitude() : null,
                location.hasAccuracy() ? location.getAccuracy() : null,
                location.hasSpeed() ? location.getSpeed() : null,
                location.hasBearing() ? location.getBearing() : null));
    }

    @Override
    public void onDestroy() {
        // This removal is what stops fixes from arriving once stopRecordingAndClearState stops the
        // service.
        if (listening) {
            locationManager.removeUpdates(this);
            listening = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns no interface.
        return null;
    }
}
