// Stand-in for the host IDE's GlobalSearchScope: a set of files to search.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public abstract class GlobalSearchScope extends SearchScope {
  public abstract boolean contains(@NotNull VirtualFile file);

  /** The files of the scope that have one of the language file types, known by their default extensions. */
  @NotNull
  public static GlobalSearchScope getScopeRestrictedByFileTypes(@NotNull GlobalSearchScope scope, @NotNull FileType... fileTypes) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return scope.contains(file) && Arrays.stream(fileTypes).anyMatch(
          type -> type instanceof LanguageFileType && file.getName().endsWith("." + ((LanguageFileType)type).getDefaultExtension()));
      }
    };
  }
}
