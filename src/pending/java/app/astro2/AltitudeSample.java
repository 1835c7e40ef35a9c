package app.astro2;

/**
 * Value type for one altitude reading at a minute of the day.
 */
public final class AltitudeSample {
    private final int minutesOfDay;
    private final double altitudeDegrees;

    public AltitudeSample(int minutesOfDay, double altitudeDegrees) {
        this.minutesOfDay = minutesOfDay;
        this.altitudeDegrees = altitudeDegrees;
    }

    public final double getAltitudeDegrees() {
        return this.altitudeDegrees;
    }

    public final int getMinutesOfDay() {
        return this.minutesOfDay;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AltitudeSample)) {
            return false;
        } else {
            AltitudeSample sample = (AltitudeSample) other;
            if (this.minutesOfDay != sample.minutesOfDay) {
                return false;
            } else {
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
                // keeping equals consistent with Double.hashCode.
                return Double.compare(this.altitudeDegrees, sample.altitudeDegrees) == 0;
            }
        }
    }

    public int hashCode() {
        int result = Integer.hashCode(this.minutesOfDay);
        // Both fields from equals feed the hash, so equal samples hash alike. 31 is the usual
        // multiplier.
        result = result * 31 + Double.hashCode(this.altitudeDegrees);
        return result;
    }

    public String toString() {
        return "AltitudeSample(minutesOfDay=" + this.minutesOfDay + ", altitudeDegrees=" + this.altitudeDegrees + ")";
    }
}
