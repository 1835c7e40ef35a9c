/*
 * Renders each non-empty cluster as one marker in ClusterManager's primary marker cache and routes
 * marker clicks back to listeners. renderClusters removes every marker it drew last time and
 * records each new marker with its cluster in shown. The click listener installed by onAdd looks
 * clusters up there, so clicks are handled only after onAdd has run. Count badges are drawn once
 * per count and then reused.
 */
package map.cluster.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import map.cluster.Cluster;
import map.cluster.ClusterItem;
import map.cluster.ClusterManager;

/**
 * One marker per cluster in the manager's primary marker group: a cluster of one shows its item's
 * own icon, a larger one a round badge with its item count. A click on a single item goes to the
 * item listener, a click on a badge to the cluster listener.
 */
public class DefaultClusterRenderer implements ClusterRenderer {
    private final Context context;
    private final AMap map;
    private final ClusterManager manager;
    /**
     * Maps markers from the latest renderClusters call to their clusters. It is rebuilt on every
     * call and used to resolve clicks.
     */
    private final Map<Marker, Cluster> shown = new HashMap<>();
    /**
     * Badge icons keyed by item count, kept for the renderer's lifetime so each count is drawn
     * only once.
     */
    private final Map<Integer, BitmapDescriptor> badges = new HashMap<>();
    private ClusterManager.ClusterClickListener clusterClickListener;
    private ClusterManager.ClusterItemClickListener itemClickListener;

    public DefaultClusterRenderer(Context context, AMap map, ClusterManager manager) {
        this.context = context;
        this.map = map;
        this.manager = manager;
    }

    @Override
    public void onAdd() {
        // Replaces any click listener on the primary cache. The listener reads shown and the
        // listener fields at click time, so listeners set later still apply.
        manager.getPrimaryCache().setClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Cluster cluster = shown.get(marker);
                // A marker this renderer did not draw leaves the click unconsumed.
                if (cluster == null) {
                    return false;
                }
                // A single-item cluster reports its only item. Without the matching listener,
                // false is returned and the click is not consumed.
                if (cluster.getSize() == 1) {
                    return itemClickListener != null
                            && itemClickListener.onClusterItemClick((ClusterItem) cluster.getItems().iterator().next());
                }
                return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
            }
        });
    }

    @Override
    public void renderClusters(Set clusters) {
        // Removes every marker from the previous call, so each call redraws the complete set
        // rather than a difference.
        for (Marker marker : new ArrayList<>(shown.keySet())) {
            manager.getPrimaryCache().removeMarker(marker);
        }
        shown.clear();
        for (Object o : clusters) {
            Cluster cluster = (Cluster) o;
            if (cluster.getSize() == 0) {
                continue;
            }
            MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
            if (cluster.getSize() == 1) {
                // A lone item keeps its own icon with the default anchor. Count badges are centred
                // on the position with anchor 0.5, 0.5.
                options.icon(((ClusterItem) cluster.getItems().iterator().next()).getBitmapDescriptor());
            } else {
                options.icon(badge(cluster.getSize())).anchor(0.5f, 0.5f);
            }
            // The marker returned by addMarker2 is the key that later clicks are matched against.
            shown.put(manager.getPrimaryCache().addMarker2(options), cluster);
        }
    }

    private BitmapDescriptor badge(int count) {
        BitmapDescriptor icon = badges.get(count);
        if (icon != null) {
            return icon;
        }
        // The badge is a 40 dp square, e.g. 120 px at density 3, with the count in 14 dp white
        // text.
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The fill is translucent blue, with alpha 200 out of 255.
        paint.setColor(Color.argb(200, 33, 150, 243));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of descent plus ascent centres the text vertically. Ascent
        // is negative, so the baseline lands below the middle.
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        badges.put(count, icon);
        return icon;
    }

    @Override
    public void setOnClusterClickListener(ClusterManager.ClusterClickListener listener) {
        clusterClickListener = listener;
    }

    @Override
    public void setOnClusterItemClickListener(ClusterManager.ClusterItemClickListener listener) {
        itemClickListener = listener;
    }
}
