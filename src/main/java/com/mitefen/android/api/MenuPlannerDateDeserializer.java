/*
 * Turns a MenuPlannerDate into a JSON string and back, so the same yyyy-MM-dd text round-trips.
 * Reading passes the primitive's text to the string constructor, which splits it on "-" into year,
 * month and day; writing emits toString, which returns that stored text unchanged.
 */
package com.mitefen.android.api;

import com.mitefen.android.api.models.MenuPlannerDate;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * This class is a convenience tool for deserializing dates with gson.
 */
public class MenuPlannerDateDeserializer implements JsonDeserializer<MenuPlannerDate>,
    JsonSerializer<MenuPlannerDate> {
  @Override
  public MenuPlannerDate deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) throws JsonParseException {
    // getAsJsonPrimitive throws IllegalStateException for objects or arrays, and text without
    // three dash-separated integers fails during parsing.
    return new MenuPlannerDate(json.getAsJsonPrimitive().getAsString());
  }

  @Override
  public JsonElement serialize(MenuPlannerDate src, Type typeOfSrc,
      JsonSerializationContext context) {
    return new JsonPrimitive(src.toString());
  }
}
