package com.amap.api.services.route;

public class RouteSearchV2 {
}
