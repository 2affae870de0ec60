// Stand-in for the modified ChromeDevTools protocol's RestartFrameBody: the body of a restartframe response.
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;

public class RestartFrameBody extends ProtocolObject {
  public RestartFrameBody(@NotNull JsonObject object) {
    super(object);
  }

  @NotNull
  public ResultDescription getResultDescription() {
    JsonObject result = getObject("result");
    return new ResultDescription(result == null ? new JsonObject() : result);
  }

  /** {"stack_update_needs_step_in":bool} */
  public static class ResultDescription extends ProtocolObject {
    public ResultDescription(@NotNull JsonObject object) {
      super(object);
    }

    public boolean stack_update_needs_step_in() {
      return getBoolean("stack_update_needs_step_in");
    }
  }
}
