/*
 * Body for RxAddMap and RxEditMap. Gson takes the JSON keys from the private field names, so
 * renaming a field changes what the server receives.
 */
package com.zalronex.coordinatemap.DataModel.model.Bean;

public class MapBean {
    private String id;
    private String name;
    private String mapDescribe;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMapDescribe() {
        return mapDescribe;
    }

    public void setMapDescribe(String mapDescribe) {
        this.mapDescribe = mapDescribe;
    }
}
