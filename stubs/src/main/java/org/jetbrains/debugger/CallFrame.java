// Stand-in for the host debugger's CallFrame: one frame of a suspended VM's call stack.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface CallFrame {
  @NotNull
  List<Scope> getVariableScopes();

  @NotNull
  EvaluateContext getEvaluateContext();

  @Nullable
  String getFunctionName();

  int getLine();

  int getColumn();
}
