// Stand-in for the modified ChromeDevTools protocol's ObjectValueHandle: an object mirror, read as a function mirror where it is one.
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;

public class ObjectValueHandle extends ValueHandle {
  public ObjectValueHandle(@NotNull JsonObject object) {
    super(object);
  }

  @NotNull
  public FunctionValueHandle asFunction() {
    return new FunctionValueHandle(myObject);
  }
}
