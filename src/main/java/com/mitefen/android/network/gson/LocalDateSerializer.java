/*
 * A Gson type adapter that turns JSON date strings into Joda LocalDate values and back, so it can
 * be registered for both reading and writing.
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

import org.joda.time.LocalDate;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Reads and writes ISO dates (2024-03-09). A date-time text is read too, keeping the date as
 * written, e.g. 2024-03-09T23:30:00.000-05:00 gives 2024-03-09.
 */
public class LocalDateSerializer implements JsonDeserializer<LocalDate>, JsonSerializer<LocalDate> {

    @Override
    public LocalDate deserialize(final JsonElement json, final Type typeOfT,
                                 final JsonDeserializationContext context)
            throws JsonParseException {
        // A JSON null or an empty string both read as no date (null) rather than as a parse
        // failure.
        if (json.isJsonNull()) {
            return null;
        }

        final String dateString = json.getAsString();
        if (dateString == null || dateString.isEmpty()) {
            return null;
        }

        // Joda throws IllegalArgumentException for text that is neither a date nor a date-time,
        // and that exception passes out of this method unwrapped.
        return ISODateTimeFormat.dateTimeParser().parseLocalDate(dateString);
    }

    @Override
    public JsonElement serialize(final LocalDate date, final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        // Writes only the date part, as yyyy-MM-dd with no time or zone.
        return new JsonPrimitive(ISODateTimeFormat.date().print(date));
    }
}
