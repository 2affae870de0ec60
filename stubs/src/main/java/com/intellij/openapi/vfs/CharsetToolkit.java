// Stand-in for the host IDE's CharsetToolkit: byte-order marks of Unicode charsets.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CharsetToolkit {
  private static final byte[] UTF8_BOM = {(byte)0xEF, (byte)0xBB, (byte)0xBF};
  private static final byte[] UTF16BE_BOM = {(byte)0xFE, (byte)0xFF};
  private static final byte[] UTF16LE_BOM = {(byte)0xFF, (byte)0xFE};

  /** The BOM that must start text in {@code charset}, or null if the charset needs none. */
  @Nullable
  public static byte[] getMandatoryBom(@NotNull Charset charset) {
    return charset.equals(StandardCharsets.UTF_16) ? UTF16BE_BOM : null;
  }

  /** Length of the BOM of {@code charset} at the start of {@code content}, or 0. */
  public static int getBOMLength(@NotNull byte[] content, @NotNull Charset charset) {
    byte[] bom = charset.equals(StandardCharsets.UTF_8) ? UTF8_BOM
               : charset.equals(StandardCharsets.UTF_16BE) || charset.equals(StandardCharsets.UTF_16) ? UTF16BE_BOM
               : charset.equals(StandardCharsets.UTF_16LE) ? UTF16LE_BOM : null;
    if (bom == null || content.length < bom.length) return 0;
    return Arrays.equals(Arrays.copyOf(content, bom.length), bom) ? bom.length : 0;
  }
}
