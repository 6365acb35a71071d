package com.lanlevel.nxsignal.event;

import com.lanlevel.nxsignal.config.ColumnSpec;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event is identified by a Event Type, a Priority and a set of parameters.
 * 
 * NxEvents are also associated with Extras, these are sets of custom Key Value parameters.
 * 
 */
public class NxEvent {

    private final static String TAG = "NxEvent";
    
    private static final String KEY_EVENT_TYPE = "event_type";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_PARAMTERS = "parameters";   
    

    private final String eventType;
    private final int priority;
    private final Map<String,Object> parameters;
    private final Map<String, Object> extras;
    
    /**
     *Creates an event with an event type, priority, parameters, and optional custom parameters(extras)
     * 
     */
    public NxEvent(String eventType, int priority, Map eventBody, Map<String, Object> extras){
        this.eventType = eventType;
        this.priority = priority;
        this.parameters = eventBody;
        this.extras = extras == null ? new HashMap<String, Object>() : extras;
        
    }

    /**
     * Creates a event directly from the JSON specification.
     * 
     * @throws JSONException if a required key is missing
     */
    public NxEvent(JSONObject spec) throws JSONException{
        this.eventType = spec.getString(KEY_EVENT_TYPE);
        this.priority = spec.getInt(KEY_PRIORITY);
        this.parameters = NxUtils.convertJSONObjectToMap(spec.getJSONObject(KEY_PARAMTERS));  
        this.extras = new HashMap<String, Object>();
    }
    
    public Map<String,Object> getParameters(){
        return parameters;
    }

    public String getEventType() {
        return eventType;
    }

    public int getPriority() {
        return priority;
    }
    
    public Map<String,Object> getExtras(){
        return extras;
    }
    
    
    /**
     * Extras are not included. Returns null if building the JSON fails.
     */
    public String toString(){
        String result = null;
        try {
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonParams = new JSONObject(parameters);
            jsonObj.put(KEY_PARAMTERS, jsonParams);
            jsonObj.put(KEY_EVENT_TYPE, this.eventType);
            jsonObj.put(KEY_PRIORITY, this.priority);
            result = jsonObj.toString();
        } catch (JSONException ex) {
            Logger.getLogger(NxEvent.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }


    /**
     * Returns a JSONObject that has short names as keys and event parameter values as values.
     * Parameters missing from the configuration's column spec map are skipped.
     * 
     * @return a JSONObject representation of the event parameters
     */
    public JSONObject toEventJSON(){
        Map<String, Object> shortNameParams = new HashMap<String, Object>();
            Map<String, ColumnSpec> columnSpecMap = 
                    NxConfigurationManager.getInstance()
                                .getAnalyticsConfiguration()
                                .getColumnSpecMap();

            for (String parameterName : parameters.keySet()) {
                ColumnSpec columnSpec = columnSpecMap.get(parameterName);
                if(columnSpec == null){
                    NxLogger.error(TAG, "[eventInternal] Parameter %s doesn't exist in column spec map of configuration.", parameterName);
                    continue;
                }
                // If two parameters share a short name, the last one iterated wins, and HashMap
                // order is unspecified.
                shortNameParams.put(columnSpec.getShortname(), parameters.get(parameterName));
            }

        return new JSONObject(shortNameParams);
    }
}
