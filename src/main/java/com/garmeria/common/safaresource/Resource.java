/*
 * Serializable holder describing one resource: its GUID, name, icon, path, app version, node level
 * and type code, each exposed through a plain getter and setter with no validation.
 */
package com.garmeria.common.safaresource;

import java.io.Serializable;
import java.util.UUID;

public class Resource implements Serializable {

    /**
     * The field names match the JSON keys that SafaResourceController.getResource builds for the
     * service.
     */
    private String AppVersion;
    private UUID GUID;
    private String Icon;
    private String Name;
    /**
     * Unset, NodeLevel and ResourceType default to 0 and the String fields to null.
     */
    private int NodeLevel;
    private String ResourcePath;
    private int ResourceType;

    public String getAppVersion()
    {
        return this.AppVersion;
    }

    public void setAppVersion( String mAppVersion)
    {
        this.AppVersion = mAppVersion;
    }

    public UUID getGUID()
    {
        return this.GUID;
    }

    public void setGUID(UUID mGUID)
    {
        this.GUID = mGUID;
    }

    public String getIcon()
    {
        return this.Icon;
    }

    public void setIcon( String mIcon)
    {
        this.Icon = mIcon;
    }

    public String getName()
    {
        return this.Name;
    }

    public void setName( String mName)
    {
        this.Name = mName;
    }

    public int getNodeLevel()
    {
        return this.NodeLevel;
    }

    public void setNodeLevel(int mNodeLevel)
    {
        this.NodeLevel = mNodeLevel;
    }

    public String getResourcePath()
    {
        return this.ResourcePath;
    }

    public void setResourcePath( String mResourcePath)
    {
        this.ResourcePath = mResourcePath;
    }

    public int getResourceType()
    {
        return this.ResourceType;
    }

    public void setResourceType(int mResourceType)
    {
        this.ResourceType = mResourceType;
    }
}
