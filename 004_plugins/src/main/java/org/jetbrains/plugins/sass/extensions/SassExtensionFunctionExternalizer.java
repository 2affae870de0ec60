/*
 * Stores extension function info as four UTF strings (name, arguments, documentation, file path)
 * and reads them back; read must consume them in the same order save writes them.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class SassExtensionFunctionExternalizer implements DataExternalizer<SassExtensionFunctionInfo> {
  @Override
  public void save(@NotNull DataOutput out, SassExtensionFunctionInfo value) throws IOException {
    out.writeUTF(value.getName());
    out.writeUTF(value.getArgumentsString());
    out.writeUTF(value.getDocumentation());
    out.writeUTF(value.getFilePath());
  }

  @Override
  public SassExtensionFunctionInfo read(@NotNull DataInput in) throws IOException {
    final String name = in.readUTF();
    final String argumentsString = in.readUTF();
    final String documentation = in.readUTF();
    final String filePath = in.readUTF();
    // The fifth constructor value is not written by save, so every instance that is read back
    // carries null there.
    return new SassExtensionFunctionInfo(name, argumentsString, documentation, filePath, null);
  }
}
