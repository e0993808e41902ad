/*
 * Gson adapter that converts Joda DateTime values to and from ISO 8601 date-time strings with
 * milliseconds, expressed in UTC. Reading maps JSON null and an empty string to null. Writing
 * converts any value to UTC before formatting.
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

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateTimeSerializer implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

    @Override
    public DateTime deserialize(final JsonElement json, final Type typeOfT,
                                 final JsonDeserializationContext context)
            throws JsonParseException {
        if (json.isJsonNull()) {
            return null;
        }

        final String dateString = json.getAsString();
        // A blank date field yields null instead of a parse exception.
        if (dateString == null || dateString.isEmpty()) {
            return null;
        }

        // The dateTime() format expects a date, a time with milliseconds and a zone offset. A
        // mismatching string throws IllegalArgumentException, which the request's response parser
        // turns into a ParseError. withZone puts the result in UTC whatever offset the string
        // carried.
        final DateTimeFormatter dateFormatter = ISODateTimeFormat.dateTime()
                                                    .withZone(DateTimeZone.UTC);

        return dateFormatter.parseDateTime(json.getAsString());
    }

    @Override
    public JsonElement serialize(final DateTime date, final Type typeOfSrc,
                                  final JsonSerializationContext context) {
        // Output is always in UTC, so the same instant prints the same way whatever zone the value
        // was built in.
        final DateTimeFormatter dateFormatter = ISODateTimeFormat.dateTime()
                                                    .withZone(DateTimeZone.UTC);

        return new JsonPrimitive(dateFormatter.print(date));
    }
}
