/*
 * Wires up Sass and SCSS completion by binding four providers to PSI patterns that describe where
 * their names may appear. Every pattern first requires the caret to lie inside a Sass or SCSS
 * stylesheet. Before the registered providers run, the result set is adjusted for vendor prefixes.
 * The restart condition defined here is shared with the mixin provider, which reruns completion
 * when the prefix reaches a separator.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.completion.CssDumbAwareCompletionContributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.psi.SASSElementTypes;
import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;
import org.jetbrains.plugins.scss.psi.SassScssInclude;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelector;
import org.jetbrains.plugins.scss.psi.SassScssVariableImpl;

public class SassScssCompletionContributor extends CompletionContributor {

  /**
   * Matches a prefix ending in '-' or '_', such as "font-" or "my_".
   */
  static final ElementPattern<String> RESTART_IDENTIFIER_COMPLETION_CONDITION =
    StandardPatterns.or(StandardPatterns.string().endsWith("-"),
       StandardPatterns.string().endsWith("_")
    );

  public SassScssCompletionContributor() {
    extend(CompletionType.BASIC, functionName(), new FunctionNamesProvider());
    extend(CompletionType.BASIC, placeholderSelector(), new PlaceholderSelectorProvider());
    extend(CompletionType.BASIC, variableName(), new VariableNamesProvider());
    extend(CompletionType.BASIC, mixinName(), new MixinNamesProvider());
  }

  /**
   * A variable token whose parent is a variable element.
   */
  private static ElementPattern<? extends PsiElement> variableName() {
    return inScssSassFile()
      .withElementType(SCSSTokenTypes.VARIABLE)
      .withParent(SassScssVariableImpl.class);
  }
  
  /**
   * A name token whose parent is an include element.
   */
  private static ElementPattern<? extends PsiElement> mixinName() {
    return inScssSassFile()
      .withElementType(CssElementTypes.NAME_TOKEN_TYPES)
      .withParent(PlatformPatterns.psiElement(SassScssInclude.class));
  }

  /**
   * A name token inside a term whose preceding leaf is not "!", so a name typed right after '!' is
   * not offered function names.
   */
  private static PsiElementPattern.Capture<PsiElement> functionName() {
    return inScssSassFile()
      .withElementType(CssElementTypes.NAME_TOKEN_TYPES)
      .withParent(PlatformPatterns.psiElement(CssTerm.class))
      .afterLeaf(PlatformPatterns.psiElement().withoutText("!"));
  }

  /**
   * Any element whose parent is a placeholder selector, with no restriction on token type.
   */
  private static PsiElementPattern.Capture<? extends PsiElement> placeholderSelector() {
    return inScssSassFile()
      .withParent(SassScssPlaceholderSelector.class);

  }

  /**
   * Matches an element with a Sass or SCSS stylesheet among its ancestors, so elements outside
   * those stylesheets match none of the four patterns.
   */
  private static PsiElementPattern.Capture<PsiElement> inScssSassFile() {
    return PlatformPatterns.psiElement().inside(StandardPatterns.or(
      PlatformPatterns.psiElement(SASSElementTypes.SASS_STYLESHEET),
      PlatformPatterns.psiElement(SCSSElementTypes.SCSS_STYLESHEET)));
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // The prefix is corrected first because super hands this same result set to the providers
    // registered above.
    result = CssDumbAwareCompletionContributor.fixPrefixForVendorPrefixes(parameters, result);
    super.fillCompletionVariants(parameters, result);
  }
}
