// Stand-in for the AMap search SDK class com.amap.api.services.route.DriveRouteResultV2.
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResultV2 {
    private List<DrivePathV2> paths;

    public List<DrivePathV2> getPaths() {
        return paths;
    }

    public void setPaths(List<DrivePathV2> paths) {
        this.paths = paths;
    }
}
