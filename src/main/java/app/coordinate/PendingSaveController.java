package app.coordinate;

import com.amap.api.maps.model.LatLng;

import app.circle.model.RoomPoint;
import app.map.MarkerItem;
import app.map.util.MapInfo;

//标注点 保存
public final class PendingSaveController {
    public interface PointStore {
        void storePending(MarkerItem pendingPoint);

        void insertPoint(MapInfo mapInfo);

        RoomPoint findById(long pointId);

        void updatePoint(
                RoomPoint existingPoint,
                MarkerItem pendingPoint,
                LatLng resolvedPosition,
                double lat,
                double lng
        );
    }

    /**
     * STATE_AWAITING_LOCATION means a marker was armed and the next saveFrom updates it instead of
     * inserting.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_AWAITING_LOCATION = 2;

    private final PointStore store;
    private int state = STATE_NORMAL;
    private MarkerItem pendingPoint;

    /**
     * Coordinates the two-step point saving flow.
     *
     * <p>The controller owns the pending marker state and delegates persistence details to
     * {@link PointStore}.</p>
     *
     * @param store persistence boundary used to store pending points and save completed
     *     marker information
     */
    public PendingSaveController(PointStore store) {
        this.store = store;
    }

    /**
     * Stores the pending marker that the next save updates.
     */
    public void arm(MarkerItem markerItem) {
        state = STATE_AWAITING_LOCATION;
        pendingPoint = markerItem;
    }

    /**
     * Reports whether a pending marker is waiting to be saved.
     */
    public boolean isArmed() {
        // Both conditions are required, so arming with null counts as not armed.
        return state == STATE_AWAITING_LOCATION && pendingPoint != null;
    }

    /**
     * Hands the pending marker to the store as it is, then resets the state.
     */
    public void commit() {
        // The state is reset even when nothing was armed.
        if (isArmed()) {
            store.storePending(pendingPoint);
        }
        reset();
    }

    /**
     * Saves the completed marker information.
     *
     * <p>If a marker is pending, the stored point with its id is updated; otherwise the
     * point is inserted.</p>
     */
    public void saveFrom(MapInfo mapInfo, LatLng gcj02Location, double lat, double lng) {
        // With no pending marker, the point is saved as a new record.
        if (!isArmed()) {
            store.insertPoint(mapInfo);
            reset();
            return;
        }

        RoomPoint existingPoint = store.findById(pendingPoint.getMarkerInfo().getData().getStartTime());

        // If the stored point no longer exists, the pending marker is dropped with no insert and
        // no update.
        if (existingPoint == null) {
            reset();
            return;
        }

        // Only these four fields come from mapInfo; all other stored fields keep their values.
        existingPoint.wgsLatitude = mapInfo.getMapName();
        existingPoint.wgsLongitude = mapInfo.getMapType();
        existingPoint.gcjLatitude = mapInfo.getContact();
        existingPoint.gcjLongitude = mapInfo.getTag();

        store.updatePoint(existingPoint, pendingPoint, gcj02Location, lat, lng);
        reset();
    }

    private void reset() {
        state = STATE_NORMAL;
        pendingPoint = null;
    }
}
