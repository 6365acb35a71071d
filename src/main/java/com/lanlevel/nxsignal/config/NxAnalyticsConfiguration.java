/*
 * Builds the analytics configuration from one JSON object and then checks event data against it.
 * The constructor reads the client settings, then the adapter list, then the event specs, in that
 * order. populateEventSpecs fills columnSpecMap, which every event shares, and stores one
 * EventSpec per event name holding its column list. validateEventData and getPriorityForEvent
 * later look events up by type. Every problem met while parsing is collected in configErrors,
 * which isValid reads.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NxAnalyticsConfiguration {
    


    private final static String TAG = "NxAnalyticsConfiguration";

    /**
     * Returns one message per collision found: the column name or the short name is already in
     * its map, which holds every spec accepted so far (columnSpecMap serves as the column name
     * map).
     */
    private static List<String> checkCollisions(Map<String, ColumnSpec> shortNameCollisionMap, Map<String, ColumnSpec> colNameCollisionMap, ColumnSpec colSpec, String parent) {
        List<String> result = new ArrayList<String>();
        if(colNameCollisionMap.containsKey(colSpec.getColumnName())){
            result.add("Config collision in " + parent +" for column name " + colSpec.getColumnName());
        }

        if(shortNameCollisionMap.containsKey(colSpec.getShortname())){
            result.add("Config collision in " + parent +" for short name " + colSpec.getShortname()); 
        }
        return result;
    }

    private final static String SOURCE_DEVELOPER = "developer";
    private final static String SOURCE_SDK = "sdk";

    private NxClientAnalyticsConfig clientConfig;
    /**
     * Null when the constructor stopped before "adapters" was read; otherwise a map keyed by
     * adapter identifier.
     */
    private Map<String, NxAdapterConfiguration> adapters;

    /**
     * Keyed by column name, it holds every accepted spec from both the shared and the per-event
     * parameters, so validateEventData and NxEvent.toEventJSON read one map for all events.
     */
    private Map<String, ColumnSpec> columnSpecMap;
    /**
     * Collects parse messages, collisions and invalid specs; isValid needs it empty.
     */
    private List<String> configErrors;

    /**
     * Holds one EventSpec per key of the "events" object. Events after one that threw are absent
     * too, because the exception ends the loop.
     */
    private Map<String, EventSpec> eventsByName;
         
    /**
     * A JSONException here stops parsing early and is logged and kept in configErrors, so later
     * fields can stay null; for example, clientConfig stays null when "analytics_configuration"
     * is missing.
     */
    NxAnalyticsConfiguration(JSONObject jsonConfig){
        columnSpecMap = new HashMap<String, ColumnSpec>();
        configErrors = new ArrayList<String>();
        eventsByName = new HashMap<String, EventSpec>();
        try {
            
            JSONObject clientJson = jsonConfig.getJSONObject("analytics_configuration");
            clientConfig = new NxClientAnalyticsConfig(clientJson);
            
            // Adapters are parsed only after the client config succeeded; a missing "adapters"
            // array jumps to the catch and skips the event specs as well.
            JSONArray adapterConfigurationsJson = jsonConfig.getJSONArray("adapters");
            parseAdapterConfigurations(adapterConfigurationsJson);

            // populateEventSpecs catches its own JSONException, so a failure there is recorded
            // without reaching this catch.
            populateEventSpecs(jsonConfig);
        } catch (JSONException ex) {
            Logger.getLogger(NxAnalyticsConfiguration.class.getName()).log(Level.SEVERE, null, ex);
            configErrors.add(ex.getMessage());
        }
    }
    

    public NxClientAnalyticsConfig getAnalyticsConfig(){
        return clientConfig;
    }

    private void populateEventSpecs(JSONObject jsonConfig){
        // Column names from parameters_for_all_events, in config order; each event's list starts
        // with a copy of them.
        List<String> paramForAllList = new ArrayList<String>();
                // Short names accepted so far; together with columnSpecMap it makes both the name
                // and the short name unique across the whole configuration.
                Map<String, ColumnSpec> shortNameCollisionMap = new HashMap<String, ColumnSpec>();
        try {
            JSONArray paramsForAllEvents = jsonConfig.getJSONArray("parameters_for_all_events");
        
        
            for (int i = 0; i < paramsForAllEvents.length(); i++) {
                JSONObject rawColumnSpec = paramsForAllEvents.getJSONObject(i);
                ColumnSpec colSpec = new ColumnSpec(rawColumnSpec);
                // Unsupported shared specs are dropped without an error; event parameters below
                // skip this check.
                if(colSpec.isSupportedColumnSpec()) {
                    if(colSpec.isValid()){
                         //Check if the column name or the short name is repeated.
                        List<String> errors = checkCollisions(shortNameCollisionMap, columnSpecMap, colSpec, "parameters_for_all_events");
                        if(!errors.isEmpty()){
                            configErrors.addAll(errors);
                        } else {
                            shortNameCollisionMap.put(colSpec.getShortname(), colSpec);
                            columnSpecMap.put(colSpec.getColumnName(), colSpec);
                            paramForAllList.add(colSpec.getColumnName());   
                        }
                    } else {
                        configErrors.add("Invalid Column Spec: " + rawColumnSpec.toString() + " in parameters_for_all_events");
                        configErrors.addAll(colSpec.getErrors());
                    }
                }
            }

            JSONObject eventMap = jsonConfig.getJSONObject("events");
            // When two events declare the same column, the event iterated first keeps it and the
            // later one gets a collision error instead.
            Iterator<String> keyIterator = eventMap.keys();
            while(keyIterator.hasNext()){
                String key = keyIterator.next();
                JSONObject event = eventMap.getJSONObject(key);  
                JSONArray parameters = event.getJSONArray("parameters");
                List<String> eventColumnList = new ArrayList<String>();
                // Example: shared columns [a, b] and event parameters [c] give the list [a, b, c].
                eventColumnList.addAll(paramForAllList);
                for(int i=0;i<parameters.length(); i++){
                    JSONObject rawColumnSpec = parameters.getJSONObject(i);
                    ColumnSpec colSpec = new ColumnSpec(rawColumnSpec);
                    if(colSpec.isValid()){
                        List<String> errors = checkCollisions(shortNameCollisionMap, columnSpecMap, colSpec, "parameters_for_all_events");
                        if(!errors.isEmpty()){
                            configErrors.addAll(errors);
                        } else {
                            // Column specs are keyed by column name across all events, so a name
                            // or short name may appear only once in the whole configuration.
                            shortNameCollisionMap.put(colSpec.getShortname(), colSpec);
                            columnSpecMap.put(colSpec.getColumnName(), colSpec);
                            eventColumnList.add(colSpec.getColumnName());
                        }
                    } else {
                        configErrors.add("Invalid Column Spec: " + rawColumnSpec.toString() + " in parameters");
                        configErrors.addAll(colSpec.getErrors());
                    }
                }
                
                // A missing or non-integer "priority" throws here and ends the loop; events
                // already stored stay.
                EventSpec eventObj = new EventSpec(key, event.getInt("priority"), eventColumnList);
                eventsByName.put(key, eventObj);
            }
        } catch (JSONException ex) {
           // Unlike the constructor's catch, this one does not log; the message only goes into
           // configErrors.
           configErrors.add(ex.getMessage());
        }
    }

    

    /**
     * False when parsing stopped early, since the error is kept; clientConfig is then not read.
     */
    public boolean isValid(){
        return configErrors.isEmpty() && clientConfig.isValid();
    }

    /**
     * Checks one event's parameters against its EventSpec in two passes. First, each listed column
     * must be present if required, and must pass validateValue if present. Then every key in
     * eventParams, "event_type" included, must have an entry in columnSpecMap. Example: columns
     * [a, b] with a required and params {event_type: x, b: 1} fail because a is missing. It
     * returns false on the first failure or on an unknown type, and "event_type" must be present
     * or the toString call throws.
     */
    public boolean validateEventData(Map<String,Object> eventParams){
        String eventType = eventParams.get("event_type").toString();
        EventSpec eventObj = eventsByName.get(eventType);
        if(eventObj != null){
            //Check that all parameters are available and valid.
            List<String> eventColumns = eventObj.getEventColumnList();
            for (String columnName : eventColumns) {
                    // Never null here, because a name is added to an event list only after it is
                    // put in columnSpecMap.
                    ColumnSpec spec = columnSpecMap.get(columnName);
                Object eventValue = eventParams.get(columnName);
                if(eventValue == null){
                    // An absent column that is optional or unsupported is allowed.
                    if(spec.isSupportedColumnSpec() && spec.isRequired()){
                    NxLogger.error(TAG, "[validateEventData] Parameter %s is missing.", columnName);
                    return false;
                    }
                } else {    
                    if(!spec.validateValue(eventValue)){
                        NxLogger.error(TAG, "[validateEventData] Parameter %s failed validation.", columnName);
                        return false;
                    }
                }
            }
            
            //Check that no extra parameters are available.
            for (String columnName : eventParams.keySet()) {
                ColumnSpec spec = columnSpecMap.get(columnName);
                if(spec==null){
                    //Parameter doesnt exist, do not allow to proceed.
                    NxLogger.error(TAG, "[validateEventData] Extra parameter %s found.", columnName);
                    return false;
                }
            }
            return true;
        }else{
            NxLogger.error(TAG, "[validateEventData] Event %s not supported.", eventType);
        }
        return false;
    }

    private void parseAdapterConfigurations(JSONArray adapterConfigurationsJson) {
        
        // Rebuilt on each call; an empty array leaves an empty map.
        adapters = new HashMap<String, NxAdapterConfiguration>();
        if(adapterConfigurationsJson.length() == 0){
            return;
        }
        
        for (int adapterIndex = 0; adapterIndex < adapterConfigurationsJson.length(); adapterIndex++) { 
            try {
                JSONObject adapterRawJson = adapterConfigurationsJson.getJSONObject(adapterIndex);
                NxAdapterConfiguration adapterConfig = new NxAdapterConfiguration(adapterRawJson);
                // An adapter with the same identifier replaces an earlier one; an entry that
                // throws is logged and skipped, and the rest still load.
                adapters.put(adapterConfig.getAdapterIdentifier(), adapterConfig);        
                
            } catch (JSONException e) {
                NxLogger.error(TAG, "[parseAdapterConfigurations] " + e.getMessage());
            }
        }           
    }
     
    public Map<String, NxAdapterConfiguration> getAllAdapterConfigurations() {
        return adapters;
    }

    public NxAdapterConfiguration getAdapterConfig(String key){
        return adapters.get(key);
    }

    /**
     * The event type must be one of the configured events, since the spec looked up is
     * dereferenced directly.
     */
    public int getPriorityForEvent(String eventType){
        EventSpec eventObj = eventsByName.get(eventType);
        return eventObj.getPriority();
    } 

    /**
     * Returns the live list, so callers see later additions.
     */
    public List<String> getErrors(){
        return configErrors;
    }

    public NxClientAnalyticsConfig getClientConfig(){
        return clientConfig;
    }

    public Map<String, ColumnSpec> getColumnSpecMap(){
        return columnSpecMap;
    }
}
