/*
 * Exercises SafaResourceController against StubServer's security service. It covers registering
 * resources under a parent, checking which parent-child links exist, reading a user's permissions,
 * and refusal when one constructor argument is changed. Each check starts the server and builds a
 * controller with fixed constructor arguments. Resources get fresh random GUIDs so that
 * registrations made by different checks do not collide.
 */
package com.garmeria.common.safaresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garmeria.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SafaResourceControllerTest {

    private static final String SECURITY = "http://security.example/SecurityService/";
    private static final String USER = "7332da55-0a3f-446b-8103-e71bacb5b969";

    private SafaResourceController controller;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        controller = new SafaResourceController("app", "app-pass", "5213", SECURITY, null);
    }

    private static SafaResource resource(String name) {
        return new SafaResource(UUID.randomUUID().toString(), name);
    }

    @Test
    public void registersAMissingParentWithItsChildrenThenOnlyWhatIsMissing() throws Exception {
        SafaResource app = resource("Inspection"), map = resource("Map"), report = resource("Report");
        // The first argument is the parent and the rest are its children. A parent the service
        // lacks is added under the main GUID together with both children, and true means something
        // was added.
        assertTrue(controller.newResource(app, map, report));
        assertTrue(controller.isAvailableResources());
        assertTrue(controller.checkExistResource(controller.getMainGUID(), app.getGUID(), SafaResource.ResourceType.PARENT));
        assertTrue(controller.checkExistResource(app.getGUID(), map.getGUID(), SafaResource.ResourceType.CHILD));
        assertTrue(controller.checkExistResource(app.getGUID(), report.getGUID(), SafaResource.ResourceType.CHILD));

        SafaResource stats = resource("Stats");
        // With the parent already known, only the new child Stats is added; map is already
        // present.
        assertTrue(controller.newResource(app, map, stats));
        assertTrue(controller.checkExistResource(app.getGUID(), stats.getGUID(), SafaResource.ResourceType.CHILD));

        // Nothing is missing the third time, so newResource returns false.
        assertFalse(controller.newResource(app, map, stats));
        assertTrue(controller.isAvailableResources());
        // A child is not registered directly under the main GUID. GUID matching is case-sensitive,
        // so the upper-cased form of a lower-case UUID is not found.
        assertFalse(controller.checkExistResource(controller.getMainGUID(), map.getGUID(), SafaResource.ResourceType.PARENT));
        assertFalse(controller.checkExistResource(app.getGUID(), app.getGUID().toUpperCase(), SafaResource.ResourceType.CHILD));
    }

    @Test
    public void readsAUsersPermissions() throws Exception {
        // getPermisions returns JSON text holding one entry for the given resource, with its Guid,
        // its IsGranted flag and a nested Resource name.
        JSONArray permissions = new JSONArray(controller.getPermisions(USER, "6f1c5a52-1111-4c8e-9c3a-0a0000000001"));
        assertEquals(1, permissions.length());
        assertEquals("6f1c5a52-1111-4c8e-9c3a-0a0000000002", permissions.getJSONObject(0).getString("Guid"));
        assertTrue(permissions.getJSONObject(0).getBoolean("IsGranted"));
        assertEquals("Map", permissions.getJSONObject(0).getJSONObject("Resource").getString("Name"));
    }

    @Test
    public void aWrongSignatureIsRefused() throws Exception {
        // Only the second argument differs. The service refuses the request, newResource surfaces
        // that as a JSONException, no resources count as available, and nothing was registered.
        SafaResourceController stranger = new SafaResourceController("app", "guess", "5213", SECURITY, null);
        try {
            stranger.newResource(resource("Intruder"));
            fail();
        } catch (JSONException refused) {
        }
        assertFalse(stranger.isAvailableResources());
        assertFalse(controller.checkExistResource(controller.getMainGUID(), "Intruder", SafaResource.ResourceType.PARENT));
    }
}
