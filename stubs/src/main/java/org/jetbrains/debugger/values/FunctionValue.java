// Stand-in for the host debugger's FunctionValue: a script function with its position and scopes.
package org.jetbrains.debugger.values;

import com.intellij.util.ThreeState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Scope;

public interface FunctionValue extends ObjectValue {
  /**
   * A reference resolves to the full function value.
   */
  @NotNull
  Promise<FunctionValue> resolve();

  int getOpenParenLine();

  int getOpenParenColumn();

  @Nullable
  Scope[] getScopes();

  @NotNull
  ThreeState hasScopes();
}
