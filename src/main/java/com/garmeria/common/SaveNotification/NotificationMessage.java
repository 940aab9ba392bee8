/*
 * Turns a message type, an address and a message into the two key/value entries a distribution's
 * DistributionData list carries: one naming where to send and one holding the message.
 */
package com.garmeria.common.SaveNotification;

public class NotificationMessage {

    MqttDistributionData mqttDistributionAddress = new MqttDistributionData();
    MqttDistributionData mqttDistributionMessage = new MqttDistributionData();

    public NotificationMessage(MessageType messageType, String address , Object message)
    {
        String messageKey = "Message";
        String addressKey = "Topic";
        // PUSH, and any type not matched below including null, keeps Topic; MAIL uses Address, SMS
        // Number, TELEGRAM Telegram.
        if (messageType == MessageType.PUSH)
            addressKey = "Topic";
        else if (messageType == MessageType.MAIL)
            addressKey = "Address";
        else if (messageType == MessageType.SMS)
            addressKey = "Number";
        else if (messageType == MessageType.TELEGRAM)
            addressKey = "Telegram";

        mqttDistributionAddress.setKey(addressKey);
        mqttDistributionAddress.setValue(address);
        // With null children, org.json leaves the Children key out when NotificationComponent
        // serializes these entries.
        mqttDistributionAddress.setChildren(null);

        mqttDistributionMessage.setKey(messageKey);
        // Any object is accepted; NotificationComponent writes its toString text as a JSON string.
        mqttDistributionMessage.setValue(message);
        mqttDistributionMessage.setChildren(null);
    }

    public MqttDistributionData getMqttDistributionAddress() {
        return mqttDistributionAddress;
    }

    public MqttDistributionData getMqttDistributionMessage() {
        return mqttDistributionMessage;
    }
}
