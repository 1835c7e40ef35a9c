/*
 * Builds and launches the intent that opens a point on the main map screen, carrying the MapInfo
 * and fixed string extras.
 */
package app.coordinate;

import android.content.Context;
import android.content.Intent;

import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.Activity.datamanager.DataManagerComposeActivity;

import app.map.util.MapInfo;

public abstract class MapIntents {
    public static Intent createMapIntent(Context context, MapInfo mapInfo, boolean showUpdate) {
        Intent intent = new Intent(context, MainMapsComposeActivity.class);
        intent.putExtra("getpointdataparcel", mapInfo);
        intent.putExtra("data", "one");
        // The "updata" extra is added only when showUpdate is true; otherwise the key is absent
        // from the intent.
        if (showUpdate) {
            intent.putExtra("updata", "UPDATA");
        }
        intent.putExtra("datamanageractivity", DataManagerComposeActivity.class.getName());
        return intent;
    }

    public static void openOnMap(
            Context context,
            MapInfo mapInfo,
            long pointId,
            boolean showUpdate
    ) {
        // Nothing starts for a null context or MapInfo, a non-positive id, or when
        // data.showPointDataById returns false for that id.
        if (context == null || mapInfo == null || pointId <= 0
                || !data.showPointDataById(pointId)) {
            return;
        }
        context.startActivity(
                createMapIntent(context, mapInfo, showUpdate));
    }
}
