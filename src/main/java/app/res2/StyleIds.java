/*
 * Holds one public static int constant inside an abstract holder class.
 */
package app.res2;

public abstract class StyleIds {
    public static final int styleId = 2131821081;

}
