// Stand-in for the host debugger's Value: a script value with its type and text.
package org.jetbrains.debugger.values;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Value {
  @NotNull
  ValueType getType();

  @Nullable
  String getValueString();
}
