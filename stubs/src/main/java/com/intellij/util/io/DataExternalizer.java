// Stand-in for the host IDE's DataExternalizer: writes a value to a DataOutput and reads it back.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface DataExternalizer<T> {
  void save(@NotNull DataOutput out, T value) throws IOException;

  T read(@NotNull DataInput in) throws IOException;
}
