// Stand-in for the AMap search SDK class com.amap.api.services.route.DrivePathV2 (a driving path: distance in
// metres, duration in seconds, polyline and steps).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePathV2 {
    private List<LatLonPoint> polyline;
    private float distance;
    private long duration;
    private Cost cost;
    private List<DriveStepV2> steps;

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public void setPolyline(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Cost getCost() {
        return cost;
    }

    public void setCost(Cost cost) {
        this.cost = cost;
    }

    public List<DriveStepV2> getSteps() {
        return steps;
    }

    public void setSteps(List<DriveStepV2> steps) {
        this.steps = steps;
    }
}
