// Stand-in for the modified ChromeDevTools protocol's RestartFrameMessage: the V8 "restartframe" request.
package org.chromium.sdk.internal.v8native.protocol.output;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.chromium.sdk.internal.v8native.protocol.input.RestartFrameBody;
import org.jetbrains.annotations.Nullable;

public class RestartFrameMessage extends V8Request<RestartFrameBody> {
  public RestartFrameMessage(int frame) {
    super("restartframe");
    myArguments.addProperty("frame", frame);
  }

  @Override
  public RestartFrameBody readResult(@Nullable JsonElement body) {
    return new RestartFrameBody(body == null || !body.isJsonObject() ? new JsonObject() : body.getAsJsonObject());
  }
}
