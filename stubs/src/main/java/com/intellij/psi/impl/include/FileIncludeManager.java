// Stand-in for the host IDE's FileIncludeManager: the files an HTML file includes through <link href> and <script src>.
package com.intellij.psi.impl.include;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FileIncludeManager {
  private final Project myProject;

  private FileIncludeManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static FileIncludeManager getManager(@NotNull Project project) {
    // A new manager on each call, while IntelliJ returns the project's single service instance.
    return new FileIncludeManager(project);
  }

  /** The existing files the file includes and, if recursively, those they include in turn; the stand-in has only compile-time includes. */
  @NotNull
  public VirtualFile[] getIncludedFiles(@NotNull VirtualFile file, boolean compileTimeOnly, boolean recursively) {
    // compileTimeOnly is ignored here, so every link href and script src counts whatever the flag.
    Set<VirtualFile> result = new LinkedHashSet<>();
    List<VirtualFile> queue = new ArrayList<>(List.of(file));
    while (!queue.isEmpty()) {
      VirtualFile current = queue.remove(0);
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(current);
      for (String path : psiFile == null ? List.<String>of() : includes(psiFile, new ArrayList<>())) {
        VirtualFile included = VfsUtilCore.findRelativeFile(path, current.getParent());
        if (included != null && !included.isDirectory() && result.add(included) && recursively) queue.add(included);
      }
    }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }

  private static List<String> includes(PsiElement element, List<String> result) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof XmlTag) {
        XmlTag tag = (XmlTag)child;
        String path = "link".equalsIgnoreCase(tag.getName()) ? tag.getAttributeValue("href") :
                      "script".equalsIgnoreCase(tag.getName()) ? tag.getAttributeValue("src") : null;
        if (path != null && !path.contains(":")) result.add(path);
        includes(tag, result);
      }
    }
    return result;
  }
}
