/*
 * Builds two constant strings once: a run of ten H characters, and that run on two lines joined by
 * a newline.
 */
package app.style;

public abstract class LineSeparators {
    private static final String separator = "H".repeat(10);
    private static final String doubleXYSeparator = LineSeparators.separator + "\n" + LineSeparators.separator;

    public static final String getSeparator() {
        return separator;
    }

    public static final String getDoubleXYSeparator() {
        return doubleXYSeparator;
    }
}
