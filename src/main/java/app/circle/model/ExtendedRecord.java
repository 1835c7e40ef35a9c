/*
 * Plain container of public fields with only the default constructor; every field is a boxed type
 * or reference that stays null until assigned.
 */
package app.circle.model;

import java.util.Date;

public class ExtendedRecord {
    public Date date;
    public Date updatedDate;
    public Integer priority;
    public Integer step;
    public Long startTime;
    public Long endTime;
    public Integer quantity;
    public Double weight;
    public Double ratio;
    public String label;
    public String tag;
    public String kind;
    public String comment;
    public Integer index;
    public Boolean enabled;
    public Long serial;
}
