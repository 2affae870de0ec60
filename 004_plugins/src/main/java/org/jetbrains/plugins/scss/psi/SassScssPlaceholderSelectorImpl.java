/*
 * Models a %name placeholder selector, both where a rule set declares it and where an @extend uses
 * it. The two are told apart by whether an SCSSExtendStatementImpl encloses the element. Only a
 * use inside @extend has a reference. It looks the name up in the placeholder index and keeps only
 * the matches that are not themselves inside an @extend, so it resolves to declarations.
 * SASSSCSSElementVisitor visitors get visitPlaceholderSelector.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.stubs.ScssPlaceholderSelectorIndex;

/**
 * A placeholder selector (%name).
 */
public class SassScssPlaceholderSelectorImpl extends ASTWrapperPsiElement implements SassScssPlaceholderSelector {
  public SassScssPlaceholderSelectorImpl(@NotNull ASTNode node) {
    super(node);
  }

  /** The name without the percent sign. */
  public String getName() {
    // Drops the first character, so "%button" gives "button". The text must be at least one
    // character long.
    return getText().substring(1);
  }

  public ItemPresentation getPresentation() {
    return SASSSCSSLangUtil.createPresentation(this, getText());
  }

  public boolean isInsideExtendStatement() {
    // Walks every ancestor, not just the direct parent, so a placeholder nested anywhere within an
    // @extend counts as a use.
    return PsiTreeUtil.getParentOfType(this, SCSSExtendStatementImpl.class) != null;
  }

  /** In an @extend, the placeholders of the name that rule sets declare, from the placeholder index. */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    // Declarations outside @extend are reference targets, not references, so they return no
    // references.
    if (!isInsideExtendStatement()) return PsiReference.EMPTY_ARRAY;
    return new PsiReference[]{new PsiPolyVariantReferenceBase<SassScssPlaceholderSelectorImpl>(this) {
      @NotNull
      @Override
      public ResolveResult[] multiResolve(boolean incompleteCode) {
        ResolveResult[] results = SASSSCSSLangUtil.resolveByName(ScssPlaceholderSelectorIndex.KEY, SassScssPlaceholderSelector.class, getName(),
                                                                 myElement, incompleteCode);
        // Index hits include other @extend uses of the same name. Filtering them out means an
        // @extend of %a never resolves to another @extend of %a. The result may be empty.
        return ContainerUtil.filter(results, new Condition<ResolveResult>() {
          @Override
          public boolean value(ResolveResult result) {
            return !((SassScssPlaceholderSelector)result.getElement()).isInsideExtendStatement();
          }
        }).toArray(ResolveResult.EMPTY_ARRAY);
      }
    }};
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SASSSCSSElementVisitor) ((SASSSCSSElementVisitor)visitor).visitPlaceholderSelector(this);
    else super.accept(visitor);
  }
}
