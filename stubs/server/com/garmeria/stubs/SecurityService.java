/*
 * Replacement of the security service of SafaResourceController. Every call is a JSON POST whose
 * signature must decrypt to an application of security-accounts.txt (401 otherwise), the way
 * CryptoUtil encrypts it. Resources are kept by parent, starting from security-resources.txt:
 * GetResourcesInLevel and GetResources list those under parentGuid of the given NodeLevel or
 * ResourceType; AddResource adds pNewResourceList under pParentGuid and AddResourceWithParent adds
 * pParent at the top with pNewResourceList under it, both answering the resources added;
 * GetUserResourcePermissionsWithParent answers the user's permissions, from
 * security-permissions.txt, on the resources under parentResource.
 */
package com.garmeria.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Loads the resource tree lazily into children, keyed by parent GUID, and then changes it only in
 * memory, under the instance lock. Every call must first pass signed().
 */
class SecurityService extends StubServer.Service {

    static final String TOP = "00000000-0000-0000-0000-000000000000";

    private Map<String, List<JSONObject>> children;

    private synchronized List<JSONObject> under(String parent) throws Exception {
        if (children == null) {
            children = new HashMap<String, List<JSONObject>>();
            for (String line : StubServer.data("security-resources.txt")) {
                String[] resource = line.split("\\|");
                add(resource[0], new JSONObject().put("GUID", resource[1]).put("Name", resource[2]).put("NodeLevel", 0)
                        .put("ResourceType", 0));
            }
        }
        List<JSONObject> list = children.get(parent);
        return list == null ? new ArrayList<JSONObject>() : list;
    }

    private void add(String parent, JSONObject resource) {
        List<JSONObject> list = children.get(parent);
        if (list == null)
            children.put(parent, list = new ArrayList<JSONObject>());
        list.add(resource);
    }

    /**
     * PBKDF2-HMAC-SHA1 with 1000 rounds yields 48 bytes: the first 32 are the AES key and the last
     * 16 the CBC IV.
     */
    static String decrypt(String base64, String password, String salt) throws Exception {
        byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), 1000, 48 * 8)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, 0, 32, "AES"), new IvParameterSpec(secret, 32, 16));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
    }

    private static boolean signed(JSONObject signature) throws Exception {
        String salt = signature.getString("sequenceId");
        String user = decrypt(signature.getString("UserName"), "SfSLbf", salt);
        for (String line : StubServer.data("security-accounts.txt")) {
            String[] account = line.split("\\|");
            if (account[0].equals(user))
                return decrypt(signature.getString("Password"), account[1], salt).equals(account[1]);
        }
        return false;
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        JSONObject call = new JSONObject(StubServer.body(exchange));
        boolean signed;
        try {
            signed = signed(call.getJSONObject("signature"));
        } catch (Exception unreadable) {
            signed = false;
        }
        if (!signed) {
            StubServer.send(exchange, 401, "not signed");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        JSONArray answer = new JSONArray();
        synchronized (this) {
            if (method.equals("GetResourcesInLevel") || method.equals("GetResources")) {
                String field = method.equals("GetResources") ? "ResourceType" : "NodeLevel";
                int wanted = call.getInt(method.equals("GetResources") ? "resourceType" : "nodeLevel");
                for (JSONObject resource : under(call.getString("parentGuid")))
                    if (resource.optInt(field) == wanted)
                        answer.put(resource);
            } else if (method.equals("AddResource") || method.equals("AddResourceWithParent")) {
                String parent;
                if (method.equals("AddResourceWithParent")) {
                    JSONObject top = call.getJSONObject("pParent");
                    // under() runs before add() so that the first write loads the file into
                    // children; add() alone would find children still null.
                    under(TOP);
                    add(TOP, top);
                    parent = top.getString("GUID");
                } else {
                    parent = call.getString("pParentGuid");
                }
                JSONArray added = call.getJSONArray("pNewResourceList");
                under(parent);
                for (int i = 0; i < added.length(); i++) {
                    add(parent, added.getJSONObject(i));
                    answer.put(added.getJSONObject(i));
                }
            } else if (method.equals("GetUserResourcePermissionsWithParent")) {
                for (JSONObject resource : under(call.getString("parentResource")))
                    for (String line : StubServer.data("security-permissions.txt")) {
                        String[] permission = line.split("\\|");
                        if (permission[0].equals(call.getString("userGUID")) && permission[1].equals(resource.getString("GUID")))
                            answer.put(new JSONObject().put("Guid", permission[1]).put("IsGranted",
                                    Boolean.parseBoolean(permission[2])).put("Resource", resource));
                    }
            } else {
                StubServer.send(exchange, 404, "no such method");
                return;
            }
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
    }
}
