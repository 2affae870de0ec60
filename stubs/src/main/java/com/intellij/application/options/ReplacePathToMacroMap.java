// Stand-in for the host IDE's ReplacePathToMacroMap: replaces known path prefixes in a text with $MACRO$ names.
package com.intellij.application.options;

import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReplacePathToMacroMap {
  private final Map<String, String> myPathToMacro = new LinkedHashMap<>();

  public void addMacroReplacement(@NotNull String path, @NotNull String macroName) {
    String p = FileUtil.toSystemIndependentName(path);
    myPathToMacro.put(p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p, "$" + macroName + "$");
  }

  /** Replaces the longest matching path prefix of {@code text} (a whole path or a path followed by '/') with its macro. */
  @NotNull
  public String substitute(@NotNull String text, boolean caseSensitive) {
    String best = null;
    for (String path : myPathToMacro.keySet()) {
      if (text.regionMatches(!caseSensitive, 0, path, 0, path.length()) &&
          (text.length() == path.length() || text.charAt(path.length()) == '/') &&
          (best == null || path.length() > best.length())) {
        best = path;
      }
    }
    return best == null ? text : myPathToMacro.get(best) + text.substring(best.length());
  }
}
