/*
 * Carries a log entry's fields as public boxed values with no logic; each starts null, so callers
 * must check before unboxing numeric or Boolean fields.
 */
package app.circle.model;

import java.util.Date;

public class LogRecord {
    public String tag;
    public Double progress;
    public Long threadId;
    public Long startedAt;
    public Long finishedAt;
    public Integer level;
    public Integer flags;
    public Double durationMs;
    public String source;
    public Float weight;
    public String message;
    public Boolean success;
    public Date eventDate;
    public Date expiresDate;

    public LogRecord() {
    }
}
