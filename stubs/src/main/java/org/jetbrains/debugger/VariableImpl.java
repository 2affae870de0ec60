// Stand-in for the host debugger's VariableImpl: a named value (the object able to modify it is not needed here).
package org.jetbrains.debugger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.values.Value;

public class VariableImpl implements Variable {
  private final String myName;
  private final Value myValue;

  public VariableImpl(@NotNull String name, @Nullable Value value, @Nullable ValueModifier valueModifier) {
    // The valueModifier is dropped here, unlike the host's VariableImpl, which keeps it.
    myName = name;
    myValue = value;
  }

  public VariableImpl(@NotNull String name, @Nullable Value value) {
    this(name, value, null);
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @Nullable
  @Override
  public Value getValue() {
    return myValue;
  }
}
