/*
 * Builds Gson instances from one shared builder configured at class load and uses them to convert
 * objects to and from JSON. fromJson and fromJsonList pick the target type through getType and
 * getListType, which recognise InlineResponse200 by name and fall back to untyped Object for every
 * other class.
 */
package com.raltalin.gotracker.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.raltalin.gotracker.api.model.InlineResponse200;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class JsonUtil {

    public static GsonBuilder gsonBuilder;

    static {
        // Output is indented across lines. The pattern governs how dates are written, since the
        // adapter registered below handles only reading.
        gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // Date
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return deserializeDate(json, typeOfT, context);
            }

            public Date deserializeDate(JsonElement element, Type typeOfT, JsonDeserializationContext context) {
                // Expects a numeric epoch-millisecond value, so 0 gives the epoch start; a
                // non-primitive element or non-numeric text makes parsing throw.
                return new Date(element.getAsJsonPrimitive().getAsLong());
            }
        });

    }

    public static Gson getGson() {
        // A new Gson is built on each call, so changes to the public builder reach later calls.
        return gsonBuilder.create();
    }

    public static String toJson(Object json) {
        return getGson().toJson(json);
    }

    public static <T> T fromJson(String json, Class clazz) {
        return getGson().fromJson(json, getType(clazz));
    }

    public static <T> T fromJsonList(String json, Class clazz) {
        return getGson().fromJson(json, getListType(clazz));
    }

    public static Type getListType(Class clazz) {
        Type valueType = null;
        // Matching is by simple name, ignoring case. For any other class Gson yields generic maps,
        // lists, strings and doubles, and the result is cast to the caller's T.
        if ("InlineResponse200".equalsIgnoreCase(clazz.getSimpleName())) {
            valueType = new TypeToken<List<InlineResponse200>>() {
            }.getType();
        } else {
            valueType = new TypeToken<List<Object>>() {
            }.getType();
        }
        return valueType;
    }

    public static Type getType(Class clazz) {
        Type valueType = null;
        if ("InlineResponse200".equalsIgnoreCase(clazz.getSimpleName())) {
            valueType = new TypeToken<InlineResponse200>() {
            }.getType();
        } else {
            valueType = new TypeToken<Object>() {
            }.getType();
        }
        return valueType;
    }

}
