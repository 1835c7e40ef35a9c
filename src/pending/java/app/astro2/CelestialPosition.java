package app.astro2;

/**
 * Value type holding altitude, azimuth and a horizon flag.
 */
public final class CelestialPosition {
    private final double altitudeDegrees;
    private final double azimuthDegrees;
    /**
     * Stored separately rather than derived from altitude, so it takes part in equality on its
     * own.
     */
    private final boolean aboveHorizon;

    public CelestialPosition(double altitudeDegrees, double azimuthDegrees, boolean aboveHorizon) {
        this.altitudeDegrees = altitudeDegrees;
        this.azimuthDegrees = azimuthDegrees;
        this.aboveHorizon = aboveHorizon;
    }

    public final double getAltitudeDegrees() {
        return this.altitudeDegrees;
    }

    public final double getAzimuthDegrees() {
        return this.azimuthDegrees;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CelestialPosition)) {
            return false;
        } else {
            CelestialPosition position = (CelestialPosition) other;
            // Double.compare makes NaN equal to NaN and separates 0.0 from -0.0, matching
            // Double.hashCode.
            if (Double.compare(this.altitudeDegrees, position.altitudeDegrees) != 0) {
                return false;
            } else if (Double.compare(this.azimuthDegrees, position.azimuthDegrees) != 0) {
                return false;
            } else {
                return this.aboveHorizon == position.aboveHorizon;
            }
        }
    }

    public int hashCode() {
        int result = Double.hashCode(this.altitudeDegrees);
        result = result * 31 + Double.hashCode(this.azimuthDegrees);
        // Boolean.hashCode gives 1231 for true and 1237 for false, so the flag changes the hash.
        result = result * 31 + Boolean.hashCode(this.aboveHorizon);
        return result;
    }

    public String toString() {
        return "CelestialPosition(altitudeDegrees=" + this.altitudeDegrees + ", azimuthDegrees=" + this.azimuthDegrees + ", aboveHorizon=" + this.aboveHorizon + ")";
    }
}
