// Stand-in for the host IDE's DirDiffModel: the compared items of a folder comparison.
package com.intellij.ide.diff;

import org.jetbrains.annotations.NotNull;

public interface DirDiffModel {
  @NotNull
  DirDiffSettings getSettings();

  void reloadModel(boolean userForced);
}
