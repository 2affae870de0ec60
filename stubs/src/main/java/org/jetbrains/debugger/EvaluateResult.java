// Stand-in for the host debugger's EvaluateResult: the value of an expression, or the exception it threw.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.values.Value;

public class EvaluateResult {
  public final Value value;
  public final boolean wasThrown;

  public EvaluateResult(@NotNull Value value, boolean wasThrown) {
    this.value = value;
    this.wasThrown = wasThrown;
  }
}
