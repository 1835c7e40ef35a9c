/*
 * Holds three int resource id constants, each assigned once in the static initializer when the
 * class loads.
 */
package app.resources.ids;

public abstract class ResourceIdsSetA {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = 2130968624;
        secondId = 2130969174;
        thirdId = 2130969339;
    }
}
