/*
 * Converts objects to and from JSON through one Gson instance that is built once, with default
 * settings, when the class loads.
 */
package com.elrevan.googleplay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GooglePlayGsonUtils {
    private static Gson gson;

    static {
        gson = new GsonBuilder().create();
    }

    public static String toJson(Object object){
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonParseException {
        return gson.fromJson(json, classOfT);
    }

    /**
     * Takes a Type so that generic targets, such as a typed list, keep their element type.
     */
    public static <T> T fromJson(String json, Type typeOfT) throws JsonParseException {
        return gson.fromJson(json, typeOfT);
    }

}
