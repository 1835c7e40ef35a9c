package com.amap.apis.utils.core.api;

public class AMapUtilCoreApi {
}
