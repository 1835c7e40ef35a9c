// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.Arc; it keeps its state for the code to read back.
package com.amap.api.maps.model;

import java.util.Collection;

public final class Arc {
    private final Collection<Object> owner;
    private final String id;

    /** Made by AMap.addArc; owner is the map's overlay list. */
    public Arc(ArcOptions options, Collection<Object> owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    public void remove() {
        owner.remove(this);
    }

    public String getId() {
        return id;
    }
}
