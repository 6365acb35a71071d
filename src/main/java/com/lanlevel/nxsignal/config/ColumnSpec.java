/*
 * Parses one column from a JSON object and records a message for each missing name, short name or
 * type instead of throwing, so callers check isValid and read getErrors. A type outside the four
 * supported ones still gives a valid spec. isSupportedColumnSpec tells the two cases apart, and
 * validateValue checks a value's Java class against the type.
 */
package com.lanlevel.nxsignal.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * One column of the configuration: its name, the short name it is delivered under, its type
 * ("string", "integer", "number" or "boolean") and whether events must carry it.
 */
public class ColumnSpec {

    private static final List<String> SUPPORTED_TYPES = Arrays.asList("string", "integer", "number", "boolean");

    private final String columnName;
    private final String shortname;
    private final String type;
    private final boolean required;
    private final List<String> errors = new ArrayList<String>();

    public ColumnSpec(JSONObject json) {
        // optString with a default turns a missing key into an empty string, which the checks
        // below treat as absent.
        columnName = json.optString("name", "");
        shortname = json.optString("short_name", "");
        type = json.optString("type", "");
        required = json.optBoolean("required", false);
        if (columnName.isEmpty()) {
            errors.add("Column spec without a name");
        }
        if (shortname.isEmpty()) {
            // The message uses the column name, which may itself be empty.
            errors.add("Column " + columnName + " has no short_name");
        }
        if (type.isEmpty()) {
            errors.add("Column " + columnName + " has no type");
        }
    }

    public boolean isSupportedColumnSpec() {
        return SUPPORTED_TYPES.contains(type);
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getShortname() {
        return shortname;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * A value of an unsupported type can't be checked, and passes.
     */
    public boolean validateValue(Object value) {
        switch (type) {
            case "string":
                return value instanceof String;
            case "integer":
                // Both Integer and Long count, since org.json parses small whole numbers as
                // Integer and larger ones as Long. A Double such as 3.0 fails.
                return value instanceof Integer || value instanceof Long;
            case "number":
                // Any Number passes, so a whole-number value also satisfies "number".
                return value instanceof Number;
            case "boolean":
                return value instanceof Boolean;
            default:
                return true;
        }
    }
}
