/*
 * Cluster item that holds a position and MarkerInfo. Its icon is rebuilt on each
 * getBitmapDescriptor call from the shared preferences and the looked-up room point, as a view
 * with an optional name label. When there is no data or no matching point, it returns the fixed
 * icon given to the constructor, which the three-argument constructor sets to null.
 */
package app.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.Activity.data;

import app.circle.model.RoomPoint;

import app.map.util.MarkerIcons2;

import app.mapui.TextMarkerView;

import geo.MarkerInfo;

import map.cluster.ClusterItem;

public final class MarkerItem implements ClusterItem {
    private final Context context;
    private final BitmapDescriptor icon;
    private final MarkerInfo markerInfo;
    private LatLng position;

    public MarkerItem(Context context, LatLng position, MarkerInfo markerInfo) {
        this(context, position, markerInfo, null);
    }

    public MarkerItem(Context context, LatLng position, MarkerInfo markerInfo, BitmapDescriptor icon) {
        this.context = context;
        this.position = position;
        this.markerInfo = markerInfo;
        this.icon = icon;
    }

    /**
     * Keeps the MarkerInfo position equal to the item position.
     */
    public void setPosition(LatLng latLng) {
        this.position = latLng;
        if (this.markerInfo != null) {
            this.markerInfo.setPosition(latLng);
        }
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        // Without marker data, the fixed icon is returned, which may be null.
        if (markerInfo == null || markerInfo.getData() == null) return icon;

        SharedPreferences pref = data.getDefaultSharedPreferences(context);
        boolean showName = pref.getBoolean("pre_isshow_name", true);
        // The large size is chosen only when the stored value is not "1"; a missing preference
        // gives the small size.
        boolean showLarge = !"1".equals(pref.getString("pre_markersize", "1"));
        RoomPoint point = data.findRoomPointDataById(markerInfo.getData().getStartTime());
        if (point == null) return icon;
        int markerRes = MarkerIcons2.getMarkerResource(point, showLarge);
        TextMarkerView markerView = new TextMarkerView(context);
        markerView.setText(showName ? markerInfo.getLabel() : "");
        markerView.setImge(markerRes);
        // Falls back to the fixed icon if the view could not be turned into a descriptor.
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markerView);
        return descriptor != null ? descriptor : icon;
    }

    public MarkerInfo getMarkerInfo() {
        return markerInfo;
    }

}
