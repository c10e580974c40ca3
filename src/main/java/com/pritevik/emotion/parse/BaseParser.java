/*
 * Abstract base for parsers that turn a JSON string into a result object, holding an optional
 * Context and the response key names shared by subclasses.
 */
package com.pritevik.emotion.parse;

import android.content.Context;

import org.json.JSONObject;

public abstract class BaseParser {
    private static String logTag = "Parse";
    public Context context = null;
    public static String successKey = "success";
    public static String msgKey = "msg";
    public static final String retKey = "rt";
    public static final String timestampKey = "ts";

    public abstract Object parseJson(String json);
    
    public void setContext(Context context)
    {
        this.context = context;
    }
    
    /**
     * Reads successKey whatever key is passed; a missing or non-boolean value gives false, while a
     * missing msg is caught after ret is set and leaves the success value.
     */
    public static boolean isSuccess(JSONObject result, String key) {
        boolean ret = false;
        try {
            ret = result.getBoolean(successKey);
            result.getString(msgKey);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
        return ret;
    }
}
