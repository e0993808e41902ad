/*
 * Gson adapter that reads and writes AtomicBoolean fields as plain JSON booleans and maps null to
 * false in both directions. The request builder's Gson registers it next to the other custom
 * adapters.
 */
package com.mitefen.android.network.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

public class AtomicBooleanJsonSerializer implements JsonDeserializer<AtomicBoolean>,
                                                    JsonSerializer<AtomicBoolean> {

    @Override
    public AtomicBoolean deserialize(final JsonElement json, final Type typeOfT,
                                      final JsonDeserializationContext context)
            throws JsonParseException {
        // JSON null becomes a false flag rather than a null field, so callers can call get()
        // without a null check.
        if (json.isJsonNull()) {
            return new AtomicBoolean(false);
        }

        // A string primitive is read through Boolean.parseBoolean, so "true" gives true and any
        // other text gives false.
        return new AtomicBoolean(json.getAsBoolean());
    }

    @Override
    public JsonElement serialize(final AtomicBoolean atomicBoolean, final Type typeOfSrc,
                                  final JsonSerializationContext context) {
        AtomicBoolean inputAtomicBoolean = atomicBoolean;
        // A null field is written as false instead of JSON null, matching the read side.
        if (inputAtomicBoolean == null) {
            inputAtomicBoolean = new AtomicBoolean(false);
        }

        return new JsonPrimitive(inputAtomicBoolean.get());
    }
}
