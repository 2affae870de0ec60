// Stand-in for the host debugger's ObjectPropertyImpl: an object property; for an accessor property the value is
// null (its getter and setter are not read by anything here).
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.values.FunctionValue;
import org.jetbrains.debugger.values.Value;

public class ObjectPropertyImpl extends VariableImpl {
  public ObjectPropertyImpl(@NotNull String name, @Nullable Value value, @Nullable FunctionValue getter, @Nullable FunctionValue setter,
                            @Nullable ValueModifier valueModifier, boolean writable) {
    // The getter, setter and writable arguments are dropped here, while the host's
    // ObjectPropertyImpl keeps and returns them.
    super(name, value, valueModifier);
  }
}
