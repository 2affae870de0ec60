// Stand-in for the modified ChromeDevTools protocol's reference object: {"ref":n} with the inlined script id and names.
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SomeRef extends ProtocolObject {
  public SomeRef(@NotNull JsonObject object) {
    super(object);
  }

  public int ref() {
    return getInt("ref");
  }

  public int scriptId() {
    return getInt("scriptId");
  }

  @Nullable
  public String name() {
    return getString("name");
  }

  @Nullable
  public String inferredName() {
    return getString("inferredName");
  }
}
