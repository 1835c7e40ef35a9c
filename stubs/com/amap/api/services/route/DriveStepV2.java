// Stand-in for the AMap search SDK class com.amap.api.services.route.DriveStepV2 (one leg of a stand-in route).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStepV2 {
    private List<LatLonPoint> polyline;
    private Cost costDetail;

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public void setPolyline(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }

    public Cost getCostDetail() {
        return costDetail;
    }

    public void setCostDetail(Cost costDetail) {
        this.costDetail = costDetail;
    }
}
