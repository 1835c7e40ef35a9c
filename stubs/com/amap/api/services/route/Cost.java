// Stand-in for the AMap search SDK class com.amap.api.services.route.Cost (time cost of a path or step, seconds).
package com.amap.api.services.route;

public class Cost {
    private float duration;

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
