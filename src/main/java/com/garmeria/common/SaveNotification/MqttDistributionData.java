package com.garmeria.common.SaveNotification;

import org.json.JSONArray;

/**
 * One key/value entry of a distribution, such as its address or its message.
 */
public class MqttDistributionData {

    private String key;
    private Object value;
    private JSONArray children;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public JSONArray getChildren() {
        return children;
    }

    public void setChildren(JSONArray children) {
        this.children = children;
    }
}
