package com.amap.api.services.route;

public class BusRouteResultV2 {
}
