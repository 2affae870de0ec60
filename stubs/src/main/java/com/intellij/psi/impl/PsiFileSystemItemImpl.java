// Stand-in for the host IDE's PSI of files and folders: a VirtualFile (or in-memory text) with no inner structure.
package com.intellij.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

public abstract class PsiFileSystemItemImpl extends UserDataHolderBase implements PsiFileSystemItem {
  private final Project myProject;
  private final VirtualFile myFile;

  protected PsiFileSystemItemImpl(@NotNull Project project, @Nullable VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  @Nullable
  @Override
  public PsiElement getFirstChild() {
    return null;
  }

  /** The PSI of the parent folder. */
  @Nullable
  @Override
  public PsiElement getParent() {
    VirtualFile parent = myFile == null ? null : myFile.getParent();
    return parent == null ? null : new PsiDirectoryImpl(myProject, parent);
  }

  @NotNull
  @Override
  public String getName() {
    return myFile == null ? "" : myFile.getName();
  }

  /** The PSI of a folder's files and folders; a file has none. */
  @NotNull
  @Override
  public PsiElement[] getChildren() {
    if (myFile == null || !myFile.isDirectory()) return PsiElement.EMPTY_ARRAY;
    return Arrays.stream(myFile.getChildren())
      .map(child -> child.isDirectory() ? new PsiDirectoryImpl(myProject, child) : new PsiFileImpl(myProject, child))
      .toArray(PsiElement[]::new);
  }

  @NotNull
  @Override
  public PsiReference[] getReferences() {
    return new PsiReference[0];
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return PlainTextLanguage.INSTANCE;
  }

  /** A file's content; a folder has no text. */
  @NotNull
  @Override
  public String getText() {
    try {
      return myFile == null || myFile.isDirectory() ? "" : new String(myFile.contentsToByteArray(), myFile.getCharset());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public int getTextLength() {
    return getText().length();
  }

  @Override
  public void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (PsiElement child : getChildren()) visitor.visitElement(child);
  }

  /** Files and folders stand here without a syntax tree. */
  @Nullable
  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public int getTextOffset() {
    return 0;
  }
}
