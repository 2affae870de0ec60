// Stand-in for the host IDE's TagNameReference: the reference of a tag's name, which tag-name completion works on; it
// resolves to the tag itself, the stand-in having no schema declarations.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;

public class TagNameReference implements PsiReference {
  private final PsiElement myTag;

  public TagNameReference(@NotNull PsiElement tag) {
    myTag = tag;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myTag;
  }

  @NotNull
  @Override
  public PsiElement resolve() {
    return myTag;
  }
}
