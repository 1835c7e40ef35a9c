/*
 * Holds one map or point record as strings plus a start and end time, and carries it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor write and read the
 * thirteen values in one fixed order. CREATOR relies on that order to rebuild the object. The
 * latitude and longitude accessors share storage with mapName and mapType, and the
 * converted-coordinate getters read contact and tag.
 */
package app.map.util;

import android.os.Parcel;
import android.os.Parcelable;

public class MapInfo implements Parcelable {

    /**
     * The no-argument constructor leaves every string null and both times 0; writeString accepts
     * null, so such an object can still be parceled.
     */
    public MapInfo() {
    }

    private String mapId;
    private String tag;
    private String mapName;
    private String mapType;
    private String location;
    private String owner;
    private String contact;
    private String activity;

    private String url;
    private String title;
    private String imagePath;
    private long startTime;
    private long endTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() { return startTime;}

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Adding, removing or
     * reordering a field in one method but not the other shifts every later value into the wrong
     * field.
     */
    protected MapInfo(Parcel parcel) {
        mapId = parcel.readString();
        mapName =parcel.readString();
        mapType = parcel.readString();
        location =parcel.readString();
        owner = parcel.readString();
        contact  = parcel.readString();
        tag  = parcel.readString();
        url  = parcel.readString();
        imagePath = parcel.readString();
        title = parcel.readString();
        activity = parcel.readString();
        startTime = parcel.readLong();  // 读取 long
        endTime = parcel.readLong();
    }

    /**
     * Android looks up this static CREATOR to rebuild a MapInfo from a Parcel and to size arrays
     * of them.
     */
    public static final Parcelable.Creator<MapInfo> CREATOR = new Parcelable.Creator<MapInfo>() {
        @Override
        public MapInfo createFromParcel(Parcel in) {
            return new MapInfo(in);
        }

        @Override
        public MapInfo[] newArray(int size) {
            return new MapInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mapId);
        dest.writeString(mapName);
        dest.writeString(mapType);
        dest.writeString(location);
        dest.writeString(owner);
        dest.writeString(contact);
        dest.writeString(tag);
        dest.writeString(url);
        dest.writeString(imagePath);
        dest.writeString(title);
        dest.writeString(activity);
        dest.writeLong(startTime);  // 写入 long
        dest.writeLong(endTime);
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
    public String getActivity() {
        return activity;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    // Point coordinates as the search screen names them: mapName/mapType hold the WGS84 latitude/longitude,
    // contact/tag the converted (GCJ02) ones (see PointConverter).
    public String getLatitude() {
        return mapName;
    }

    /**
     * Because this writes mapName, a later setMapName overwrites the latitude and the reverse is
     * also true. The same holds for setLongitude and setMapType.
     */
    public void setLatitude(String latitude) {
        this.mapName = latitude;
    }

    public String getLongitude() {
        return mapType;
    }

    public void setLongitude(String longitude) {
        this.mapType = longitude;
    }

    /**
     * There is no setter of this name; the value is written through setContact, and the converted
     * longitude through setTag.
     */
    public String getConvertedLatitude() {
        return contact;
    }

    public String getConvertedLongitude() {
        return tag;
    }
}
