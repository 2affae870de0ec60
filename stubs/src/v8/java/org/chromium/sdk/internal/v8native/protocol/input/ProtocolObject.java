// Stand-in for the generated reader base of the modified ChromeDevTools protocol classes: typed access to one V8 JSON object.
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ProtocolObject {
  protected static final Gson ourGson = new Gson();

  protected final JsonObject myObject;

  protected ProtocolObject(@NotNull JsonObject object) {
    myObject = object;
  }

  /** An absent or non-numeric member reads as -1. */
  protected final int getInt(@NotNull String name) {
    JsonElement element = myObject.get(name);
    return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber() ? element.getAsInt() : -1;
  }

  protected final boolean getBoolean(@NotNull String name) {
    JsonElement element = myObject.get(name);
    return element != null && element.isJsonPrimitive() && element.getAsBoolean();
  }

  @Nullable
  protected final String getString(@NotNull String name) {
    JsonElement element = myObject.get(name);
    return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
  }

  @Nullable
  protected final JsonObject getObject(@NotNull String name) {
    JsonElement element = myObject.get(name);
    return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
  }

  /** The objects of an array member; an absent member gives an empty list. */
  @NotNull
  protected final List<JsonObject> getObjects(@NotNull String name) {
    JsonElement element = myObject.get(name);
    if (element == null || !element.isJsonArray()) {
      return Collections.emptyList();
    }
    List<JsonObject> result = new ArrayList<JsonObject>();
    for (JsonElement item : element.getAsJsonArray()) {
      result.add(item.getAsJsonObject());
    }
    return result;
  }

  /** An array member read with Gson into plain objects; an absent member gives an empty list. */
  @NotNull
  protected final <T> List<T> getList(@NotNull String name, @NotNull Type listType) {
    JsonElement element = myObject.get(name);
    if (element == null || !element.isJsonArray()) {
      return Collections.emptyList();
    }
    return ourGson.fromJson(element, listType);
  }
}
