/*
 * Turns one MqttNotification into the JSON text a notification service expects and posts it over
 * HTTP. getStandardJsonString writes the header fields with org.json, then joins on the
 * Distributions and EventData arrays as hand-built text, putting each distribution data value in
 * later through a placeholder. getStringJsonNotificationObject and saveNotification both use that
 * builder, each with its own wrapper name. saveNotification passes the text to
 * SaveNotificationAsyntask, which POSTs it off the calling thread. The notification lives in one
 * field, set by the constructor and replaced by saveNotificationExamlpe, so each build reads
 * whatever was stored last.
 */
package com.garmeria.common.SaveNotification;

import android.app.Activity;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationComponent {

    /**
     * Source for every build and post; saveNotificationExamlpe replaces it as a whole.
     */
    private MqttNotification mqttNotification;

    public NotificationComponent(MqttNotification mqttNotification) {
        super();
        this.mqttNotification = mqttNotification;
    }

    public String getStringJsonNotificationObject()
    {
        // Build with a dummy wrapper name, then strip the wrapper off again
        String temp= getStandardJsonString(mqttNotification,"REMOVE");
        // Trace: the builder gives {"REMOVE":{...}}; dropping the prefix leaves {...}}, appending
        // REMOVE} gives {...}}REMOVE}, and removing }REMOVE} leaves {...}. Each replace call acts
        // on every match, not only the first.
        temp=temp.replace("{\"REMOVE\":","");
        temp=temp+"REMOVE}";
        temp=temp.replace("}REMOVE}","");
        return  temp;
    }

    /**
     * Builds {objectName:{header fields,"Distributions":[...],"EventData":[...]}} as text. The
     * notification, its distribution list, each distribution's data list and the event data list
     * must be non-null, since their sizes and members are read directly.
     */
    private String getStandardJsonString(Object object, String objectName)
    {
        // Distribution data values are written as placeholders and substituted into the final string
        HashMap<String, String > lstDistributionDataValue = new HashMap<String, String>();

        // Gets its value only once every step below has completed.
        String finalJsonString="";
        MqttNotification mqttNotification = (MqttNotification) object;

        JSONObject mainJsonObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            // Header values go through org.json so they are escaped; put with a null value leaves
            // that key out.
            jsonObject.put("CreationDateTime", mqttNotification.getCreationDateTime());
            jsonObject.put("BusinessCode", mqttNotification.getBusinessCode());
            jsonObject.put("DeviceId", mqttNotification.getDeviceId());
            jsonObject.put("EventId", mqttNotification.getEventId());
            jsonObject.put("EventTitle", mqttNotification.getEventTitle());
            jsonObject.put("ExtensionDate", mqttNotification.getExtensionDate());
            jsonObject.put("Id", mqttNotification.getId());
            jsonObject.put("ProcessId", mqttNotification.getProcessId());
            jsonObject.put("SystemId", mqttNotification.getSystemId());
            jsonObject.put("SystemTitle", mqttNotification.getSystemTitle());
            jsonObject.put("UserFullName", mqttNotification.getUserFullName());
            jsonObject.put("UserId", mqttNotification.getUserId());
            jsonObject.put("WKT", mqttNotification.getWKT());
            jsonObject.put("WorkItemId", mqttNotification.getWorkItemId());

            mainJsonObject.put(objectName, jsonObject);
            String  mainJsonStr = mainJsonObject.toString();
            // open the object again: drop its two closing braces, not those inside values
            mainJsonStr = mainJsonStr.substring(0, mainJsonStr.length() - 2);

            // Array text is built by hand, with a comma after every element except the last, so an
            // empty list yields "Distributions":[].
            String distributionsStr = "\"Distributions\":[";
            ArrayList<MqttDistribution> distributions = mqttNotification.getDistributions();

            JSONArray Distributions = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            ArrayList<JSONObject> lstDistribution =  new ArrayList<JSONObject>();


            for (int i = 0 ; i < distributions.size(); i++ )
            {
                MqttDistribution mqttDistribution = distributions.get(i);
                jsonObject1 = new JSONObject();

                jsonObject1.put("DeliveryType", mqttDistribution.getDeliveryType());
                jsonObject1.put("ExpirationDateTime", mqttDistribution.getExpirationDateTime());
                jsonObject1.put("Id", mqttDistribution.getId());
                jsonObject1.put("RecurrenceParams", mqttDistribution.getRecurrenceParams());
                jsonObject1.put("RecurrenceType", mqttDistribution.getRecurrenceType());
                jsonObject1.put("Schedules", mqttDistribution.getSchedules());
                jsonObject1.put("StartDateTime", mqttDistribution.getStartDateTime());

                String jsonObject1Str = jsonObject1.toString();
                // Cuts only this distribution's closing brace so its DistributionData array can be
                // written inside it; the brace comes back when the pieces are joined.
                jsonObject1Str  = jsonObject1Str.substring(0, jsonObject1Str.length() - 1);


                String distributionDataStr = "\"DistributionData\":[";
                ArrayList<MqttDistributionData>  distributionData = mqttDistribution.getDistributionData();

                JSONArray DistributionData = new JSONArray();
                JSONObject jsonObject2 = new JSONObject();
                ArrayList<JSONObject> lstDistributionData =  new ArrayList<JSONObject>();

                for (int j = 0 ; j < distributionData.size() ; j++)
                {
                    MqttDistributionData mqttDistributionData = distributionData.get(j);
                    jsonObject2 = new JSONObject();

                    // The value is escaped as a JSON string body, its quotes cut off, and kept
                    // under a key such as DistributionData0_1 for distribution 0, entry 1. The
                    // object holds only that key, so every value comes out as a JSON string
                    // whatever its type.
                    String quotedValue = JSONObject.quote(mqttDistributionData.getValue().toString());
                    lstDistributionDataValue.put("DistributionData" + i + "_" + j,
                            quotedValue.substring(1, quotedValue.length() - 1));
                    jsonObject2.put("Key",mqttDistributionData.getKey());
                    jsonObject2.put("Children",mqttDistributionData.getChildren());
                    jsonObject2.put("Value","DistributionData" + i + "_" + j );

                    String jsonObject2Str = jsonObject2.toString();


                    if (j == distributionData.size() - 1)
                        distributionDataStr = distributionDataStr + jsonObject2Str;
                    else
                        distributionDataStr = distributionDataStr + jsonObject2Str + ",";

                    lstDistributionData.add(jsonObject2);
                }

                distributionDataStr = distributionDataStr + "]";

                // Adds back the brace cut above, followed by a comma when more distributions
                // follow.
                if (i== distributions.size() -1)
                    distributionsStr = distributionsStr + jsonObject1Str +
                            "," + distributionDataStr +"}";
                else
                distributionsStr = distributionsStr + jsonObject1Str +
                        "," + distributionDataStr +"},";

                DistributionData.put(lstDistributionData);
                jsonObject1.put("DistributionData", DistributionData);

                lstDistribution.add(jsonObject1);
            }

            distributionsStr = distributionsStr + "]";

            Distributions.put(lstDistribution);
            jsonObject.put("Distributions", Distributions);

            // EventData values go straight into their objects, so numbers stay numbers, unlike
            // DistributionData values.
            String eventDataStr = "\"EventData\":[";
            ArrayList<MqttEventData> eventData = mqttNotification.getEventData();

            JSONArray EventData = new JSONArray();
            JSONObject jsonObject4 = new JSONObject();
            ArrayList<JSONObject> lstEventData =  new ArrayList<JSONObject>();

            for (int i = 0 ; i < eventData.size() ; i++)
            {
                MqttEventData mqttEventData = eventData.get(i);
                jsonObject4 = new JSONObject();

                jsonObject4.put("Key",mqttEventData.getKey());
                jsonObject4.put("Value",mqttEventData.getValue());
                jsonObject4.put("Children",mqttEventData.getChildren());


                String jsonObject4Str = jsonObject4.toString();
                if (i == (eventData.size()-1))
                {
                    eventDataStr = eventDataStr + jsonObject4Str;
                }
                else
                {
                    eventDataStr = eventDataStr + jsonObject4Str + ",";
                }

                lstEventData.add(jsonObject4);
            }

            eventDataStr  = eventDataStr + "]";

            // Closes the inner object and the wrapper again, both opened by the substring step
            // earlier.
            mainJsonStr = mainJsonStr + "," + distributionsStr + "," + eventDataStr + "}}";
            // unescape slashes ("\/Date(...)\/"), keeping the escapes of quotes and backslashes
            mainJsonStr = mainJsonStr.replace("\\/","/");

            // Placeholders are swapped in only after the slash unescape, so the values keep the
            // exact text JSONObject.quote produced.
            for (Map.Entry<String, String> entry :
                    lstDistributionDataValue.entrySet()) {
                mainJsonStr = mainJsonStr.replace(entry.getKey(), entry.getValue());
            }

            finalJsonString= mainJsonStr;

            EventData.put(lstEventData);
            jsonObject.put("EventData", EventData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Empty string when a JSONException was caught.
        return finalJsonString;
    }

    private String getJsonString(Object object)
    {
        // The posted payload wraps the notification under the name notification.
        return getStandardJsonString(object, "notification");
    }

    /**
     * Builds the text now, on the caller's thread, then posts it in the background.
     * AsyncTask.execute must be called from the main thread. The caller gets no result back.
     */
    public void saveNotification(String url)
    {
        String jsonString=getJsonString(mqttNotification);
        new SaveNotificationAsyntask().execute(jsonString ,url);
    }

    /**
     * Fills a sample notification, stores it in the field and posts it to the fixed service
     * endpoint. The activity is used only to reach TelephonyManager, whose SIM serial number
     * becomes DeviceId.
     */
    public void saveNotificationExamlpe(Activity activity)
    {
        MqttNotification mqttNotification=new MqttNotification();

        MqttEventData mqttEventData1=new MqttEventData();
        mqttEventData1.setKey("lat");
        mqttEventData1.setValue("55.1111");
        mqttEventData1.setChildren(new JSONArray());

        MqttEventData mqttEventData2=new MqttEventData();
        mqttEventData2.setKey("lng");
        mqttEventData2.setValue("66.1111");
        mqttEventData2.setChildren(new JSONArray());

        MqttEventData mqttEventData3=new MqttEventData();
        mqttEventData3.setKey("nidWarning");
        mqttEventData3.setValue("error");
        mqttEventData3.setChildren(new JSONArray());

        MqttEventData mqttEventData4=new MqttEventData();
        mqttEventData4.setKey("version");
        mqttEventData4.setValue(1);
        mqttEventData4.setChildren(new JSONArray());

        ArrayList<MqttEventData> lstMqttEventData=new ArrayList<MqttEventData>();
        lstMqttEventData.add(mqttEventData1);
        lstMqttEventData.add(mqttEventData2);
        lstMqttEventData.add(mqttEventData3);
        lstMqttEventData.add(mqttEventData4);

        MqttDistribution mqttDistribution=new MqttDistribution();
        mqttDistribution.setId(UUID.randomUUID().toString());
        mqttDistribution.setDeliveryType(1);
        mqttDistribution.setStartDateTime(getCurrntEpochTimeLocal());
        mqttDistribution.setExpirationDateTime("/Date(4070908800000)/");
        mqttDistribution.setRecurrenceType(1);
        mqttDistribution.setRecurrenceParams(new JSONArray());
        // With a null value, org.json drops the Schedules key from the output.
        mqttDistribution.setSchedules(null);

        ArrayList<MqttDistributionData> lstDistributionDatas = new ArrayList<MqttDistributionData>();
        // The PUSH type makes the address entry's key Topic.
        NotificationMessage notificationMessage = new NotificationMessage(MessageType.PUSH, "Topics/Notifications/Locations/test", "lat:55.1111,lng:66.1111");

        lstDistributionDatas.add(notificationMessage.getMqttDistributionAddress());
        lstDistributionDatas.add(notificationMessage.getMqttDistributionMessage());


        mqttDistribution.setDistributionData(lstDistributionDatas);

        ArrayList<MqttDistribution> lstDistributions=new ArrayList<MqttDistribution>();
        lstDistributions.add(mqttDistribution);

        mqttNotification.setEventData(lstMqttEventData);
        mqttNotification.setCreationDateTime(getCurrntEpochTimeLocal());

        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
        String simCardId = manager.getSimSerialNumber();

        mqttNotification.setDeviceId(simCardId);

        mqttNotification.setDistributions(lstDistributions);
        mqttNotification.setSystemId("com.garmeria.revisitreport");
        mqttNotification.setEventTitle("ثبت مکان");
        mqttNotification.setEventId("com.garmeria.revisitreport.events.requestsealed");
        mqttNotification.setId(UUID.randomUUID().toString());
        mqttNotification.setProcessId("00000000-0000-0000-0000-000000000000");
        mqttNotification.setSystemTitle("اداره نظارت بر ساخت و سازها");
        mqttNotification.setUserFullName("Sample User(sample)");
        mqttNotification.setUserId("7332da55-0a3f-446b-8103-e71bacb5b969");
        mqttNotification.setWKT("");
        mqttNotification.setWorkItemId(0);

        // Replaces the stored notification, so later saveNotification or
        // getStringJsonNotificationObject calls use this sample.
        this.mqttNotification=mqttNotification;
        saveNotification("http://notifications.example:9190/NotificationsTest/NotificationService.svc/JSON/saveNotification");
    }

    /**
     * Uses the /Date(millis)/ text form: at 1234 ms since the epoch it returns "/Date(1234)/".
     * System.currentTimeMillis counts from the UTC epoch.
     */
    public String getCurrntEpochTimeLocal()
    {
        return"/Date(" + System.currentTimeMillis()+")/";
    }


    /**
     * Takes the JSON text as its first parameter and an optional URL as its second; the Boolean
     * result is true only for HTTP 200.
     */
    class SaveNotificationAsyntask extends AsyncTask<String ,String ,Boolean>
    {

        @Override
        protected Boolean doInBackground(String... params)
        {
            HttpURLConnection urlConnection = null;
            int HttpResult =0;
            try
            {
                String jsonString=params[0];
                // Used only when no second parameter is given.
                URL targetUrl=new URL("http://notifications.example:9190/NotificationsTest/NotificationService.svc/JSON/saveNotification");
                if (params.length>1)
                    targetUrl=new URL(params[1]);

                urlConnection  = (HttpURLConnection) targetUrl.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                // Connecting and reading may each wait up to 60000 ms, that is 60 seconds.
                urlConnection.setConnectTimeout(60000);
                urlConnection.setReadTimeout(60000);
                urlConnection.setRequestProperty("Content-Type","application/json");
                urlConnection.connect();

                // A null body sends the POST with no content.
                if(jsonString != null){
                    String encodedJson = new String( jsonString.getBytes() ,"UTF-8");
                    // Without a charset argument the writer uses the platform default.
                    OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                    out.write(encodedJson);
                    out.close();
                }

                HttpResult = urlConnection.getResponseCode();

                urlConnection.disconnect();
                if (200 == HttpResult)
                    return true;
                else
                    return false;

            }
            catch (SocketException socketException)
            {
                return false;
            }
            catch (IOException ioexception) {
                return false;
            }
            catch (Exception e){
                return false;
            }
            finally {
                // A return inside finally overrides the try and catch results. Whenever a
                // connection object exists, the answer is worked out again from HttpResult, which
                // stays 0 if the exchange failed before a response code, giving false. If
                // openConnection itself failed, the catch block's false stands.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    if (200 == HttpResult)
                        return true;
                    else
                        return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

}
