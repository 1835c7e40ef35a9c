/*
 * Request body for adding and editing a geometry. Gson turns each private field into a JSON key of
 * the same name, so adress and pointstyle must keep their spelling for the server to match them.
 */
package com.zalronex.coordinatemap.DataModel.model.Bean;

public class MapGeometryBean {
    private String id;
    private String name;
    private String adress;
    private String shapeDescribe;
    private String mapId;
    private String shape;
    private String lineColor;
    private String fillColor;
    /**
     * lat and lng are boxed, so null means unset, and Gson by default leaves null fields out of
     * the JSON.
     */
    private Double lat;
    private Double lng;
    /**
     * shapeType and pointstyle are primitive ints and are always sent, as 0 when never set.
     */
    private int shapeType;
    private int pointstyle;
    /**
     * Boxed like lat and lng, so an unset width is omitted rather than sent as 0.
     */
    private Integer lineWidth;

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

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getShapeDescribe() {
        return shapeDescribe;
    }

    public void setShapeDescribe(String shapeDescribe) {
        this.shapeDescribe = shapeDescribe;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public int getPointstyle() {
        return pointstyle;
    }

    public void setPointstyle(int pointstyle) {
        this.pointstyle = pointstyle;
    }

    public Integer getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(Integer lineWidth) {
        this.lineWidth = lineWidth;
    }
}
