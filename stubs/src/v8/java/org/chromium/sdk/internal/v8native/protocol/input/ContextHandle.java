// Stand-in for the modified ChromeDevTools protocol's ContextHandle: a V8 context mirror ({"handle","type":"context","data"}).
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContextHandle extends SomeHandle {
  public ContextHandle(@NotNull JsonObject object) {
    super(object);
  }

  /** The embedder data of the context as text. */
  @Nullable
  public String data() {
    return getString("data");
  }
}
