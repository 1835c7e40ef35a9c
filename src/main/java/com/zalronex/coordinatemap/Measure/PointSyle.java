/*
 * Shared constants for measurement shapes: marker tags, type codes 1 and 2 as set by Measure, and
 * default colours and width.
 */
package com.zalronex.coordinatemap.Measure;

public class PointSyle {
    public static String MEASURE = "measurePoint";
    public static String POINTSTYL = "pointstyle";

    public static int LINE = 1;
    public static int POLYGON = 2;
    public static int FILEECOLOR = 0x50ff0000;

    public static int LINECOLOR = 0xFF0000FF;

    public static int LineWIDTH = 5;
}
