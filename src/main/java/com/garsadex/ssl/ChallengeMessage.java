package com.garsadex.ssl;

/**
 * Prompt data of the challenge (Radius) step: the question the server asks.
 */
public class ChallengeMessage extends BaseMessage {
    public String challengeMsg;

    public String getChallengeMsg() {
        return challengeMsg;
    }
}
