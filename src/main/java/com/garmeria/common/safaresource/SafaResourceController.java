/*
 * Registers resources on a remote security service and reads permissions from it, using HTTP POST
 * with JSON bodies. Each request carries a signature object built from the stored credentials and
 * sends the cookie given at construction. Endpoint names are appended directly to securityAddress,
 * so that address must already end with the separator the service expects. newResource is the main
 * path: it uses checkExistResource to find which children and whether the parent already exist,
 * converts the rest with getResource, and sends them through addResource or addResourceWithParent.
 * Its outcome is kept for isAvailableResources.
 */
package com.garmeria.common.safaresource;

import com.garmeria.common.CryptoUtil;
import com.garmeria.common.HttpUtil;

import java.util.ArrayList;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafaResourceController {

    private String userName;
    private String password;
    private String key;
    private String securityAddress;
    private Cookie cookie;

    /**
     * Written only by newResource and false until the first call; it also becomes true when
     * everything already existed and nothing was sent.
     */
    private boolean availableResources;

    public SafaResourceController(String userName, String password, String key,
                                  String securityAddress, Cookie cookie) {
        this.userName = userName;
        this.password = password;
        this.key = key;
        this.securityAddress = securityAddress;
        this.cookie = cookie;
        this.availableResources = false;
    }

    /**
     * Constant GUID that newResource passes as the parent GUID when checking whether a parent
     * resource exists.
     */
    public String getMainGUID() {
        return "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Returns the raw response body unparsed; defaultAuthorized is always sent as false.
     */
    public String getPermisions(String userGUID, String parentResourceGUID)
            throws JSONException {
        JSONObject params = new JSONObject();
        params.put("userGUID", userGUID);
        params.put("parentResource", parentResourceGUID);
        params.put("signature", getSignature(userName, password, key));
        params.put("defaultAuthorized", false);
        return HttpUtil.post(securityAddress
                + "GetUserResourcePermissionsWithParent", params.toString(),
                cookie);
    }

    /**
     * Only GUID and Name come from rs. In org.json, putting a null value removes the key, so
     * AppVersion, Icon, ResourcePath and ResouceType1 are left out of the object, while NodeLevel
     * and ResourceType go out as 0.
     */
    private JSONObject getResource(SafaResource rs) throws JSONException {
        JSONObject resourceEsupHamrah = new JSONObject();
        resourceEsupHamrah.put("AppVersion", null);
        resourceEsupHamrah.put("GUID", rs.getGUID());
        resourceEsupHamrah.put("Icon", null);
        resourceEsupHamrah.put("Name", rs.getName());
        resourceEsupHamrah.put("NodeLevel", 0);
        resourceEsupHamrah.put("ResourcePath", null);
        resourceEsupHamrah.put("ResourceType", 0);
        resourceEsupHamrah.put("ResouceType1", null);

        return resourceEsupHamrah;
    }

    /**
     * Built anew for every request, so the current userName, password and key are used each time.
     */
    private JSONObject getSignature(String userName, String password,
                                    String key) throws JSONException {
        JSONObject signature = new JSONObject();
        signature.put("UserName", CryptoUtil.encrypt(userName, "SfSLbf", key));
        signature.put("Password",
                CryptoUtil.encrypt(password, password, key));
        signature.put("sequenceId", key);
        return signature;
    }

    /**
     * Returns true only if a request was sent and the service answered with as many entries as
     * were sent. For example, if the parent exists and 2 of 3 children already exist, 1 child goes
     * to AddResource, and success needs a 1-element array back.
     */
    public boolean newResource(SafaResource parent, SafaResource... childes)
            throws JSONException {
        boolean addSuccessful = false;
        boolean resourceAvailable = false;
        ArrayList<JSONObject> lstChildResource = new ArrayList<JSONObject>();
        if (childes != null && childes.length > 0) {
            for (int i = 0; i < childes.length; i++) {
                // Children already found under the parent are skipped, so only new ones are sent.
                if (checkExistResource(parent.getGUID(), childes[i].getGUID(),
                        SafaResource.ResourceType.CHILD))
                    continue;
                lstChildResource.add(getResource(childes[i]));
            }
        }

        // The parent is searched for at level 0 under getMainGUID; if it is missing, it is created
        // together with the remaining children in one call.
        if (!checkExistResource(getMainGUID(), parent.getGUID(),
                SafaResource.ResourceType.PARENT)) {
            addSuccessful = addResourceWithParent(getResource(parent),
                    lstChildResource);
            resourceAvailable = addSuccessful;
        } else if (lstChildResource.size() > 0) {
            addSuccessful = addResource(parent.getGUID(), lstChildResource);
            resourceAvailable = addSuccessful;
        } else if (lstChildResource.size() == 0) {
            resourceAvailable = true;
        }

        availableResources = resourceAvailable;
        return addSuccessful;
    }

    private boolean addResource(String parentGUID,
                                ArrayList<JSONObject> childList) throws JSONException {
        boolean successful = false;
        JSONArray newResources = new JSONArray();
        for (int i = 0; i < childList.size(); i++)
            newResources.put(childList.get(i));

        JSONObject params = new JSONObject();

        params.put("pNewResourceList", newResources);
        params.put("pParentGuid", parentGUID);
        params.put("signature", getSignature(userName, password, key));
        params.put("checkDublicate", false);
        params.put("CheckFromNamePath", false);

        // The response must parse as a JSON array; anything else throws JSONException.
        JSONArray list = new JSONArray(HttpUtil.post(securityAddress
                + "AddResource", params.toString(), cookie));
        // Success means the returned array has one entry per resource sent, e.g. 3 sent and 3
        // returned.
        if (list.length() == newResources.length())
            successful = true;

        return successful;

    }

    private boolean addResourceWithParent(JSONObject parent,
                                          ArrayList<JSONObject> childList) throws JSONException {
        boolean successful = false;
        JSONArray newResources = new JSONArray();
        for (int i = 0; i < childList.size(); i++)
            newResources.put(childList.get(i));

        JSONObject params = new JSONObject();

        params.put("pNewResourceList", newResources);
        params.put("pParent", parent);
        params.put("signature", getSignature(userName, password, key));
        params.put("checkDudlicate", false);
        params.put("CheckFromNamePath", false);

        JSONArray list = new JSONArray(HttpUtil.post(securityAddress
                + "AddResourceWithParent", params.toString(), cookie));
        // With an empty childList, this is true only if the service returns an empty array.
        if (list.length() == newResources.length())
            successful = true;

        return successful;
    }

    /**
     * Fetches the resources under parentGUID and reports whether any of them has a GUID equal to
     * childGUID.
     */
    public boolean checkExistResource(String parentGUID, String childGUID,
                                      SafaResource.ResourceType resourceType) throws JSONException {

        boolean existenceResource = false;
        String methodName = "";
        String level = "";

        // Only PARENT and CHILD choose an endpoint and a parameter key; with any other value both
        // stay empty strings.
        if (resourceType == SafaResource.ResourceType.PARENT) {
            methodName = "GetResourcesInLevel";
            level = "nodeLevel";
        } else if (resourceType == SafaResource.ResourceType.CHILD) {
            methodName = "GetResources";
            level = "resourceType";
        }

        JSONObject params = new JSONObject();
        params.put("parentGuid", parentGUID);
        // The same value 0 is sent under nodeLevel for PARENT and under resourceType for CHILD.
        params.put(level, 0);
        params.put("signature", getSignature(userName, password, key));

        JSONArray subResources = new JSONArray(HttpUtil.post(securityAddress
                + methodName, params.toString(), cookie));

        // Stops at the first match; an entry without a GUID key makes getString throw
        // JSONException.
        for (int i = 0; i < subResources.length(); i++) {
            if (subResources.getJSONObject(i).getString("GUID")
                    .equals(childGUID)) {
                existenceResource = true;
                break;
            }
        }
        return existenceResource;
    }

    public boolean isAvailableResources() {
        return availableResources;
    }
}
