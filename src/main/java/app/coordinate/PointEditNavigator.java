/*
 * Opens one of two point editors with the MapInfo as the "pointdata" extra. The choice between
 * online and offline comes from a stored map-type setting or from an explicit flag.
 */
package app.coordinate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;


import app.map.util.MapInfo;
import app.map.util.MapIntentKeys;

public final class PointEditNavigator {
    private final Context context;
    private final SharedPreferences prefs;

    public PointEditNavigator(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    public void openDefault(MapInfo mapInfo) {
        // Online only when the stored value equals optionTwo; a missing key falls back to
        // optionOne, which opens the offline editor.
        boolean online = prefs.getInt(MapIntentKeys.mapTypeKey, MapIntentKeys.optionOne) == MapIntentKeys.optionTwo;
        openWithMode(mapInfo, online);
    }

    public void openWithMode(MapInfo mapInfo, boolean online) {
        context.startActivity(buildIntent(mapInfo, online));
    }

    private Intent buildIntent(MapInfo mapInfo, boolean online) {
        // The editors are named by class, so this compiles before the waypoint screen joins the build.
        String activityClass = online
                ? "com.zalronex.coordinatemap.Activity.online.OlWayComposeActivity"
                : "com.zalronex.coordinatemap.Activity.waypoint.WaypointComposeActivity";
        // setClassName resolves the activity by its name when the intent is launched, not through
        // a class reference.
        Intent intent = new Intent().setClassName(context, activityClass);
        intent.putExtra("pointdata", mapInfo);
        return intent;
    }
}
