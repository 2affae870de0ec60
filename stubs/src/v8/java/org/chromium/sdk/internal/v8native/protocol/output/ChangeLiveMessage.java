// Stand-in for the modified ChromeDevTools protocol's ChangeLiveMessage: the V8 "changelive" request setting a script's new source.
package org.chromium.sdk.internal.v8native.protocol.output;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.chromium.sdk.internal.v8native.protocol.input.ChangeLiveBody;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeLiveMessage extends V8Request<ChangeLiveBody> {
  public ChangeLiveMessage(int scriptId, @NotNull CharSequence newSource, boolean previewOnly) {
    super("changelive");
    myArguments.addProperty("script_id", scriptId);
    myArguments.addProperty("new_source", newSource.toString());
    myArguments.addProperty("preview_only", previewOnly);
  }

  @Override
  public ChangeLiveBody readResult(@Nullable JsonElement body) {
    return new ChangeLiveBody(body == null || !body.isJsonObject() ? new JsonObject() : body.getAsJsonObject());
  }
}
