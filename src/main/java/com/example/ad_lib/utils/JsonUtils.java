package com.example.ad_lib.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;

@SuppressWarnings("ALL")
public class JsonUtils {


    /**
     * Method to get a thread safe GSON instance. Always use this method to get an instance rather
     * than calling the constructor.
     */
    public synchronized static Gson gson() {


        // Lazy creation under the class lock; without synchronized, two threads could each build
        // an instance.
        if (GSON == null) GSON = new GsonBuilder().create();

        return GSON;

    }

    public static String toJson(Object object) {
        return gson().toJson(object);
    }


    public static <T> T fromJson(String jsonString, Class<T> clazz) {

        // Malformed JSON is logged and returns null, so callers must null-check the result.
        try {


            return gson().fromJson(jsonString, clazz);
        } catch (JsonSyntaxException e) {

            e.printStackTrace();
            return null;

        }
    }

    public static <T> T fromJson(String jsonString, TypeToken<T> typeToken) {
        try {

            return gson().fromJson(jsonString, typeToken.getType());

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * The reader is left open for the caller to close; I/O failures are not caught here.
     */
    public static <T> T fromJson(Reader jsonReader, TypeToken<T> typeToken) {
        try {
            return gson().fromJson(jsonReader, typeToken.getType());

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;

        }
    }

    public static <T> T fromJson(Reader jsonReader, Class<T> clazz) {
        try {
            return gson().fromJson(jsonReader, clazz);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Read only through gson(), which holds the class lock during creation.
     */
    private static Gson GSON;
}
