/*
 * Holds two public, mutable static action strings: one for sending, one for delivery.
 */
package app.sms.constants;

public class SmsActions {
    public static String sendAction = "SMS_SEND_ACTIOIN";
    public static String deliveredAction = "SMS_DELIVERED_ACTION";
}
