// Stand-in for the modified ChromeDevTools protocol's ChangeLiveBody: the body of a changelive response.
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.v8.liveEditProtocol.LiveEditResult;

public class ChangeLiveBody extends ProtocolObject {
  public ChangeLiveBody(@NotNull JsonObject object) {
    super(object);
  }

  /** The "result" member, null if absent. */
  @Nullable
  public LiveEditResult getResultDescription() {
    JsonObject result = getObject("result");
    return result == null ? null : ourGson.fromJson(result, LiveEditResult.class);
  }

  public boolean stepin_recommended() {
    return getBoolean("stepin_recommended");
  }
}
