package com.raltanor.spotled;

import com.raltanor.spotled.entity.Works;

/**
 * EventBus message. mode names the event ("works", "upgrade", "light", "select_works",
 * "delete_select_works"); the other fields are filled only by the senders that need them. data is
 * the selected works' matrix bytes for "select_works" and the works id for "delete_select_works".
 */
public class Event {

    private int type;
    private String mode;
    private boolean flag;
    private Object data;
    private Works works;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Works getWorks() {
        return works;
    }

    public void setWorks(Works works) {
        this.works = works;
    }
}
