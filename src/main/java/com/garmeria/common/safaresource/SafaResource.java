package com.garmeria.common.safaresource;

/**
 * A resource as SafaResourceController registers it with the security service: its GUID text and
 * its name. ResourceType says where a lookup searches for it.
 */
public class SafaResource {

    public enum ResourceType {
        PARENT, CHILD
    }

    private String GUID;
    private String Name;

    public SafaResource(String mGUID, String mName) {
        this.GUID = mGUID;
        this.Name = mName;
    }

    public String getGUID() {
        return this.GUID;
    }

    public String getName() {
        return this.Name;
    }
}
