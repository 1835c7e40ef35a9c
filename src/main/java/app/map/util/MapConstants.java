/*
 * Holds the intent extra key under which the map-type index passes between the picker and the main
 * map. Both names hold the same string, so either one reads the result.
 */
package app.map.util;

/** Result extra of the map-type picker (legacy MapsComposeActivity): the chosen map type index. */
public final class MapConstants {
    public static final String mapName = "mapName";
    /** The main map reads the picker's result under this name: the same extra. */
    public static final String EXTRA_MAP_TYPE = mapName;

    private MapConstants() {
    }
}
