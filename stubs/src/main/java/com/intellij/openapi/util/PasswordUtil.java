// Stand-in for the host IDE's PasswordUtil: a reversible (not secret) encoding of a password for settings files.
package com.intellij.openapi.util;

public final class PasswordUtil {
  private PasswordUtil() {
  }

  public static String encodePassword(String password) {
    StringBuilder sb = new StringBuilder();
    for (char c : password.toCharArray()) sb.append(String.format("%04x", (int)c));
    return sb.toString();
  }

  public static String decodePassword(String encoded) throws NumberFormatException {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i + 4 <= encoded.length(); i += 4) sb.append((char)Integer.parseInt(encoded.substring(i, i + 4), 16));
    return sb.toString();
  }
}
