package app.map.util;

/** Extra key of the map-source picker's result: the picker writes it under mapName, the main map reads EXTRA_MAP_TYPE. */
public final class MapConstants {

    public static final String mapName = MapIntentKeys.mapNameKey;
    public static final String EXTRA_MAP_TYPE = mapName;

    private MapConstants() {
    }
}
