// Stand-in for the host IDE's StreamUtil: reads a whole stream or reader.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;

public final class StreamUtil {
  private StreamUtil() {
  }

  @NotNull
  public static String readTextFrom(@NotNull Reader reader) throws IOException {
    StringWriter writer = new StringWriter();
    reader.transferTo(writer);
    return writer.toString();
  }

  @NotNull
  public static byte[] loadFromStream(@NotNull InputStream stream) throws IOException {
    try {
      return stream.readAllBytes();
    }
    finally {
      stream.close();
    }
  }
}
