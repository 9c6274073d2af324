package com.garsadex.ssl;

/**
 * The prompt data that comes with a further auth step (onLoginProcess). A step without prompt
 * data passes null instead.
 */
public class BaseMessage {
}
