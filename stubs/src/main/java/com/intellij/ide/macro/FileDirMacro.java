// Stand-in for the host's $FileDir$ macro: the folder of the file.
package com.intellij.ide.macro;

import org.jetbrains.annotations.NotNull;

public class FileDirMacro {
  @NotNull
  public String getName() {
    return "FileDir";
  }
}
