// Stand-in for the host debugger's IndexedVariablesConsumer: receives an array's elements, or its ranges (buckets).
package org.jetbrains.debugger.values;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.Variable;

import java.util.List;

public interface IndexedVariablesConsumer {
  boolean isObsolete();

  /**
   * @param ranges bucket bounds, from0, to0, from1, to1... (to exclusive)
   */
  void consumeRanges(@NotNull int[] ranges);

  void consumeVariables(@NotNull List<Variable> variables);
}
