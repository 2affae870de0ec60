package org.jetbrains.v8;

import org.chromium.sdk.internal.v8native.protocol.input.ContextHandle;
import org.jetbrains.annotations.NotNull;

/**
 * Tells which V8 contexts belong to the debugged program; scripts of other contexts are skipped.
 */
public interface V8ContextFilter {
  /**
   * Called with a script's context. Returning false means that script is skipped.
   */
  boolean isContextOurs(@NotNull ContextHandle context);
}
