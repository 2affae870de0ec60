// Stand-in for the host debugger's BreakpointManager: here only the break-on-exception setting.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;

public interface BreakpointManager {
  @NotNull
  Promise<?> setBreakOnException(@NotNull ExceptionCatchMode catchMode);
}
