// Stand-in for the host IDE's EnumeratorStringDescriptor: the KeyDescriptor of String keys.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class EnumeratorStringDescriptor implements KeyDescriptor<String> {
  @Override
  public void save(@NotNull DataOutput out, String value) throws IOException {
    // writeUTF throws for a string over 65535 encoded bytes. The IDE's descriptor can write such
    // strings.
    out.writeUTF(value);
  }

  @Override
  public String read(@NotNull DataInput in) throws IOException {
    return in.readUTF();
  }
}
