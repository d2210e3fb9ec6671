/*
 * Lets Gson turn a JSON object into an Android Bundle. It walks the object's members and puts each
 * one under its key, with a Bundle type chosen from the JSON value; nested objects go through this
 * same method.
 */
package com.talnemex.utils.json;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reads a JSON object into a Bundle: strings, booleans, whole numbers as int or long, other
 * numbers as double, arrays as string lists, nested objects as Bundles.
 */
public class BundleDeserializer implements JsonDeserializer<Bundle> {

    @Override
    public Bundle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        final Bundle out = new Bundle();
        // An array, primitive or null at the top gives an empty Bundle, not an error.
        if (!json.isJsonObject()) return out;
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            final String key = entry.getKey();
            final JsonElement value = entry.getValue();
            if (value.isJsonObject()) {
                out.putBundle(key, deserialize(value, typeOfT, context));
            } else if (value.isJsonArray()) {
                final JsonArray array = value.getAsJsonArray();
                final ArrayList<String> list = new ArrayList<String>(array.size());
                // Items are read as strings, so [1, true] becomes "1" and "true"; a JSON null item
                // stays null.
                for (JsonElement item : array) list.add(item.isJsonNull() ? null : item.getAsString());
                out.putStringArrayList(key, list);
            } else if (value.isJsonPrimitive()) {
                final JsonPrimitive p = value.getAsJsonPrimitive();
                if (p.isBoolean()) {
                    out.putBoolean(key, p.getAsBoolean());
                } else if (p.isNumber()) {
                    final double d = p.getAsDouble();
                    // A value with a fraction stays a double; whole values become int while they
                    // fit and long otherwise. So 2.5 gives a double, 3.0 gives int 3, and
                    // 5000000000 gives a long.
                    if (d != Math.rint(d)) out.putDouble(key, d);
                    else if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) out.putInt(key, (int) d);
                    else out.putLong(key, p.getAsLong());
                } else {
                    // The remaining primitives are strings.
                    out.putString(key, p.getAsString());
                }
            }
        }
        return out;
    }
}
