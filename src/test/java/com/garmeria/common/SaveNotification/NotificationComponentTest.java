/*
 * Builds MqttNotification objects and hands them to NotificationComponent. It then checks both the
 * JSON text the component produces and what StubServer's notification service stored after
 * saveNotification posted it. The kept helper polls the service's notification list until an entry
 * with the wanted Id appears, because the save may finish after the call returns. One check fills
 * every field and two distributions, push and mail, whose DistributionData pairs come from
 * NotificationMessage. The other lets saveNotificationExamlpe build its own sample from the
 * device, with the phone-state permission and a SIM serial supplied through shadows.
 */
package com.garmeria.common.SaveNotification;

import static com.garmeria.testing.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.garmeria.common.HttpUtil;
import com.garmeria.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationComponentTest {

    private static final String SERVICE = "http://notifications.example:9190/NotificationsTest/NotificationService.svc/JSON/";

    @Before
    public void services() throws Exception {
        StubServer.start();
    }

    /** The kept notification whose Id is id, waiting for it to arrive. */
    private static JSONObject kept(String id) throws Exception {
        // A one-element array lets the lambda hand back its result, since locals captured by a
        // lambda must be effectively final.
        JSONObject[] found = new JSONObject[1];
        waitFor("notification " + id, () -> {
            // Each list entry wraps the stored notification under a notification key; if an Id
            // repeats, the last match wins.
            JSONArray all = new JSONArray(HttpUtil.requestString(SERVICE + "notifications", HttpUtil.HttpMethod.Get));
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getJSONObject("notification").getString("Id").equals(id))
                    found[0] = all.getJSONObject(i).getJSONObject("notification");
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Uses the message's address entry and then its message entry, in that order, as the
     * distribution's data, and leaves the recurrence parameters empty.
     */
    private static MqttDistribution distribution(String id, int deliveryType, NotificationMessage message) {
        MqttDistribution distribution = new MqttDistribution();
        distribution.setId(id);
        distribution.setDeliveryType(deliveryType);
        distribution.setRecurrenceParams(new JSONArray());
        ArrayList<MqttDistributionData> data = new ArrayList<MqttDistributionData>();
        data.add(message.getMqttDistributionAddress());
        data.add(message.getMqttDistributionMessage());
        distribution.setDistributionData(data);
        return distribution;
    }

    /**
     * Checks the two key-value pairs: first the address under the given key, then the text under
     * Message.
     */
    private static void assertData(JSONObject distribution, String addressKey, String address, String message) throws Exception {
        JSONArray data = distribution.getJSONArray("DistributionData");
        assertEquals(2, data.length());
        assertEquals(addressKey, data.getJSONObject(0).getString("Key"));
        assertEquals(address, data.getJSONObject(0).getString("Value"));
        assertEquals("Message", data.getJSONObject(1).getString("Key"));
        assertEquals(message, data.getJSONObject(1).getString("Value"));
    }

    @Test
    public void sendsTheBuiltNotificationWithEachDistributionsOwnData() throws Exception {
        MqttNotification n = new MqttNotification();
        n.setId("n-1");
        n.setCreationDateTime("/Date(1400000000000)/");
        n.setEventTitle("ثبت مکان");
        n.setUserId("u-1");
        // The quotes and backslash check that the built JSON escapes them and that the server
        // reads the name back unchanged.
        n.setUserFullName("Sara \"S\" a\\b");
        n.setWorkItemId(7);
        MqttEventData event = new MqttEventData();
        event.setKey("lat");
        event.setValue("35.7");
        event.setChildren(new JSONArray());
        ArrayList<MqttEventData> events = new ArrayList<MqttEventData>();
        events.add(event);
        n.setEventData(events);
        ArrayList<MqttDistribution> distributions = new ArrayList<MqttDistribution>();
        // A PUSH message puts its target under Topic and a MAIL message under Address, as
        // assertData checks below.
        distributions.add(distribution("d-1", 1, new NotificationMessage(MessageType.PUSH, "Topics/Notifications/test", "lat:35.7")));
        distributions.add(distribution("d-2", 2, new NotificationMessage(MessageType.MAIL, "someone@example.com", "hello")));
        n.setDistributions(distributions);

        NotificationComponent component = new NotificationComponent(n);
        // JSONTokener reads one value and more() reports any leftover text, so the component must
        // produce exactly one JSON object with nothing after it.
        JSONTokener built = new JSONTokener(component.getStringJsonNotificationObject());
        assertEquals("n-1", ((JSONObject) built.nextValue()).getString("Id"));
        assertFalse("text after the object: " + built, built.more());

        component.saveNotification(SERVICE + "saveNotification");
        JSONObject got = kept("n-1");
        assertEquals("ثبت مکان", got.getString("EventTitle"));
        assertEquals("Sara \"S\" a\\b", got.getString("UserFullName"));
        assertEquals(7, got.getInt("WorkItemId"));
        assertEquals("/Date(1400000000000)/", got.getString("CreationDateTime"));
        JSONArray sent = got.getJSONArray("Distributions");
        assertEquals(2, sent.length());
        // Distributions keep their order, and each keeps its own delivery type.
        assertEquals(1, sent.getJSONObject(0).getInt("DeliveryType"));
        assertData(sent.getJSONObject(0), "Topic", "Topics/Notifications/test", "lat:35.7");
        assertEquals(2, sent.getJSONObject(1).getInt("DeliveryType"));
        assertData(sent.getJSONObject(1), "Address", "someone@example.com", "hello");
        assertEquals("lat", got.getJSONArray("EventData").getJSONObject(0).getString("Key"));
        assertEquals("35.7", got.getJSONArray("EventData").getJSONObject(0).getString("Value"));
    }

    @Test
    public void sendsTheSampleNotification() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The SIM serial set here comes back as DeviceId, and reading it through TelephonyManager
        // requires READ_PHONE_STATE to be granted.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8998101");

        // With null, saveNotificationExamlpe fills the component with its own sample, which
        // getStringJsonNotificationObject then returns.
        NotificationComponent component = new NotificationComponent(null);
        component.saveNotificationExamlpe(activity);
        JSONObject json = new JSONObject(component.getStringJsonNotificationObject());
        JSONObject got = kept(json.getString("Id"));
        assertEquals("8998101", got.getString("DeviceId"));
        assertEquals("com.garmeria.revisitreport", got.getString("SystemId"));
        JSONArray sentData = got.getJSONArray("Distributions").getJSONObject(0).getJSONArray("DistributionData");
        assertEquals("Topic", sentData.getJSONObject(0).getString("Key"));
        assertEquals("Topics/Notifications/Locations/test", sentData.getJSONObject(0).getString("Value"));
        // The sample carries four event data entries and a creation time in /Date(...)/ form.
        assertEquals(4, got.getJSONArray("EventData").length());
        assertTrue(got.getString("CreationDateTime").startsWith("/Date("));
    }
}
