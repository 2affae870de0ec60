// Stand-in for the modified ChromeDevTools protocol's VersionMessage: the V8 "version" request; its result is the V8Version text.
package org.chromium.sdk.internal.v8native.protocol.output;

import com.google.gson.JsonElement;
import org.jetbrains.annotations.Nullable;

public class VersionMessage extends V8Request<String> {
  public VersionMessage() {
    super("version");
  }

  @Override
  public String readResult(@Nullable JsonElement body) {
    JsonElement version = body == null || !body.isJsonObject() ? null : body.getAsJsonObject().get("V8Version");
    return version == null || version.isJsonNull() ? null : version.getAsString();
  }
}
