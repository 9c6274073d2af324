package com.garsadex.ssl;

/**
 * Prompt data of the SMS step: the phone number the code went to and the seconds before the
 * code may be requested again.
 */
public class SmsMessage extends BaseMessage {
    public String phoneNum;
    public int countDown;

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getCountDown() {
        return countDown;
    }
}
