// Stand-in for the host debugger's PrimitiveValue: a value given by its type and text.
package org.jetbrains.debugger.values;

import org.jetbrains.annotations.NotNull;

public class PrimitiveValue implements Value {
  private final ValueType myType;
  private final String myValueString;

  public PrimitiveValue(@NotNull ValueType type, @NotNull String valueString) {
    myType = type;
    myValueString = valueString;
  }

  @NotNull
  @Override
  public ValueType getType() {
    return myType;
  }

  @NotNull
  @Override
  public String getValueString() {
    return myValueString;
  }
}
