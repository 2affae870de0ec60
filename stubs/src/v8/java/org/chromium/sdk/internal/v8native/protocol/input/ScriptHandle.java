// Stand-in for the modified ChromeDevTools protocol's ScriptHandle: a V8 script mirror as the scripts command and afterCompile send it.
package org.chromium.sdk.internal.v8native.protocol.input;

import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptHandle extends SomeHandle {
  public ScriptHandle(@NotNull JsonObject object) {
    super(object);
  }

  public int id() {
    return getInt("id");
  }

  @Nullable
  public String name() {
    return getString("name");
  }

  /** Present only when the scripts request asked for it. */
  @Nullable
  public String source() {
    return getString("source");
  }

  public int scriptType() {
    return getInt("scriptType");
  }

  public int lineOffset() {
    return Math.max(getInt("lineOffset"), 0);
  }

  public int columnOffset() {
    return Math.max(getInt("columnOffset"), 0);
  }

  public int lineCount() {
    return getInt("lineCount");
  }

  /** The reference to the script's context mirror in refs, null if the script names none. */
  @Nullable
  public SomeRef context() {
    JsonObject context = getObject("context");
    return context == null ? null : new SomeRef(context);
  }
}
