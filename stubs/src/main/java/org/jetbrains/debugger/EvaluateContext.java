// Stand-in for the host debugger's EvaluateContext: evaluates an expression globally or in a frame.
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

import java.util.Map;

public interface EvaluateContext {
  @NotNull
  Promise<EvaluateResult> evaluate(@NotNull String expression);

  /**
   * @param additionalContext names visible to the expression, bound to values
   */
  @NotNull
  Promise<EvaluateResult> evaluate(@NotNull String expression, @Nullable Map<String, Object> additionalContext);
}
