package org.jetbrains.v8;

import org.chromium.sdk.internal.v8native.protocol.output.SetExceptionBreakMessage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncFunction;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.BreakpointManager;
import org.jetbrains.debugger.ExceptionCatchMode;

/**
 * Sets where the VM breaks on exceptions. V8 keeps two flags: "all" (every exception) and "uncaught".
 */
public class V8BreakpointManager implements BreakpointManager {
  private final V8Vm vm;

  public V8BreakpointManager(@NotNull V8Vm vm) {
    this.vm = vm;
  }

  /**
   * ALL sets the "all" flag only (it covers uncaught ones); NONE and UNCAUGHT clear "all" and then set "uncaught".
   */
  @NotNull
  @Override
  public Promise<?> setBreakOnException(@NotNull final ExceptionCatchMode catchMode) {
    // "all" is always sent first, true only for ALL.
    Promise<Void> all = vm.getCommandProcessor().send(new SetExceptionBreakMessage("all", catchMode == ExceptionCatchMode.ALL));
    if (catchMode == ExceptionCatchMode.ALL) {
      return all;
    }
    // "uncaught" is sent only after "all" succeeds, so the flags change in order. For NONE both
    // end up false. The returned promise fails if either request fails.
    return all.then(new AsyncFunction<Void, Void>() {
      @NotNull
      @Override
      public Promise<Void> fun(Void aVoid) {
        return vm.getCommandProcessor().send(new SetExceptionBreakMessage("uncaught", catchMode == ExceptionCatchMode.UNCAUGHT));
      }
    });
  }
}
