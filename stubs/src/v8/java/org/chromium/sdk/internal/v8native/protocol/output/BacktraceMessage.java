// Stand-in for the modified ChromeDevTools protocol's BacktraceMessage: the V8 "backtrace" request for frames from..to.
package org.chromium.sdk.internal.v8native.protocol.output;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.chromium.sdk.internal.v8native.protocol.input.BacktraceCommandBody;
import org.jetbrains.annotations.Nullable;

public class BacktraceMessage extends V8Request<BacktraceCommandBody> {
  /** toFrame is exclusive; -1 asks for every frame down to the bottom. */
  public BacktraceMessage(int fromFrame, int toFrame) {
    super("backtrace");
    myArguments.addProperty("fromFrame", fromFrame);
    if (toFrame != -1) {
      myArguments.addProperty("toFrame", toFrame);
    }
  }

  @Override
  public BacktraceCommandBody readResult(@Nullable JsonElement body) {
    return new BacktraceCommandBody(body == null || !body.isJsonObject() ? new JsonObject() : body.getAsJsonObject());
  }
}
