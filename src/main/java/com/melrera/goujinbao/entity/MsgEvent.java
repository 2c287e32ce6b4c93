package com.melrera.goujinbao.entity;

import java.util.HashMap;

/**
 * EventBus message. msg names the event (e.g. EVENT_WECHAT_PAY_SUCCESS); data and map carry its
 * payload where it has one.
 */
public class MsgEvent {
    private String msg = "";
    private String data = "";
    private HashMap<String, String> map = new HashMap<>();

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
