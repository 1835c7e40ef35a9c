package app.astro2;

/**
 * Value type for altitude and azimuth at one minute of the day.
 */
public final class SkyPositionSample {
    private final int minutesOfDay;
    private final double altitudeDegrees;
    private final double azimuthDegrees;

    public SkyPositionSample(int minutesOfDay, double altitudeDegrees, double azimuthDegrees) {
        this.minutesOfDay = minutesOfDay;
        this.altitudeDegrees = altitudeDegrees;
        this.azimuthDegrees = azimuthDegrees;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SkyPositionSample)) {
            return false;
        } else {
            SkyPositionSample sample = (SkyPositionSample) other;
            // The int comparison runs first, so samples at different minutes are rejected without
            // comparing doubles.
            if (this.minutesOfDay != sample.minutesOfDay) {
                return false;
            } else if (Double.compare(this.altitudeDegrees, sample.altitudeDegrees) != 0) {
                return false;
            } else {
                return Double.compare(this.azimuthDegrees, sample.azimuthDegrees) == 0;
            }
        }
    }

    public int hashCode() {
        // All three fields used by equals feed the hash, combined with multiplier 31.
        int result = Integer.hashCode(this.minutesOfDay);
        result = result * 31 + Double.hashCode(this.altitudeDegrees);
        result = result * 31 + Double.hashCode(this.azimuthDegrees);
        return result;
    }

    public String toString() {
        return "SkyPositionSample(minutesOfDay=" + this.minutesOfDay + ", altitudeDegrees=" + this.altitudeDegrees + ", azimuthDegrees=" + this.azimuthDegrees + ")";
    }
}
