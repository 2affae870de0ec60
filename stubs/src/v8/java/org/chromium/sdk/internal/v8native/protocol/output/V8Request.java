// Stand-in for the modified ChromeDevTools protocol's request base: a V8 command, its arguments as JSON, and how its typed result is read from the body.
package org.chromium.sdk.internal.v8native.protocol.output;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.Map;

public abstract class V8Request<T> {
  protected static final Gson ourGson = new Gson();

  private final String myCommand;
  /** The members of "arguments"; subclasses fill it or override writeArguments. */
  protected final JsonObject myArguments = new JsonObject();

  protected V8Request(@NotNull String command) {
    myCommand = command;
  }

  @NotNull
  public final String getCommand() {
    return myCommand;
  }

  /** Writes the members of the request's "arguments" object (the object itself is opened and closed by the caller). */
  public void writeArguments(@NotNull JsonWriter writer) throws IOException {
    for (Map.Entry<String, JsonElement> entry : myArguments.entrySet()) {
      writer.name(entry.getKey());
      ourGson.toJson(entry.getValue(), writer);
    }
  }

  /** Reads the typed result from the response body (absent body: null). Requests without a result answer null. */
  @Nullable
  public T readResult(@Nullable JsonElement body) {
    return null;
  }
}
