// Stand-in for the host IDE's PsiElement: a node of the program structure tree that can carry user data.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  @NotNull
  Project getProject();

  @Nullable
  PsiFile getContainingFile();

  @Nullable
  PsiElement getFirstChild();

  @Nullable
  PsiElement getParent();

  int getTextOffset();

  @NotNull
  String getText();

  int getTextLength();

  @NotNull
  PsiElement[] getChildren();

  @NotNull
  PsiReference[] getReferences();

  @NotNull
  Language getLanguage();

  void acceptChildren(@NotNull PsiElementVisitor visitor);

  /** The syntax tree node, if the element has one. */
  @Nullable
  ASTNode getNode();
}
