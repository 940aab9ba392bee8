/*
 * Holds one notification as plain get/set properties, with no logic. It carries identifiers and
 * titles of the raising system, process, event and user, a creation time as text, a string in wkt,
 * and the lists of distributions and event data. Getters return stored references, and setters
 * store them.
 */
package com.garmeria.common.SaveNotification;

import java.util.ArrayList;

/**
 * A notification as NotificationComponent sends it: who raised which event, and its distributions.
 */
public class MqttNotification {

    /**
     * Held as text. Nothing here parses it or checks its format.
     */
    private String creationDateTime;
    /**
     * This class declares no setter for businessCode, so its getter returns null until the field
     * is assigned within the class.
     */
    private String businessCode;
    private String deviceId;
    private String eventId;
    private String eventTitle;
    /**
     * Like businessCode, extensionDate has only a getter here.
     */
    private String extensionDate;
    private String id;
    private String processId;
    private String systemId;
    private String systemTitle;
    private String userFullName;
    private String userId;
    /**
     * Accessed through getWKT and setWKT, in upper case, unlike the other properties.
     */
    private String wkt;
    /**
     * A primitive int, so it reads 0 rather than null when never set.
     */
    private int workItemId;
    /**
     * Both lists are null until set. The getters hand out the list itself, not a copy.
     */
    private ArrayList<MqttDistribution> distributions;
    private ArrayList<MqttEventData> eventData;

    public String getCreationDateTime() {
        return creationDateTime;
    }

    public void setCreationDateTime(String creationDateTime) {
        this.creationDateTime = creationDateTime;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getExtensionDate() {
        return extensionDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemTitle() {
        return systemTitle;
    }

    public void setSystemTitle(String systemTitle) {
        this.systemTitle = systemTitle;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWKT() {
        return wkt;
    }

    public void setWKT(String wkt) {
        this.wkt = wkt;
    }

    public int getWorkItemId() {
        return workItemId;
    }

    public void setWorkItemId(int workItemId) {
        this.workItemId = workItemId;
    }

    public ArrayList<MqttDistribution> getDistributions() {
        return distributions;
    }

    public void setDistributions(ArrayList<MqttDistribution> distributions) {
        this.distributions = distributions;
    }

    public ArrayList<MqttEventData> getEventData() {
        return eventData;
    }

    public void setEventData(ArrayList<MqttEventData> eventData) {
        this.eventData = eventData;
    }
}
