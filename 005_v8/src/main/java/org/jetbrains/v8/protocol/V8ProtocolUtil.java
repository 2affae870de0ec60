package org.jetbrains.v8.protocol;

import java.util.List;

import org.chromium.sdk.internal.v8native.protocol.input.ScriptHandle;
import org.chromium.sdk.internal.v8native.protocol.input.SomeHandle;
import org.chromium.sdk.internal.v8native.protocol.input.SomeRef;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.Script;
import org.jetbrains.v8.V8ContextFilter;

public final class V8ProtocolUtil {
  private V8ProtocolUtil() {
  }

  /**
   * Returns the script, or null when its context (found in refs by the script's context ref) is not ours. A script
   * without a context, or whose context is not in refs, is kept.
   */
  @Nullable
  public static ScriptHandle validScript(ScriptHandle script, @Nullable List<SomeHandle> refs, @Nullable V8ContextFilter contextFilter) {
    SomeRef context = script.context();
    // Without a filter, a context ref or refs there is nothing to check against, so the script is
    // kept.
    if (contextFilter == null || context == null || refs == null) {
      return script;
    }

    for (SomeHandle handle : refs) {
      // The type check guards asContextHandle: only a handle typed "context" with the referenced
      // id is converted.
      if (handle.handle() == context.ref() && "context".equals(handle.type())) {
        return contextFilter.isContextOurs(handle.asContextHandle()) ? script : null;
      }
    }
    return script;
  }

  /**
   * Maps V8's raw script type (0 native, 1 extension, 2 normal); null for any other value.
   */
  @Nullable
  public static Script.Type getScriptType(int rawScriptType) {
    // Any other number, negative included, gives null rather than a guess.
    switch (rawScriptType) {
      case 0:
        return Script.Type.NATIVE;
      case 1:
        return Script.Type.EXTENSION;
      case 2:
        return Script.Type.NORMAL;
      default:
        return null;
    }
  }
}
