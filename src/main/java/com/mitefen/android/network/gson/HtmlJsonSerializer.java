/*
 * Gson adapter that carries HtmlEscapedString values as plain JSON strings. Reading wraps the raw
 * string and writing emits the wrapper's toString. JSON null gets no special case here.
 */
package com.mitefen.android.network.gson;

import com.mitefen.android.util.HtmlEscapedString;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class HtmlJsonSerializer implements JsonDeserializer<HtmlEscapedString>,
                                            JsonSerializer<HtmlEscapedString> {

    @Override
    public HtmlEscapedString deserialize(final JsonElement json, final Type typeOfT,
                                          final JsonDeserializationContext context)
            throws JsonParseException {
        // A JSON object here makes getAsString throw, which ends the whole parse.
        return new HtmlEscapedString(json.getAsString());
    }

    @Override
    public JsonElement serialize(final HtmlEscapedString src, final Type typeOfSrc,
                                  final JsonSerializationContext context) {
        // The JSON value is exactly what toString returns, so toString must yield the form the
        // server expects.
        return new JsonPrimitive(src.toString());
    }
}
