/*
 * Keeps one non-clickable, centre-anchored icon marker and one accuracy circle on an AMap for the
 * device's location. The constructor adds both at a fixed default position, and updateLocation
 * then moves, rotates and resizes them from each AMapLocation, converting coordinates first when
 * asked. removeOverlay takes both off the map, and the next updateLocation adds them again, so the
 * two calls can alternate in any order.
 */
package app.mapui;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zalronex.coordinatemap.R;
import geo.CoordTransform;

public class LocationMarker {
    private Marker marker;
    private Circle circle;
    private BitmapDescriptor icon;
    private MarkerOptions markerOptions;
    private CircleOptions circleOptions;
    /**
     * Used only until the first updateLocation call replaces it.
     */
    private LatLng defaultPosition = new LatLng(39.911110,116.387000);
    private AMap map;
    private Context context;
    public LocationMarker(Context context, AMap map){
        this.map = map;
        this.context = context;

        icon= BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),R.mipmap.gps_navi));
        markerOptions = new MarkerOptions().icon(icon).position(defaultPosition).anchor((float)0.5,(float)0.5);
        // The initial radius of 10 is replaced by the location accuracy on every update; the
        // stroke uses the transparent colour so only the fill is drawn.
        circleOptions = new CircleOptions().center(defaultPosition).radius(10).fillColor(context.getResources().getColor(R.color.fill_color)).strokeColor(context.getResources().getColor(R.color.transparent)).zIndex(1);
        marker = map.addMarker(markerOptions);
        marker.setClickable(false);
        circle = map.addCircle(circleOptions);
    }
    public void removeOverlay(){
        marker.remove();
        circle.remove();
    }
    public void updateLocation(AMapLocation aMapLocation,int coordinateType){
        if (aMapLocation == null){
            return;
        }
        LatLng latLng =  new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
        // With coordinateType 0 the point goes through CoordTransform.gcj02ToWgs84 before display;
        // any other value shows the raw coordinates from the location.
        if (coordinateType == 0){
            CoordTransform.Point2 point2= CoordTransform.gcj02ToWgs84(new CoordTransform.Point2(latLng.latitude, latLng.longitude));
            latLng = new LatLng(point2.lat, point2.lng);
        }
        // Options are rebuilt on each call so that a re-add after removeOverlay starts at the
        // latest position, with the rotation set to the negated bearing.
        markerOptions = new MarkerOptions().icon(icon).position(latLng).anchor((float)0.5,(float)0.5).rotateAngle(-aMapLocation.getBearing());
        circleOptions.radius(aMapLocation.getAccuracy()).center(latLng);
        // Only the marker's removed state is checked, so the circle is re-added or updated
        // together with it, matching how removeOverlay removes both.
        if (marker.isRemoved()){
            marker = map.addMarker(markerOptions);
            marker.setClickable(false);
            circle = map.addCircle(circleOptions);
        }else{
            marker.setPosition(latLng);
            marker.setRotateAngle(-aMapLocation.getBearing());
            circle.setRadius(aMapLocation.getAccuracy());
            circle.setCenter(latLng);
        }
    }
}
