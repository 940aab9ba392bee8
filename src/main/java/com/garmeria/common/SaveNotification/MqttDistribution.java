/*
 * Holds one distribution of a notification as plain get/set properties, with no logic.
 * recurrenceParams and schedules stay raw JSONArray values. distributionData holds
 * MqttDistributionData objects. Getters return the stored references themselves, so changes made
 * through a returned list or array show in this object.
 */
package com.garmeria.common.SaveNotification;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * When and how a notification is delivered, with the data of that delivery.
 */
public class MqttDistribution {

    /**
     * An int code with no meaning checked here. It defaults to 0 when never set, as does
     * recurrenceType.
     */
    private int deliveryType;
    /**
     * Held as text. No date parsing or format check happens in this class, here or for
     * startDateTime.
     */
    private String expirationDateTime;
    private String id;
    private JSONArray recurrenceParams;
    private int recurrenceType;
    private JSONArray schedules;
    private String startDateTime;
    /**
     * Null until set. Callers iterating it must handle that.
     */
    private ArrayList<MqttDistributionData> distributionData;

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getExpirationDateTime() {
        return expirationDateTime;
    }

    public void setExpirationDateTime(String expirationDateTime) {
        this.expirationDateTime = expirationDateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JSONArray getRecurrenceParams() {
        return recurrenceParams;
    }

    public void setRecurrenceParams(JSONArray recurrenceParams) {
        this.recurrenceParams = recurrenceParams;
    }

    public int getRecurrenceType() {
        return recurrenceType;
    }

    public void setRecurrenceType(int recurrenceType) {
        this.recurrenceType = recurrenceType;
    }

    public JSONArray getSchedules() {
        return schedules;
    }

    public void setSchedules(JSONArray schedules) {
        this.schedules = schedules;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public ArrayList<MqttDistributionData> getDistributionData() {
        return distributionData;
    }

    public void setDistributionData(ArrayList<MqttDistributionData> distributionData) {
        this.distributionData = distributionData;
    }
}
