// Stand-in for the host debugger's DebugEventListener: what a VM tells the debugger.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DebugEventListener {
  default void suspended(@NotNull SuspendContext context) {
  }

  default void resumed() {
  }

  default void scriptAdded(@NotNull Script script, @Nullable String sourceMapUrl) {
  }

  default void scriptRemoved(@NotNull Script script) {
  }

  default void scriptContentChanged(@NotNull Script newScript) {
  }
}
