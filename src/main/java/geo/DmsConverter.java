package geo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 度分秒转换为十进制度
 */
public class DmsConverter {

    /**
     * Shared static fields that every toDms call overwrites, so concurrent calls see each other's
     * values.
     */
    public static int degrees;
    public static int minutes;
    public static double seconds;

    /**
     * 度分秒转换为十进制度
     *
     * @param degrees 度
     * @param minutes 分
     * @param seconds 秒
     * @return 度
     */
    public static double dmsToDegrees(double degrees, double minutes, double seconds) {
        // Only the sign of degrees sets the sign of the result; minutes and seconds are taken as
        // magnitudes. Example: (-30, 15, 0) gives -30.25; -0 (as toDms writes -0.5) counts too.
        if (Double.compare(degrees, 0) < 0) {
            return 0 - (Math.abs(degrees) + ((Math.abs(minutes) + (Math.abs(seconds) / 60)) / 60));
        } else {
            return Math.abs(degrees) + ((Math.abs(minutes) + (Math.abs(seconds) / 60)) / 60);
        }
    }

    /**
     * 字符串度分秒转换十进制度
     *
     * @param dms 形如 度.分分秒秒 的字符串
     * @return 十进制度
     */
    public static double parseDms(String dms) {
        double degrees, minutes, seconds;
        // Padding keeps the fixed substrings below in range for short inputs. Example: "30.1530"
        // becomes "30.15300000", giving 30 deg, 15 min, 30.0000 s, which is 30.2583. The input
        // must contain '.'.
        dms += "0000";
        degrees = Double.parseDouble(dms.substring(0, dms.indexOf(".")));
        minutes = Double.parseDouble(dms.substring(dms.indexOf(".") + 1, dms.indexOf(".") + 3));
        seconds = Double.parseDouble(
                dms.substring(dms.indexOf(".") + 3, dms.indexOf(".") + 5)
                        + "."
                        + dms.substring(dms.indexOf(".") + 5));
        if (degrees < 0) {
            return 0 - (Math.abs(degrees) + (minutes + (seconds / 60)) / 60);
        } else {
            return degrees + (minutes + (seconds / 60)) / 60;
        }
    }

    /**
     * 十进制转度分秒格式
     *
     * @param c 十进制度
     * @return 度分秒字符串
     */
    public static String toDms(double c) {

        double decimal = c;
        // Splits the magnitude and puts the sign back on degrees only. Example: 30.5 gives
        // 30°30'00.0″.
        // Rounded to whole hundredths (the fields) and tenths (the text) of a second first, so
        // 39.9 gives 39°54'00.0″, not 39°53'60.0″.
        long hundredths = Math.round(Math.abs(decimal) * 360000);
        degrees = (int) (hundredths / 360000);
        minutes = (int) (hundredths % 360000 / 6000);
        seconds = hundredths % 6000 / 100.0;
        long tenths = Math.round(Math.abs(decimal) * 36000);
        NumberFormat nf = new DecimalFormat("00.0");
        if (decimal < 0) {
            degrees = degrees * -1;
        }
        String dms =
                (decimal < 0 ? "-" : "") + tenths / 36000 + "°"
                        + tenths % 36000 / 600 + "\'"
                        + nf.format(tenths % 600 / 10.0) + "\u2033";
        return dms;
    }

    /**
     * 度分秒字符格式转十进制字符串格式
     *
     * @param dms 度分秒字符串
     * @return 十进制度字符串
     */
    public static String dmsToDecimalString(String dms) {
        double degrees;
        double minutes;
        double seconds;
        degrees = Double.parseDouble(dms.substring(0, dms.indexOf("°")));
        minutes = Double.parseDouble(dms.substring(dms.indexOf("°") + 1, dms.indexOf("'")));
        seconds = Double.parseDouble(dms.substring(dms.indexOf("'") + 1, dms.indexOf("″")));
        // At least two integer digits and seven decimals. Example: 5.5 gives "05.5000000".
        DecimalFormat decimalFormat = new DecimalFormat("00.0000000");
        String format = decimalFormat.format(dmsToDegrees(degrees, minutes, seconds));
        return String.valueOf(format);
    }

    /**
     * Returns d minus its truncated integer part. The int cast truncates toward zero, so a
     * negative d gives a negative fraction. Example: 30.25 gives 0.25.
     */
    public static double fractionalPart(double d) {

        // Going through the decimal string avoids binary noise from subtracting doubles directly.
        String doubleAsString = Double.toString(d);

        BigDecimal bigD = new BigDecimal(doubleAsString);

        String wholeAsString = Integer.toString((int) d);

        BigDecimal bigWhole = new BigDecimal(wholeAsString);

        // The result passes through float, so only about seven significant digits survive.
        return bigD.subtract(bigWhole).floatValue();

    }
}
