/*
 * Gson factory that reads and writes a class hierarchy by tagging each JSON object with a string
 * label naming its concrete subtype. Callers build it with of and then chain registerSubtype,
 * which fills two mirrored maps between labels and classes. Gson calls create for each requested
 * type, and only the exact base class gets an adapter. That adapter reads the label to pick the
 * subtype's delegate adapter, and on write places the label ahead of the subtype's own fields.
 * Registration must finish before the Gson instance first builds the base-type adapter, since
 * create copies the maps into its own delegate tables.
 */
package com.mitefen.android.network.gson;

import com.mitefen.android.util.logging.ServerLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * TypeAdapterFactory to convert between Gson objects that expect inheritance and polymorphism
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    /**
     * Only requests whose raw type is exactly this class are handled; a subclass requested
     * directly gets Gson's normal adapter.
     */
    public final Class<?> baseType;

    /**
     * Name of the JSON property that holds the label; no serialized subtype may have a field of
     * the same name.
     */
    public final String typeFieldName;

    /**
     * Insertion-ordered and kept in step with subtypeToLabel, so each label maps to one class and
     * back.
     */
    public final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();

    public final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    public RuntimeTypeAdapterFactory(final Class<?> baseType, final String typeFieldName) {
        // Both arguments are checked here, so a bad setup fails at construction rather than at the
        // first parse.
        if (typeFieldName == null || baseType == null) {
            throw new NullPointerException();
        }
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    /**
     * Creates a new runtime type adapter for {@code baseType} using {@code typeFieldName} as
     * the type field name. Type field names are case sensitive.
     */
    public static <T> RuntimeTypeAdapterFactory<T> of(final Class<T> baseType,
                                                       final String typeFieldName) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName);
    }

    /**
     * Registers {@code type} identified by {@code label}. Labels are case sensitive.
     */
    public RuntimeTypeAdapterFactory<T> registerSubtype(final Class<? extends T> type,
                                                         final String label) {
        if (type == null || label == null) {
            throw new NullPointerException();
        }
        // Rejects a repeat on either side, such as a second class under a label already used,
        // which keeps the two maps exact inverses.
        if (subtypeToLabel.containsKey(type) || labelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        labelToSubtype.put(label,type);
        subtypeToLabel.put(type, label);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <R> TypeAdapter<R> create(final Gson gson, final TypeToken<R> type) {
        // Returning null tells Gson this factory does not handle the type, so Gson tries the next
        // factory.
        if (type.getRawType() != baseType) {
            return null;
        }

        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            // getDelegateAdapter skips this factory, so each subtype gets the adapter Gson would
            // otherwise use, instead of recursing back here.
            final TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        // nullSafe makes JSON null read as null and a null value write as null, so read and write
        // never receive null.
        return (TypeAdapter<R>) new TypeAdapter<R>() {

            @Override
            public R read(final JsonReader in) throws IOException {
                // The whole value is parsed into a tree first because the label may sit anywhere
                // in the object and must be known before a delegate is chosen. A non-object value
                // throws IllegalStateException on the next line.
                final JsonElement jsonElement = Streams.parse(in);
                final JsonElement typeFieldJsonElement = jsonElement.getAsJsonObject().get(typeFieldName);
                String label = null;
                try {
                    // A missing type field leaves typeFieldJsonElement null and raises
                    // NullPointerException, while an object or JSON null value raises
                    // UnsupportedOperationException. Both are logged and leave label null.
                    label = typeFieldJsonElement.getAsString();
                } catch (final UnsupportedOperationException ex) {
                    final String message = "Type field was not of the String type for deserializing polymorphic response.";
                    ServerLog.error("JsonDeserialization", message);
                } catch (final NullPointerException ex) {
                    final String message = "Type field was null for deserializing polymorphic response.";
                    ServerLog.error("JsonDeserialization", message);
                }

                @SuppressWarnings("unchecked") // registration requires that subtype extends T
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                // A null or unregistered label falls back to the base class's own adapter, so the
                // object is parsed as the base type.
                if (delegate == null) {
                    delegate = (TypeAdapter<R>) gson.getDelegateAdapter(RuntimeTypeAdapterFactory.this, TypeToken.get(baseType));
                }

                // fromJsonTree reuses the tree already parsed, so the stream is not read twice.
                return delegate.fromJsonTree(jsonElement);
            }

            @Override
            public void write(final JsonWriter out, final R value) throws IOException {
                // Lookup uses the exact runtime class, so an instance of an unregistered subclass
                // gets no label and is written by the base-type delegate.
                final Class<?> srcType = value.getClass();
                final String label = subtypeToLabel.get(srcType);
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    delegate = (TypeAdapter<R>) gson.getDelegateAdapter(RuntimeTypeAdapterFactory.this, TypeToken.get(baseType));
                }
                final JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
                // This adapter adds the label itself, so a subtype field of the same name would
                // produce a duplicate key; the write is refused instead.
                if (jsonObject.has(typeFieldName)) {
                    final String message = "Unable to serialize object into json because it already defines a field with the same name as the type field specified. Object class name = "
                            + srcType.getName() + " typeFieldName = " + typeFieldName;
                    ServerLog.error("JsonDeserialization", message);
                    throw new JsonParseException("Cannot serialize " + srcType.getName()
                            + " because it already defines a field named " + typeFieldName);
                }
                // Copying into a new object puts the type field first, for example
                // {"kind":"circle","radius":1}.
                final JsonObject clone = new JsonObject();
                if (label != null) {
                    clone.add(typeFieldName, new JsonPrimitive(label));
                }
                for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
                    clone.add(e.getKey(), e.getValue());
                }
                Streams.write(clone, out);
            }
        }.nullSafe();
    }
}
