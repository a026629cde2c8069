package com.esri.gw.util.json;

/** The web app's JSON object, over org.json. */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
    }

    public JSONObject(String source) {
        super(source);
    }
}
