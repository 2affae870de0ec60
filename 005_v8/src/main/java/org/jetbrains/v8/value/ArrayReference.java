package org.jetbrains.v8.value;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.values.ValueType;
import org.jetbrains.v8.protocol.ObjectDescriptor;

/**
 * An array: its named properties come without the index-named ones, which are read in ranges with
 * getIndexedProperties.
 */
public class ArrayReference extends ObjectReference {
  public ArrayReference(@NotNull ObjectDescriptor descriptor, @NotNull V8ValueManager valueManager) {
    // The type is always ARRAY, whatever the descriptor's type says.
    super(ValueType.ARRAY, descriptor, valueManager);
  }
}
