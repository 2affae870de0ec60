// Stand-in for the host debugger's Vm: a debugged script VM.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Vm {
  @NotNull
  DebugEventListener getDebugListener();

  @NotNull
  ScriptManagerBase<?> getScriptManager();

  @NotNull
  BreakpointManager getBreakpointManager();

  @NotNull
  SuspendContextManagerBase<?, ?> getSuspendContextManager();

  /**
   * The global evaluate context.
   */
  @NotNull
  EvaluateContext getEvaluateContext();

  /**
   * @return the modifier, or null when the VM cannot change values
   */
  @Nullable
  ValueModifier checkValueModifier(@NotNull ValueModifier valueModifier);
}
