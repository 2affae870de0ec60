// Stand-in for the modified ChromeDevTools protocol's FrameInfo: one frame of the frame and backtrace commands.
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.v8.protocol.ScopeDescriptor;

import java.util.List;

public class FrameInfo extends ProtocolObject {
  public FrameInfo(@NotNull JsonObject object) {
    super(object);
  }

  public int index() {
    return getInt("index");
  }

  public int line() {
    return getInt("line");
  }

  public int column() {
    return getInt("column");
  }

  /** The function: {"ref","name","inferredName","scriptId"}. */
  @NotNull
  public SomeRef func() {
    JsonObject func = getObject("func");
    return new SomeRef(func == null ? new JsonObject() : func);
  }

  @Nullable
  public SomeRef script() {
    JsonObject script = getObject("script");
    return script == null ? null : new SomeRef(script);
  }

  @NotNull
  public List<ScopeDescriptor> scopes() {
    return getList("scopes", new TypeToken<List<ScopeDescriptor>>() {}.getType());
  }
}
