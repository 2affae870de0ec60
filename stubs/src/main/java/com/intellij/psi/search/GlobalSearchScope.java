// Stand-in for the host IDE's GlobalSearchScope: a set of files to search; the project scope holds the files under the project's
// content roots, which the stand-in indexes read.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class GlobalSearchScope extends SearchScope {
  @Nullable private final Project myProject;

  protected GlobalSearchScope() {
    this(null);
  }

  protected GlobalSearchScope(@Nullable Project project) {
    myProject = project;
  }

  public abstract boolean contains(@NotNull VirtualFile file);

  @NotNull
  public static GlobalSearchScope allScope(@NotNull Project project) {
    // Only the content roots here; the IDE's allScope also holds libraries.
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
          if (VfsUtil.isAncestor(new File(root.getPath()), new File(file.getPath()), false)) return true;
        }
        return false;
      }
    };
  }

  /** The files of the scope that have one of the language file types, known by their default extensions. */
  @NotNull
  public static GlobalSearchScope getScopeRestrictedByFileTypes(@NotNull GlobalSearchScope scope, @NotNull FileType... fileTypes) {
    return new GlobalSearchScope(scope.getProject()) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        // A type that is not a LanguageFileType never matches here; the IDE's scope compares the
        // file's own type.
        return scope.contains(file) && Arrays.stream(fileTypes).anyMatch(
          type -> type instanceof LanguageFileType && file.getName().endsWith("." + ((LanguageFileType)type).getDefaultExtension()));
      }
    };
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  /** The plain files under the project's content roots that the scope holds, ordered by path. */
  @NotNull
  public List<VirtualFile> getFiles() {
    List<VirtualFile> result = new ArrayList<>();
    if (myProject == null) return result;
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) collect(root, result);
    result.removeIf(file -> !contains(file));
    result.sort(Comparator.comparing(VirtualFile::getPath));
    return result;
  }

  private static void collect(VirtualFile file, List<VirtualFile> result) {
    if (!file.isDirectory()) {
      result.add(file);
      return;
    }
    for (VirtualFile child : file.getChildren()) collect(child, result);
  }
}
