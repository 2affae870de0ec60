package org.jetbrains.v8.protocol;

import com.google.gson.JsonElement;
import org.chromium.sdk.internal.v8native.protocol.output.V8Request;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Debugger-support command "getFrames": frames from (inclusive) to (exclusive; unset = to the bottom of the stack).
 */
public final class GetFrames extends V8Request<GetFramesResult> {
  public GetFrames() {
    super("getFrames");
  }

  /**
   * Chainable. An argument that is never set is left out of the request.
   */
  @NotNull
  public GetFrames from(int from) {
    myArguments.addProperty("from", from);
    return this;
  }

  @NotNull
  public GetFrames to(int to) {
    myArguments.addProperty("to", to);
    return this;
  }

  @Override
  public GetFramesResult readResult(@Nullable JsonElement body) {
    // With Gson, a null body maps to a null result.
    return ourGson.fromJson(body, GetFramesResult.class);
  }
}
