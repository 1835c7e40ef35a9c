package map.cluster;

import com.amap.api.maps.model.LatLng;

import java.util.Collection;

/**
 * One group of items drawn together on the map. getItems is a raw Collection.
 */
public interface Cluster {

    /**
     * The item with this cluster
     */
    Collection getItems();

    /**
     * The size/count with this cluster, eg. the number of cluster items.
     */
    int getSize();

    /**
     * Map point where this cluster is placed, as an AMap LatLng.
     */
    LatLng getPosition();
}
