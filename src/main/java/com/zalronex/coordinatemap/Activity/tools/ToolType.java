/*
 * Names the tool screens as bare constants with no label or code; its entries list is private, and
 * this enum has no accessor for it.
 */
package com.zalronex.coordinatemap.Activity.tools;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 工具类型枚举。
 */
enum ToolType {
    DrivingRoutePlanner,
    ShortestRoutePlanner,
    PlannedRouteList,
    LatLngConvert,
    CoordinateSystemConvert,
    GaussProjection,
    CoordinateCompute,
    DistanceCompute,
    Compass,
    Astronomy,
    Ruler,
    GpsStatus, // 卫星状态
    CameraRecord, // 摄像记录功能
    NotImplemented;

    private static final EnumEntries<ToolType> entries = EnumEntriesKt.enumEntries(values());
}
