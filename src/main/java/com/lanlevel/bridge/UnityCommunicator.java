/*
 * Routes JSON messages from Unity to registered handlers and answers some of them itself.
 * handleNativeRequest parses a raw string into a message type and a payload map, and each handler
 * registered for that type receives it in registration order. The singleton registers itself for
 * four types when it is constructed. It forwards custom events and default values to NxSignal,
 * rebuilds logging options for set_options, and answers a device id request with a JSON reply
 * through sendMessageToUnity.
 */
package com.lanlevel.bridge;

import android.app.Activity;
import android.util.Log;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.NxSignal;
import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UnityCommunicator
 * It receives messages from Unity, and decides where to send to based on the message type
 */
public class UnityCommunicator implements UnityMessageHandler {

    /**
     * Keys shared by incoming requests and outgoing replies, so a message has the shape
     * {"message_type": ..., "payload": {...}} in both directions.
     */
    public static final String KEY_PAYLOAD     = "payload";
    public static final String KEY_MSG_TYPE    = "message_type";
    public static final String NEXON_DEVICE_ID = "nexon_device_id";

    private static final String MSG_SEND_NEXON_DEVICE_ID_REQUEST  = "send_nexon_device_id_request";
    private static final String MSG_SEND_NEXON_DEVICE_ID_RESPONSE = "send_nexon_device_id_response";

    /**
     * Created lazily by getInstance; because the constructor registers the instance as its own
     * handler, the first getInstance call also sets up the built-in message types.
     */
    private static UnityCommunicator currentInstance;
    private static String TAG = UnityCommunicator.class.getSimpleName();

	private static final String NATIVE_MESSAGE_TYPE_DEFAULT_VALUES = "default_values";
	private static final String NATIVE_MESSAGE_TYPE_CUSTOM_EVENT = "custom_event";
    private static final String NATIVE_MESSAGE_TYPE_SET_OPTIONS = "set_options";

    /**
     * Maps each message type to its interested handlers in registration order; a handler
     * registered twice appears twice and receives each message twice.
     */
    private Map<String,List<UnityMessageHandler>> messageHandlers;
	private List<String> msgTypeList;

    public static UnityCommunicator getInstance() {
        if (currentInstance == null) {
            currentInstance = new UnityCommunicator();
        }

        return currentInstance;
    }

    public static void handleNativeRequest(String rawRequest) {
        UnityCommunicator.getInstance().proccessUnityRequest(rawRequest);
    }

    /**
     * getInstance runs first so the built-in handlers exist before the SDK starts. NxSignal is
     * then started with launch auto-tracking and console logging on, and finally the same resume
     * handling the lifecycle callback uses is run for the main activity.
     */
    public static void initSDK(Activity mainActivity, String apiKey, String env) {
        UnityCommunicator.getInstance();

        NxSignalOptions options = new NxSignalOptions();
        options.setEnvironment(env);
        options.setAutoTrackLaunchEvents(true);
        options.setOutputLoggingToConsole(true);
        NxSignal.start(mainActivity, apiKey, options);

        NxActivityManager.getInstance().onResumeUpdate(mainActivity);
    }

    public static void sendMessageToUnity(JSONObject message){
        // Unity delivers the JSON string to the nativeCallBack method of the NativeSystemObject
        // game object.
        UnityPlayer.UnitySendMessage("NativeSystemObject", "nativeCallBack", message.toString());
    }

    private UnityCommunicator() {
        NxLogger.verbose(TAG, "%s woke up.", this.getClass().getCanonicalName());
        this.messageHandlers = new HashMap<String,List<UnityMessageHandler>>();

		// Register this class with all the message types
        this.msgTypeList = new ArrayList<String>();
		this.msgTypeList.add(NATIVE_MESSAGE_TYPE_DEFAULT_VALUES);
		this.msgTypeList.add(NATIVE_MESSAGE_TYPE_CUSTOM_EVENT);
		this.msgTypeList.add(NATIVE_MESSAGE_TYPE_SET_OPTIONS);
        this.msgTypeList.add(MSG_SEND_NEXON_DEVICE_ID_REQUEST);

		registerMessageHandler(this);
    }

    /**
     * Appends the handler to the list of each type it reports, creating the list the first time a
     * type is seen; no duplicate check is made.
     */
    public void registerMessageHandler(UnityMessageHandler msgHandler) {
        List<String> messageList = msgHandler.getMessageTypeList();
		for (String messageType : messageList) {
			List<UnityMessageHandler> handlerList = messageHandlers.get(messageType);
			if (handlerList == null) {
				handlerList = new ArrayList<UnityMessageHandler>();
				this.messageHandlers.put(messageType, handlerList);
			}
			handlerList.add(msgHandler);
		}
    }

    public void proccessUnityRequest(String rawMessage) {
        try {
            // A missing or non-string message_type, or a missing or non-object payload, throws
            // JSONException, which is logged at info level and drops the whole message.
            JSONObject requestObj = new JSONObject(rawMessage);
            String msgType = requestObj.getString(KEY_MSG_TYPE);
            Map<String,Object> payload = NxUtils.convertJSONObjectToMap(requestObj.getJSONObject(KEY_PAYLOAD));

            // The lookup uses the exact type string, so a type that no handler registered only
            // produces the warning below.
            List<UnityMessageHandler> handlers = this.messageHandlers.get(msgType);
            if (handlers != null) {
                for (UnityMessageHandler handler : handlers) {
                    handler.receiveMessageFromUnity(msgType, payload);
                }
            } else {
                NxLogger.warn(TAG, "Message from Native with no handler registered for msgType:" + msgType);
            }

        } catch (JSONException ex) {
            Log.i(UnityCommunicator.class.getName(), ex.toString());
        }
    }

	// -------------------------------------------------------------------------
	// UnityMessageHandler overrides
	// -------------------------------------------------------------------------
	@Override
	public void receiveMessageFromUnity(String msgType, Map<String, Object> payload) {
		if (msgType.equalsIgnoreCase(NATIVE_MESSAGE_TYPE_CUSTOM_EVENT)) {
			// The cast requires the payload's fields entry to still be a JSONObject after the
			// outer conversion to a map.
			Map<String,Object> fields = NxUtils.convertJSONObjectToMap((JSONObject)payload.get("fields"));
			NxSignal.reportCustomEvent((String)payload.get("event_type"), fields, null);

		} else if (msgType.equalsIgnoreCase(NATIVE_MESSAGE_TYPE_DEFAULT_VALUES)) {
			NxSignal.setGlobalDefaultValues(payload);

        } else if (msgType.equalsIgnoreCase(NATIVE_MESSAGE_TYPE_SET_OPTIONS)) {
            String logLevel = (String)payload.get("log_level");
            // A message without "logging_enabled" is logged and dropped, like one missing a key.
            Boolean flag = (Boolean)payload.get("logging_enabled");
            if (flag == null) {
                NxLogger.warn(TAG, "set_options message without logging_enabled dropped");
                return;
            }
            // A fresh options object carries only console logging and log level; every other
            // setting keeps the value a new NxSignalOptions starts with.
            NxSignalOptions options = new NxSignalOptions();
            options.setOutputLoggingToConsole(flag);
            options.setLogLevel(logLevel);
            NxSignal.setOptions(options);

        } else if (msgType.equalsIgnoreCase(MSG_SEND_NEXON_DEVICE_ID_REQUEST)) {
            // Replies with the response type and a payload holding the generated UUID under
            // NEXON_DEVICE_ID; if building the JSON fails, the error is logged and nothing is
            // sent.
            String nexonDeviceId = NxSDKGeneratedValues.getInstance().getUUID();
            JSONObject message = new JSONObject();
            JSONObject deviceIdPayload = new JSONObject();
            try {
                deviceIdPayload.put(NEXON_DEVICE_ID, nexonDeviceId);
                message.put(KEY_MSG_TYPE, MSG_SEND_NEXON_DEVICE_ID_RESPONSE);
                message.put(KEY_PAYLOAD, deviceIdPayload);

                UnityCommunicator.sendMessageToUnity(message);
            } catch (JSONException e) {
                NxLogger.error(TAG, e.getMessage());
            }
		}
	}

	@Override
	public List<String> getMessageTypeList() {
		// Returns the list field built in the constructor itself, so changes to it affect later
		// registrations of this instance.
		return msgTypeList;
	}

}
