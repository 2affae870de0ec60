// Stand-in for the host IDE's PsiElement: a node of the program structure tree that can carry user data.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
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
  default PsiElement getParent() {
    return null;
  }

  @NotNull
  default PsiElement[] getChildren() {
    return EMPTY_ARRAY;
  }

  @NotNull
  default PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  /** The element's range in its file; null where the stand-in has no text for it (files without structure, folders). */
  @Nullable
  default TextRange getTextRange() {
    return null;
  }

  @Nullable
  default String getText() {
    return null;
  }

  default boolean isValid() {
    return true;
  }

  @Nullable
  default PsiReference getReference() {
    return null;
  }

  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }
}
