// Stand-in for the host IDE's PsiElement: a node of the program structure tree that can carry user data.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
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

  default int getTextOffset() {
    TextRange range = getTextRange();
    return range == null ? 0 : range.getStartOffset();
  }

  /** The element's text; null where the stand-in has no text for it (files without structure, folders). */
  default String getText() {
    return null;
  }

  default int getTextLength() {
    String text = getText();
    return text == null ? 0 : text.length();
  }

  @NotNull
  default PsiElement[] getChildren() {
    return EMPTY_ARRAY;
  }

  @NotNull
  default PsiReference[] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  /** The language of the element's file. */
  @NotNull
  default Language getLanguage() {
    return getContainingFile().getLanguage();
  }

  default void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (PsiElement child : getChildren()) child.accept(visitor);
  }

  /** The syntax tree node, if the element has one. */
  @Nullable
  default ASTNode getNode() {
    return null;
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
