/*
 * Shows the coordinates of the map's camera target as it moves, plus its distance from a reference
 * point the view supplies. start sets an active flag, renders the current target and registers a
 * camera listener. Each camera change then runs resolve, which converts between WGS-84 and GCJ-02
 * by the view's map type, formats the coordinate per a stored preference and measures the
 * distance. While the camera moves, only text is updated; when movement finishes, the GCJ-02
 * position goes to showLocation.
 */
package app.coordinate;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.Activity.data;

import geo.CoordConverter;
import geo.DmsConverter;
import geo.GeoDistance;
import geo.GeoUtils;

import java.text.DecimalFormat;

//地图中心点显示经纬度 与地址
public final class MapCenterResolver {
    private final Context context;
    private final AMap map;
    private final MapCenterView view;
    /**
     * Formatted distance from the last resolve, prefixed onto text by decorate and onto the
     * in-progress address line.
     */
    private String address = "";
    private LatLng lastPosition;
    /**
     * Gates the camera listener. stop clears it, so callbacks after stop return at once even
     * though the listener stays registered.
     */
    private boolean active;
    private final com.amap.api.maps.AMap.OnCameraChangeListener cameraListener = new com.amap.api.maps.AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (!active) {
                return;
            }
            updateLocation(cameraPosition.target, false);
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            if (!active) {
                return;
            }
            updateLocation(cameraPosition.target, true);
        }
    };

    public MapCenterResolver(
            Context context,
            AMap map,
            MapCenterView view
    ) {
        this.context = context;
        this.map = map;
        this.view = view;
    }

    public interface MapCenterView {
        int getMapType();

        LatLng getCenter();

        void showProgress();

        void clearView();

        void hideAddressProgress();

        void showCoordinate(String coordinate);

        void showAddress(String address);

        void showLocation(LatLng position);
    }

    public static final class Resolution {
        final String coordinateText;
        final String addressText;
        final LatLng position;

        Resolution(
                String coordinateText,
                String addressText,
                LatLng position
        ) {
            this.coordinateText = coordinateText;
            this.addressText = addressText;
            this.position = position;
        }
    }

    /**
     * With map type 2, the camera target is taken as GCJ-02 and converted to WGS-84 for display.
     * Any other type treats the target as the display coordinate and converts it to GCJ-02. The
     * GCJ-02 value is the one measured and returned.
     */
    private Resolution resolve(LatLng position) {
        int mapType = this.view.getMapType();
        LatLng displayPosition = position;
        LatLng gcjPosition = displayPosition;
        if (mapType == 2) {
            displayPosition = CoordConverter.toWgs84(position.latitude, position.longitude, mapType);
        } else {
            gcjPosition = CoordConverter.toGcj02(displayPosition.latitude, displayPosition.longitude, mapType);
        }
        LatLng center = this.view.getCenter();
        String addressText = "";
        // Without a reference center, the distance text stays empty.
        if (center != null) {
            double distance = GeoDistance.haversineDistance(
                    center.latitude,
                    center.longitude,
                    gcjPosition.latitude,
                    gcjPosition.longitude
            );
            addressText = GeoUtils.formatDistance(distance);
        }

        // Preference value "1", which is also the default, selects decimal degrees with seven
        // places, so 31.2 becomes 31.2000000. Any other value formats each axis with DmsConverter.
        String coordinateText = data.getDefaultSharedPreferences(this.context)
                .getString("coordinatedisplayformat", "1");
        StringBuilder stringBuilder = new StringBuilder();
        //十进制度数
        DecimalFormat decimalFormat = new DecimalFormat("0.0000000");
        if ("1".equals(coordinateText)) {
            stringBuilder.append(decimalFormat.format(displayPosition.latitude))
                    .append(',')
                    .append(decimalFormat.format(displayPosition.longitude));
        } else {
            stringBuilder.append(DmsConverter.toDms(displayPosition.latitude))
                    .append(',')
                    .append(DmsConverter.toDms(displayPosition.longitude));
        }
        return new Resolution(
                stringBuilder.toString(),
                addressText,
                gcjPosition
        );
    }

    /**
     * complete is false for intermediate camera changes and true when movement ends. Only the
     * finished case reports the position; intermediate ones show the distance followed by a
     * progress note.
     */
    public void updateLocation(LatLng position, boolean complete) {
        lastPosition = position;
        Resolution resolution = resolve(position);
        address = resolution.addressText;
        view.showCoordinate(resolution.coordinateText);
        if (complete) {
            view.showLocation(resolution.position);
        } else {
            view.showAddress(address + "正在解析地址");
        }
    }

    public void stop() {
        active = false;
        view.clearView();
        view.hideAddressProgress();
    }

    public String decorate(String content) {
        return address + content;
    }

    /**
     * Raw camera target from the latest update, before any conversion; null until start or
     * updateLocation has run.
     */
    public LatLng getLastPosition() {
        return lastPosition;
    }

    /**
     * Sets active before the first update and registers the listener last, so the current target
     * is shown even if the camera never moves.
     */
    public void start() {
        active = true;
        view.showProgress();
        updateLocation(map.getCameraPosition().target, false);
        map.setOnCameraChangeListener(cameraListener);
    }
}
