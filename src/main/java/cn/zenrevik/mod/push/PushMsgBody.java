package cn.zenrevik.mod.push;

import java.util.Date;

/**
 * One push message: id, type (1-4 carry a url in data, -1 cancels the message whose id is in
 * data, 5 others), title, text, priority ("p"), and the time window it may show in.
 */
public class PushMsgBody {

    private long id;
    private int type;
    private String title;
    private String content;
    private String data;
    private int msgType;
    private Date startTime;
    private Date endTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /** The id a type -1 message cancels (its data); 0 when data is not a number. */
    public long getCancelId() {
        try {
            return Long.parseLong(data.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "PushMsgBody{id=" + id + ", type=" + type + ", title=" + title + ", start=" + startTime
                + ", end=" + endTime + "}";
    }
}
