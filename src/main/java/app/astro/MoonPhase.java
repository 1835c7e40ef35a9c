/*
 * Assigns each moon phase a range of angles in degrees, from startAngle to endAngle, and the eight
 * ranges together cover the full circle. New is the one range that wraps past 360, so its start
 * (348.75) is greater than its end (11.25).
 */
package app.astro;

public enum MoonPhase {
    New(348.75f, 11.25f),
    WaningCrescent(11.25f, 78.75f),
    ThirdQuarter(78.75f, 101.25f),
    WaningGibbous(101.25f, 168.75f),
    Full(168.75f, 191.25f),
    WaxingGibbous(191.25f, 258.75f),
    FirstQuarter(258.75f, 281.25f),
    WaxingCrescent(281.25f, 348.75f);

    private static final kotlin.enums.EnumEntries<MoonPhase> phaseRanges = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final float endAngle;
    private final float startAngle;

    MoonPhase(float startAngle, float endAngle) {
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }


    public static kotlin.enums.EnumEntries<MoonPhase> getPhaseRanges() {
        return phaseRanges;
    }


    public final float getEndAngle() {
        return this.endAngle;
    }


    public final float getStartAngle() {
        return this.startAngle;
    }


}
