// Stand-in for the modified ChromeDevTools protocol's SomeHandle: any V8 mirror with a handle (a value, script or context, e.g. in refs).
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SomeHandle extends ProtocolObject {
  public SomeHandle(@NotNull JsonObject object) {
    super(object);
  }

  public int handle() {
    return getInt("handle");
  }

  @Nullable
  public String type() {
    return getString("type");
  }

  /** Null for script and context mirrors. */
  @Nullable
  public ValueHandle asValueHandle() {
    return "script".equals(type()) || "context".equals(type()) ? null : new ValueHandle(myObject);
  }

  @NotNull
  public ContextHandle asContextHandle() {
    return new ContextHandle(myObject);
  }
}
