package com.lanlevel.bridge;

import java.util.List;
import java.util.Map;

/**
 * Interface to be implements by all the classes that want
 * to listen in on Unity requests to the Signal SDK
 */
public interface UnityMessageHandler {

    /**
     * All classes implementing this interface
     * need to implement this function.
     * This function is a callback function that
     * is invoked when a new message comes from Unity
     * that this classes' class needs to handle.
     *
     * @param msgType the message type sent by Unity
     * @param payload the message payload
     */
    public void receiveMessageFromUnity(String msgType, Map<String,Object> payload);

    /**
     * Every UnityMessageHandler implement this interface
     * Return a list of message types that the class is interested in
     *
     * @return the message types this handler wants to receive
     */
    public List<String> getMessageTypeList();
}
