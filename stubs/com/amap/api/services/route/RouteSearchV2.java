// Stand-in for the AMap search SDK class com.amap.api.services.route.RouteSearchV2. AMap's route server cannot
// be had: a driving route runs in straight legs from the start through the waypoints to the end, with real
// great-circle distances and a duration at 40 km/h. Answers on the main thread.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearchV2 {
    private static final double SPEED_METRES_PER_SECOND = 40000.0 / 3600.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearchV2(Context context) throws AMapException {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public DriveRouteResultV2 calculateDriveRoute(DriveRouteQuery query) throws AMapException {
        FromAndTo fromAndTo = query.getFromAndTo();
        if (fromAndTo == null || fromAndTo.getFrom() == null || fromAndTo.getTo() == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        List<LatLonPoint> stops = new ArrayList<>();
        stops.add(fromAndTo.getFrom());
        if (query.getPassedByPoints() != null) stops.addAll(query.getPassedByPoints());
        stops.add(fromAndTo.getTo());

        List<DriveStepV2> steps = new ArrayList<>();
        double total = 0;
        for (int i = 1; i < stops.size(); i++) {
            LatLonPoint a = stops.get(i - 1);
            LatLonPoint b = stops.get(i);
            double metres = PlaceList.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
            total += metres;
            Cost cost = new Cost();
            cost.setDuration((float) (metres / SPEED_METRES_PER_SECOND));
            DriveStepV2 step = new DriveStepV2();
            step.setPolyline(Arrays.asList(a, b));
            step.setCostDetail(cost);
            steps.add(step);
        }
        Cost cost = new Cost();
        cost.setDuration((float) (total / SPEED_METRES_PER_SECOND));
        DrivePathV2 path = new DrivePathV2();
        path.setPolyline(stops);
        path.setDistance((float) total);
        path.setDuration(Math.round(total / SPEED_METRES_PER_SECOND));
        path.setCost(cost);
        path.setSteps(steps);
        DriveRouteResultV2 result = new DriveRouteResultV2();
        result.setPaths(new ArrayList<>(Arrays.asList(path)));
        return result;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        // The route is worked out on the main thread in this stub, unlike the SDK, which plans in
        // the background and only reports on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DriveRouteResultV2 result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = calculateDriveRoute(query);
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                if (listener != null) listener.onDriveRouteSearched(result, code);
            }
        });
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    /** Straight legs take no account of the strategy. */
    public enum DrivingStrategy {
        /**
         * Only one constant here; AMap's DrivingStrategy offers many more.
         */
        SPEED_PRIORITY
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedByPoints;

        /** Straight legs take no account of the strategy, the areas or the road to avoid. */
        public DriveRouteQuery(FromAndTo fromAndTo, DrivingStrategy mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }

        /** Every field (costs, polylines) is always filled. */
        public void setShowFields(int showFields) {
        }
    }

    public interface OnRouteSearchListener {
        void onDriveRouteSearched(DriveRouteResultV2 result, int rCode);

        void onBusRouteSearched(BusRouteResultV2 result, int rCode);

        void onWalkRouteSearched(WalkRouteResultV2 result, int rCode);

        void onRideRouteSearched(RideRouteResultV2 result, int rCode);
    }
}
