package de.mivabex.opentracks.data.models;

/**
 * A location track.
 */
public final class Track {

    /** The track ID. */
    private final Track.Id id;

    /** The name of the track. */
    private String name;

    /** The description of the track. */
    private String description;

    /** The time the track was started in milliseconds. */
    private final long startTimeMillis;

    /** The time the track was stopped in milliseconds. */
    private long stopTimeMillis;

    /**
     * Name and description start as empty strings, never null; stop time stays 0 until
     * setStopTimeMillis is called.
     */
    public Track(Track.Id id, long startTimeMillis) {
        this.id = id;
        this.startTimeMillis = startTimeMillis;
        name = "";
        description = "";
    }

    public String getDescription() {
        return description;
    }

    public Id getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getStopTimeMillis() {
        return stopTimeMillis;
    }

    public void setDescription(String description) {
        // A null argument is stored as an empty string, so getDescription never returns null.
        this.description = description != null ? description : "";
    }

    public void setName(String name) {
        // A null argument is stored as an empty string, so getName never returns null.
        this.name = name != null ? name : "";
    }

    public void setStopTimeMillis(long stopTimeMillis) {
        this.stopTimeMillis = stopTimeMillis;
    }

    public static final class Id {
        private final long id;

        public Id(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }

        @Override
        public String toString() {
            // Yields the bare number, e.g. an ID of 42 gives "42".
            return Long.toString(id);
        }
    }
}
