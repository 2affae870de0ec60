// Stand-in for the host's $FileNameWithoutExtension$ macro: the name of the file without its extension.
package com.intellij.ide.macro;

import org.jetbrains.annotations.NotNull;

public class FileNameWithoutExtension {
  @NotNull
  public String getName() {
    return "FileNameWithoutExtension";
  }
}
