// Stand-in for the modified ChromeDevTools protocol's SuccessCommandResponse: a V8 response with success true (body, refs, running).
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SuccessCommandResponse extends ProtocolObject {
  public SuccessCommandResponse(@NotNull JsonObject object) {
    super(object);
  }

  @Nullable
  public JsonElement body() {
    return myObject.get("body");
  }

  /** The mirrors the body refers to; empty when the response has none. */
  @NotNull
  public List<SomeHandle> refs() {
    List<SomeHandle> result = new ArrayList<SomeHandle>();
    for (JsonObject handle : getObjects("refs")) {
      result.add(new SomeHandle(handle));
    }
    return result;
  }

  public boolean running() {
    return getBoolean("running");
  }
}
