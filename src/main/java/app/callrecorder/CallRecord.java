/*
 * Plain data holder for one call entry. Every field is public and has a setter, so callers may
 * fill a record field by field in any order. Only duration, startTime, type, timestamp and
 * recorded have getters; phoneNumber, name and location are read straight from the fields. Unset
 * numeric fields stay 0, unset strings stay null, and recorded stays false.
 */
package app.callrecorder;

public class CallRecord
{
    public long duration;

    public String phoneNumber;

    public String name;

    public String location;

    public long startTime;

    public int type;

    public long timestamp;

    public boolean recorded;

    public long getDuration()
    {
        return duration;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public int getType()
    {
        return type;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public boolean isRecorded()
    {
        return recorded;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public void setRecorded(boolean recorded)
    {
        this.recorded = recorded;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
