package app.map.util;

/** Result extra of the map-type picker (legacy MapsComposeActivity): the chosen map type index. */
public final class MapConstants {
    public static final String mapName = "mapName";

    private MapConstants() {
    }
}
