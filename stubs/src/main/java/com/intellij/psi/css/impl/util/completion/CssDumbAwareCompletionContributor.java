// Stand-in for the host IDE's CSS completion that works without indexes: the property name place and the prefix rule.
package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.impl.CssElementTypes;
import org.jetbrains.annotations.NotNull;

import static com.intellij.patterns.PlatformPatterns.psiElement;

public class CssDumbAwareCompletionContributor {
  /** A name token that is the property name of a declaration. */
  @NotNull
  public static PsiElementPattern.Capture<PsiElement> propertyName() {
    return psiElement(CssElementTypes.CSS_IDENT).withParent(CssDeclaration.class);
  }

  /** The result set with a prefix that keeps a typed vendor prefix ("-webkit-") in front of the name. */
  @NotNull
  public static CompletionResultSet fixPrefixForVendorPrefixes(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
