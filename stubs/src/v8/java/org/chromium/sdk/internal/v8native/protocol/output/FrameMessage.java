// Stand-in for the modified ChromeDevTools protocol's FrameMessage: the V8 "frame" request for the top frame.
package org.chromium.sdk.internal.v8native.protocol.output;

import com.google.gson.JsonElement;
import org.chromium.sdk.internal.v8native.protocol.input.FrameInfo;
import org.jetbrains.annotations.Nullable;

public class FrameMessage extends V8Request<FrameInfo> {
  public FrameMessage() {
    super("frame");
  }

  @Override
  public FrameInfo readResult(@Nullable JsonElement body) {
    return body == null || !body.isJsonObject() ? null : new FrameInfo(body.getAsJsonObject());
  }
}
