package com.garmeria.common.SaveNotification;

/**
 * How a distribution is delivered; NotificationMessage picks the address key from it.
 */
public enum MessageType {
    PUSH, MAIL, SMS, TELEGRAM
}
