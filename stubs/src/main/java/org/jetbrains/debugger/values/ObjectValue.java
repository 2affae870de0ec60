// Stand-in for the host debugger's ObjectValue: a script object whose properties load through its variables host.
package org.jetbrains.debugger.values;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.VariablesHost;

public interface ObjectValue extends Value {
  @Nullable
  String getClassName();

  @NotNull
  VariablesHost<?> getVariablesHost();
}
