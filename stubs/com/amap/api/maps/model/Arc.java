// Stand-in for the AMap 3D map SDK class com.amap.api.maps.model.Arc (nothing is drawn and nothing read back).
package com.amap.api.maps.model;

import java.util.Collection;

public final class Arc {
    private final Collection<Object> owner;

    /** Made by AMap.addArc; owner is the map's overlay list. */
    public Arc(ArcOptions options, Collection<Object> owner) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
