// Stand-in for the host IDE's PsiFile implementation: a file with no inner structure; an in-memory file has no VirtualFile.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.Host;

import javax.swing.Icon;

public class PsiFileImpl extends PsiFileSystemItemImpl implements PsiFile {
  public PsiFileImpl(@NotNull Project project, @Nullable VirtualFile file) {
    super(project, file);
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Nullable
  @Override
  public PsiDirectory getParent() {
    return getContainingDirectory();
  }

  /** The registered file type of the file's extension, else plain text or binary. */
  @NotNull
  @Override
  public FileType getFileType() {
    String name = getVirtualFile() == null ? "" : getVirtualFile().getName();
    for (FileType type : Host.<FileType>getExtensions("com.intellij.fileType")) {
      if (type instanceof LanguageFileType && name.endsWith("." + ((LanguageFileType)type).getDefaultExtension())) return type;
    }
    return FileTypeManager.getInstance().getFileTypeByFileName(name);
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return getFileType() instanceof LanguageFileType ? ((LanguageFileType)getFileType()).getLanguage() : super.getLanguage();
  }

  @Override
  public Icon getIcon(int flags) {
    return getFileType().getIcon();
  }

  @NotNull
  @Override
  public PsiFile getOriginalFile() {
    return this;
  }

  @Nullable
  @Override
  public PsiDirectory getContainingDirectory() {
    VirtualFile parent = getVirtualFile() == null ? null : getVirtualFile().getParent();
    // A new PsiDirectoryImpl on each call, unlike IntelliJ, which hands out the one PsiDirectory
    // that PsiManager caches per folder, so compare results with equals, not ==.
    return parent == null ? null : new PsiDirectoryImpl(getProject(), parent);
  }

  @NotNull
  @Override
  public FileViewProvider getViewProvider() {
    return new FileViewProvider(this, null);
  }
}
