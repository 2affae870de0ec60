// Stand-in for the host IDE's FileType: the kind of a file, known from its name.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface FileType {
  @NotNull
  String getName();

  @Nullable
  Icon getIcon();

  boolean isBinary();

  boolean isReadOnly();
}
