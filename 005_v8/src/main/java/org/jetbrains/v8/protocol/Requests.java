/*
 * Factory methods for commands with no class of their own: suspend takes no arguments and has no
 * result, while getProperties sends an object id and the indexed flag and parses the body into
 * GetPropertiesResult.
 */
package org.jetbrains.v8.protocol;

import com.google.gson.JsonElement;
import org.chromium.sdk.internal.v8native.protocol.output.V8Request;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Requests {
  private Requests() {
  }

  @NotNull
  public static V8Request<Void> suspend() {
    return new V8Request<Void>("suspend") {
    };
  }

  /**
   * Debugger-support command "getProperties". With indexed false the index-named properties are left out (they come
   * from getIndexedProperties).
   */
  @NotNull
  public static V8Request<GetPropertiesResult> getProperties(final int id, final boolean indexed) {
    return new V8Request<GetPropertiesResult>("getProperties") {
      {
        myArguments.addProperty("id", id);
        myArguments.addProperty("indexed", indexed);
      }

      @Override
      public GetPropertiesResult readResult(@Nullable JsonElement body) {
        return ourGson.fromJson(body, GetPropertiesResult.class);
      }
    };
  }
}
