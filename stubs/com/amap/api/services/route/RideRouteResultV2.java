// Stand-in for the AMap search SDK class com.amap.api.services.route.RideRouteResultV2. Only named by
// RouteSearchV2.OnRouteSearchListener: the code plans driving routes only, so none is ever made.
package com.amap.api.services.route;

public class RideRouteResultV2 {
}
