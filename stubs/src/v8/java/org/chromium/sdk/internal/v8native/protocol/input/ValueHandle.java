// Stand-in for the modified ChromeDevTools protocol's ValueHandle: a V8 value mirror ({"handle","type","className","value","text"}).
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ValueHandle extends SomeHandle {
  public ValueHandle(@NotNull JsonObject object) {
    super(object);
  }

  @Nullable
  public String className() {
    return getString("className");
  }

  @Nullable
  public String text() {
    return getString("text");
  }

  /** The primitive value as text, null for objects and null. */
  @Nullable
  public String value() {
    return getString("value");
  }

  @NotNull
  public ObjectValueHandle asObject() {
    return new ObjectValueHandle(myObject);
  }
}
