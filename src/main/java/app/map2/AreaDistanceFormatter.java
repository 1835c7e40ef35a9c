/*
 * Turns a DrawPath's measurements into display strings: a length for type-1 shapes, an area with
 * its 亩 equivalent otherwise, and a default text or a point-count warning while too few points
 * exist. Lines need two points and areas three before real figures or saving are allowed.
 */
package app.map2;

import app.drawing.DrawPath;

import java.text.DecimalFormat;

public final class AreaDistanceFormatter {
    private final DecimalFormat distanceFormat = new DecimalFormat("0.000");
    private final DecimalFormat preciseFormat = new DecimalFormat("0.0000");
    private final DecimalFormat areaFormat = new DecimalFormat("0.0");

    /**
     * value is square metres; from 1,000,000 up it switches to square kilometres with four
     * decimals. The bracketed figure divides by 666.6666666 for the 亩 count, so 2,000,000 gives
     * 2.0000平方千米 and 3000.0000亩.
     */
    private String formatArea(double value) {
        String base;
        if (value >= 1000000.0) {
            base = preciseFormat.format(value / 1000000.0) + "平方千米";
        } else {
            base = areaFormat.format(value) + "平方米";
        }
        return "面积为：" + base + "(" + preciseFormat.format(value / 666.6666666) + "亩)";
    }

    /**
     * value is metres and always gets three decimals: 1500 gives 距离为1.500千米, 999 gives
     * 距离为999.000米.
     */
    private String formatDistance(double value) {
        String base;
        if (value >= 1000.0) {
            base = distanceFormat.format(value / 1000.0) + "千米";
        } else {
            base = distanceFormat.format(value) + "米";
        }
        return "距离为" + base;
    }

    private int pointsRequired(int type) {
        if (type == 1) {
            return 2;
        }
        if (type == 2) {
            return 3;
        }
        return 0;
    }

    public String getDefaultText(int type) {
        if (type == 1) {
            return "距离为：0米";
        }
        if (type == 2) {
            return "面积为：0平方米";
        }
        return "";
    }

    /**
     * Type 1 reports its length once two points exist, type 2 waits for three, and any other type
     * goes straight to the area text.
     */
    public String getMeasurementText(DrawPath shape) {
        if (shape == null) {
            return "";
        }
        if (shape.getType() == 1) {
            if (shape.getPointCount() < 2) {
                return getDefaultText(1);
            }
            return formatDistance(shape.getLength());
        }
        if (shape.getType() == 2 && shape.getPointCount() < 3) {
            return getDefaultText(2);
        }
        return formatArea(shape.computeArea());
    }

    /**
     * Empty when the shape is null, of an unknown type, or already has enough points; a type-2
     * shape with two vertices gets the vertex warning quoting 2.
     */
    public String getShapeWarning(DrawPath shape) {
        if (shape == null) {
            return "";
        }
        int required = pointsRequired(shape.getType());
        int points = shape.getPointCount();
        if (required <= 0 || points >= required) {
            return "";
        }
        if (shape.getType() == 1) {
            return "当前仅剩 " + points + " 个端点，至少 2 个端点才能保存为线段";
        }
        if (shape.getType() == 2) {
            return "当前仅剩 " + points + " 个顶点，至少 3 个顶点才能保存为面";
        }
        return "";
    }
}
