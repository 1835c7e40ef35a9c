/*
 * Groups map markers so that click and drag callbacks reach per-group listeners. Each MarkerGroup
 * adds markers through the shared AMap and records them in its own set and in the manager's
 * markerMap. The callback methods look markers up only in markerMap. Removal undoes both records
 * and takes the marker off the map, so the callbacks ignore any marker they cannot find.
 */
package marker;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MarkerManager implements AMap.OnMarkerClickListener, AMap.OnMarkerDragListener {
    private final AMap aMap;
    /**
     * Reverse index from each marker to the group that added it, shared and written by all groups
     * of this manager.
     */
    private final Map<Marker, MarkerGroup> markerMap = new HashMap<>();
    private final Map groups = new HashMap<>();

    public MarkerManager(AMap aMap) {
        this.aMap = aMap;
    }

    /**
     * The group is an inner instance bound to this manager, so markers it adds are indexed in this
     * manager's markerMap.
     */
    public MarkerGroup newGroup() {
        return new MarkerGroup();
    }

    /** 将标记从其所属分组中移除，成功时返回 true。 */
    public boolean isGroupMarker(Marker marker) {
        // A marker never added through a group, or already removed, gives null here and the method
        // returns false.
        MarkerGroup markerGroup = markerMap.get(marker);
        return markerGroup != null && markerGroup.removeMarker(marker);
    }

    @Override // com.amap.api.maps.AMap.OnMarkerClickListener
    public boolean onMarkerClick(Marker marker) {
        MarkerGroup markerGroup = markerMap.get(marker);
        // Returns false when the marker has no group or its group has no click listener; otherwise
        // it passes back the listener's own result.
        return markerGroup != null && markerGroup.clickListener != null && markerGroup.clickListener.onMarkerClick(marker);
    }

    @Override // com.amap.api.maps.AMap.OnMarkerDragListener
    public void onMarkerDrag(Marker marker) {
        MarkerGroup markerGroup = markerMap.get(marker);
        // Drag events for ungrouped markers, or for groups without a drag listener, are dropped;
        // the same check guards all three drag callbacks.
        if (markerGroup != null && markerGroup.dragListener != null) {
            markerGroup.dragListener.onMarkerDrag(marker);
        }
    }

    @Override // com.amap.api.maps.AMap.OnMarkerDragListener
    public void onMarkerDragEnd(Marker marker) {
        MarkerGroup markerGroup = markerMap.get(marker);
        if (markerGroup != null && markerGroup.dragListener != null) {
            markerGroup.dragListener.onMarkerDragEnd(marker);
        }
    }

    @Override // com.amap.api.maps.AMap.OnMarkerDragListener
    public void onMarkerDragStart(Marker marker) {
        MarkerGroup markerGroup = markerMap.get(marker);
        if (markerGroup != null && markerGroup.dragListener != null) {
            markerGroup.dragListener.onMarkerDragStart(marker);
        }
    }

    public class MarkerGroup {

        private final Set<Marker> markers;
        private AMap.OnMarkerClickListener clickListener;
        private AMap.OnMarkerDragListener dragListener;

        public MarkerGroup() {
            this.markers = new HashSet();
        }

        public Marker addMarker2(MarkerOptions markerOptions) {
            Marker marker = aMap.addMarker(markerOptions);
            this.markers.add(marker);
            markerMap.put(marker, this);
            return marker;
        }

        public boolean removeMarker(Marker marker) {
            // A marker not in this group returns false and leaves the index and the map untouched.
            if (!this.markers.remove(marker)) {
                return false;
            }
            markerMap.remove(marker);
            marker.remove();
            return true;
        }

        public void setClickListener(AMap.OnMarkerClickListener onMarkerClickListener) {
            this.clickListener = onMarkerClickListener;
        }
    }
}
