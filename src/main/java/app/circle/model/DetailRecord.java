/*
 * Holds a detail entry as public boxed fields with no behaviour; each field starts null, so
 * unboxing one that was never set throws NullPointerException.
 */
package app.circle.model;

import java.util.Date;

public class DetailRecord {

    public Date startDate;
    public Date endDate;
    public Integer level;
    public Double latitude;
    public Double longitude;
    public Double altitude;
    public String address;
    public String description;
    public Long timestamp;
    public Integer rank;
    public Integer score;
    public Integer count;
    public Boolean active;
    public Long parentId;
    public Long childId;
    public String code;

    public DetailRecord() {
    }
}
