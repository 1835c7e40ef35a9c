/*
 * Holds summary data in public nullable fields and does nothing else; numeric and Boolean fields
 * are boxed, so an unset one reads as null.
 */
package app.circle.model;

import java.util.Date;

public class SummaryRecord {
    public String title;
    public String url;
    public Date lastDate;
    public Date occurredDate;
    public Double amount;
    public String category;
    public String host;
    public Integer position;
    public Integer code;
    public Integer retries;
    public Boolean visible;
    public Long sourceId;
    public Long createdTime;
    public Long modifiedTime;

    public SummaryRecord() {
    }
}
