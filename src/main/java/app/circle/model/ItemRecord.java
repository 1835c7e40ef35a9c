/*
 * Public-field data holder; notes is initialised to an empty string, and every other field starts
 * null.
 */
package app.circle.model;

import java.util.Date;

public class ItemRecord {
    public Long ownerId;
    public String title;
    public Integer versionCode;
    public Date createdAt;
    public String notes = "";
    public Integer sortOrder;
    public String summary;

    public ItemRecord() {
    }
}
