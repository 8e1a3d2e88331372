/*
 * Extends the org.json object with typed get(name, default) overloads that return the default
 * instead of throwing when a key is missing or its value can't be read as the asked type. Static
 * from helpers return an empty object on failure instead of throwing. Copies between a plain
 * object and this type go through a text round trip: the source is serialised with toString and
 * parsed again.
 */
package com.elrilio;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSON extends JSONObject {

    public JSON() {
        super();
    }

    /**
     * Builds a separate object by parsing jo's text, so later changes to jo do not show here.
     */
    public JSON(JSONObject jo) throws JSONException {
        this(jo.toString());
    }

    public static JSON from(JSONObject jo) {
        try {
            // An instance of this type is returned as is, not copied; anything else is re-parsed.
            return jo instanceof  JSON ? (JSON)jo :  new JSON(jo.toString());
        } catch (Exception e){
            return new JSON();
        }
    }

    public static JSON from(JSONArray jo) {
        try {
            // An empty array or a non-object first element throws and yields an empty object.
            return  new JSON(jo.getJSONObject(0));
        } catch (Exception e){
            return new JSON();
        }
    }

    public static JSON from(JSONArray jo,int index ) {
        try {
            return new JSON(jo.getJSONObject(index));
        } catch (Exception e){
            return new JSON();
        }
    }

    public JSON(JSONObject copyFrom, String[] names) throws JSONException {
        super(copyFrom, names);
    }

    public JSON(JSONTokener readFrom) throws JSONException {
        super(readFrom);
    }

    public JSON(Map copyFrom) {
        super(copyFrom);
    }

    public JSON(String json) throws JSONException {
        super(json);
    }

    public  String get(String name, String def) {
        try {
            return super.getString(name);
        } catch (Exception e) {
            return def;
        }
    }

    public JSONArray get(String name, JSONArray def) {
        try {
            return super.getJSONArray(name);
        } catch (Exception e) {
            return def;
        }
    }

    public JSON get(String name, JSON def) {
        try {
            // The nested object is re-parsed into a new instance on each call, so edits to the
            // result don't change this object.
            return new JSON(super.getJSONObject(name));
        } catch (Exception e) {
            return def;
        }
    }

    public boolean get(String name, boolean def) {
        try {
            return super.getBoolean(name);
        } catch (Exception e) {
            return def;
        }
    }

    public int get(String name, int def) {
        try {
            return super.getInt(name);
        } catch (Exception e) {
            return def;
        }
    }

    public double get(String name, double def) {
        try {
            return super.getDouble(name);
        } catch (Exception e) {
            return def;
        }
    }

    public float get(String name, float def) {
        try {
            return (float) super.getDouble(name);
        } catch (Exception e) {
            return def;
        }
    }
}
