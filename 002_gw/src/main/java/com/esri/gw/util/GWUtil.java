package com.esri.gw.util;

import com.esri.gw.util.json.JSONObject;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

public class GWUtil {

    /** The request's parameter of the name in any case; null when there is none. */
    public static String getParamIgnoreCase(String name, HttpServletRequest request) {
        for (String each : Collections.list(request.getParameterNames())) {
            if (each.equalsIgnoreCase(name)) {
                return request.getParameter(each);
            }
        }
        return null;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** {"success": success}, with the message when there is one. */
    public static JSONObject successJson(boolean success, String message) {
        JSONObject json = new JSONObject();
        json.put("success", success);
        if (message != null) {
            json.put("message", message);
        }
        return json;
    }
}
