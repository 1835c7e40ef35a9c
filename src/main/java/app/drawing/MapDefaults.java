/*
 * Public, non-final static defaults. DrawPath reads the style values as each instance is created,
 * so later changes affect only drawings made afterwards.
 */
package app.drawing;

public abstract class MapDefaults {

    public static String MEASURE_POINT_TAG = "measurePoint";
    /**
     * 默认线条宽度
     */
    public static int DEFAULT_STROKE_WIDTH = 5;
    /**
     * 默认线条颜色:蓝色
     */
    public static int DEFAULT_STROKE_COLOR = 0xFF0000FF;
    /**
     * 默认填充颜色:半透明红色
     */
    public static int DEFAULT_FILL_COLOR = 0x50FF0000;
}
