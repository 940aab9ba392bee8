/*
 * Serializable holder for one permission entry: a GUID, a permission type kept as text, the
 * Resource it applies to, and four boolean flags, each read and written through its own getter and
 * setter.
 */
package com.garmeria.common.safaresource;

import java.io.Serializable;
import java.util.UUID;

public class Permission implements Serializable {

    /**
     * The four flags are set independently, and nothing in the class relates them, so any
     * combination of authorized, delegable, granted and revoked can be stored.
     */
    private boolean Authorized;
    private boolean CanDelegate;
    private UUID Guid;
    private boolean IsGranted;
    private boolean IsRevoked;
    private String PermissionTypeStr;
    /**
     * The field has the same name as its type, so inside getResource and setResource the name
     * refers to the field.
     */
    private Resource Resource;

    public boolean isAuthorized()
    {
        return this.Authorized;
    }

    public void setAuthorized(boolean mAuthorized)
    {
        this.Authorized = mAuthorized;
    }

    public boolean isCanDelegate()
    {
        return this.CanDelegate;
    }

    public void setCanDelegate(boolean mCanDelegate)
    {
        this.CanDelegate = mCanDelegate;
    }

    public UUID getGuid()
    {
        return this.Guid;
    }

    public void setGuid(UUID mGuid)
    {
        this.Guid = mGuid;
    }

    public boolean isGranted()
    {
        return this.IsGranted;
    }

    public void setGranted(boolean mGranted)
    {
        this.IsGranted = mGranted;
    }

    public boolean isRevoked()
    {
        return this.IsRevoked;
    }

    public void setRevoked(boolean mRevoked)
    {
        this.IsRevoked = mRevoked;
    }

    public String getPermissionTypeStr()
    {
        return this.PermissionTypeStr;
    }

    public void setPermissionTypeStr(String mPermissionTypeStr)
    {
        this.PermissionTypeStr = mPermissionTypeStr;
    }

    public Resource getResource()
    {
        return this.Resource;
    }

    public void setResource(Resource mResource)
    {
        this.Resource = mResource;
    }
}
