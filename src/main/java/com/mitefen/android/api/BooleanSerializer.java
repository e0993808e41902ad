/*
 * Writes Boolean values as JSON strings ("true" or "false") instead of JSON booleans. Gson calls
 * only the Object overload, which casts to Boolean, so registering this for any other type throws
 * ClassCastException. The boolean overload overrides nothing, so Gson never calls it.
 */
package com.mitefen.android.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serializes booleans as their string form ("true" / "false").
 */
public class BooleanSerializer implements JsonSerializer<Object> {
  public JsonElement serialize(boolean src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive("" + src);
  }

  @Override
  public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
    Boolean boolSrc = (Boolean) src;
    return new JsonPrimitive("" + boolSrc);
  }
}
