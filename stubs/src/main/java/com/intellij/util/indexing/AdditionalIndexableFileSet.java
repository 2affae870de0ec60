// Stand-in for the host IDE's AdditionalIndexableFileSet: the files the IndexableSetContributors add.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public class AdditionalIndexableFileSet {
  /** True when a file of the set is no longer valid. */
  public static boolean filesInvalidated(@NotNull Set<VirtualFile> files) {
    for (VirtualFile file : files) if (!file.isValid()) return true;
    return false;
  }
}
