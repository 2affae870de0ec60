// Stand-in for the host's $FileName$ macro: the name of the file.
package com.intellij.ide.macro;

import org.jetbrains.annotations.NotNull;

public class FileNameMacro {
  @NotNull
  public String getName() {
    return "FileName";
  }
}
