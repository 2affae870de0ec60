// Stand-in for the host IDE's FileManager: finds the PSI of a VirtualFile.
package com.intellij.psi.impl.file.impl;

import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiFileImpl;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.Host;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class FileManager {
  /** Parsed files of a language by project and path, kept while their text stays the same. */
  private static final Map<Project, Map<String, PsiFile>> ourParsedFiles = new WeakHashMap<>();
  private final Project myProject;

  public FileManager(@NotNull Project project) {
    myProject = project;
  }

  /**
   * The PSI of an existing file, parsed for HTML files and the languages with a parser definition (one PSI per file and
   * text for those); null for folders and missing files.
   */
  @Nullable
  public PsiFile findFile(@NotNull VirtualFile file) {
    if (!file.isValid() || file.isDirectory()) return null;
    // HTML and plain files are new on each call here; IntelliJ's FileManager keeps one PsiFile per
    // valid VirtualFile.
    if (HtmlFileImpl.isHtml(file)) return new HtmlFileImpl(myProject, file);
    PsiFile plain = new PsiFileImpl(myProject, file);
    ParserDefinition definition = Host.forLanguage("com.intellij.lang.parserDefinition", plain.getLanguage());
    if (definition == null) return plain;
    synchronized (ourParsedFiles) {
      Map<String, PsiFile> files = ourParsedFiles.computeIfAbsent(myProject, project -> new HashMap<>());
      PsiFile parsed = files.get(file.getPath());
      if (parsed == null || !parsed.getText().equals(plain.getText())) {
        files.put(file.getPath(), parsed = definition.createFile(new FileViewProvider(PsiManager.getInstance(myProject), file, plain.getText())));
      }
      return parsed;
    }
  }
}
