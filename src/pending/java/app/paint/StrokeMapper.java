package app.paint;

import android.graphics.Paint;

import app.graphics.gradient.CapFlags;
import app.graphics.gradient.JoinFlags;

/**
 * Converts integer cap and join style codes from CapFlags and JoinFlags into Android Paint.Cap and
 * Paint.Join values, comparing each code with isSame. Codes that match none of the three known
 * styles fall back to BUTT or MITER. These are also the Paint defaults, so unknown input draws
 * like an unstyled stroke.
 */
public abstract class StrokeMapper {

    public static final Paint.Cap toStrokeCap(int style) {
        CapFlags.CapValues cap = CapFlags.values;

        if (CapFlags.isSame(style, cap.butt())) {
            return Paint.Cap.BUTT;
        } else if (CapFlags.isSame(style, cap.round())) {
            return Paint.Cap.ROUND;
        } else if (CapFlags.isSame(style, cap.square())) {
            return Paint.Cap.SQUARE;
        }

        // An unmatched code gives the same result as butt, so callers cannot tell an unknown code
        // from butt.
        return Paint.Cap.BUTT;
    }

    public static final Paint.Join toStrokeJoin(int style) {
        JoinFlags.JoinValues join = JoinFlags.values;

        if (JoinFlags.isSame(style, join.miter())) {
            return Paint.Join.MITER;
        } else if (JoinFlags.isSame(style, join.round())) {
            return Paint.Join.ROUND;
        } else if (JoinFlags.isSame(style, join.bevel())) {
            return Paint.Join.BEVEL;
        }

        // An unmatched code gives MITER, the same as an explicit miter.
        return Paint.Join.MITER;
    }

}
