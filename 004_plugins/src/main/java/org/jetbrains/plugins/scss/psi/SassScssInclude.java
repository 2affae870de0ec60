/*
 * Links an @include or + of a mixin to mixin declarations of the same name. The name is the text
 * of the name identifier, or empty if there is none. The single reference looks that name up in
 * the mixin index and may find several declarations, or none. SASSSCSSElementVisitor visitors get
 * visitInclude, and other visitors get the default dispatch.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.stubs.SassScssMixinIndex;

/**
 * An @include (or +) of a mixin.
 */
public class SassScssInclude extends ASTWrapperPsiElement {
  public SassScssInclude(@NotNull ASTNode node) {
    super(node);
  }

  public String getName() {
    PsiElement name = getNameIdentifier();
    return name == null ? "" : name.getText();
  }

  /** The mixin name token. */
  public PsiElement getNameIdentifier() {
    return SASSSCSSLangUtil.findNameIdentifier(this);
  }

  /** The mixin the include names, from the mixin index. */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    return new PsiReference[]{new PsiPolyVariantReferenceBase<SassScssInclude>(this) {
      @NotNull
      @Override
      public ResolveResult[] multiResolve(boolean incompleteCode) {
        // Reads getName() when resolving rather than when the reference is built, so the lookup
        // uses the name as it stands at that moment.
        return SASSSCSSLangUtil.resolveByName(SassScssMixinIndex.KEY, SassScssMixinDeclaration.class, getName(), myElement, incompleteCode);
      }
    }};
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SASSSCSSElementVisitor) ((SASSSCSSElementVisitor)visitor).visitInclude(this);
    else super.accept(visitor);
  }
}
