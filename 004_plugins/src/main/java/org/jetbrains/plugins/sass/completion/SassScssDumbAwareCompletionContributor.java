/*
 * Registers Sass and SCSS completion providers, each keyed by a PSI pattern, and is marked
 * DumbAware so it can run while indexes are not ready. The constructor binds each pattern to its
 * provider. fillCompletionVariants first adds fixed keyword items at a few special positions, then
 * always delegates to the base class, passing a result set adjusted for vendor prefixes. The
 * private static pattern builders are composed from small helpers, so most patterns match only
 * inside a Sass or SCSS stylesheet. If an @at-root query name matches, stopHere stops contributors
 * after this one from adding items.
 */
package org.jetbrains.plugins.sass.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssMediumList;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssSupportsCondition;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.completion.CssCompletionContributor;
import com.intellij.psi.css.impl.util.completion.CssDumbAwareCompletionContributor;
import com.intellij.psi.css.impl.util.completion.handler.CssImportantInsertHandler;
import com.intellij.psi.css.impl.util.completion.provider.PseudoSelectorsCompletionProvider;
import com.intellij.psi.css.impl.util.completion.provider.TagsCompletionProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;
import org.jetbrains.plugins.scss.psi.SCSSExtendStatementImpl;
import org.jetbrains.plugins.scss.psi.SassScssFunctionBodyImpl;
import org.jetbrains.plugins.scss.psi.SassScssPropertyRuleset;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.StandardPatterns.not;
import static com.intellij.patterns.StandardPatterns.or;
import static com.intellij.patterns.StandardPatterns.string;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_ATKEYWORD;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_COLON;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_IDENT;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_LBRACE;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_RBRACE;
import static org.jetbrains.plugins.sass.psi.SASSElementTypes.SASS_STYLESHEET;
import static org.jetbrains.plugins.scss.SCSSElementTypes.SCSS_AT_ROOT_QUERY;
import static org.jetbrains.plugins.scss.SCSSElementTypes.SCSS_AT_ROOT_QUERY_VALUE;
import static org.jetbrains.plugins.scss.SCSSElementTypes.SCSS_STYLESHEET;

public class SassScssDumbAwareCompletionContributor extends CompletionContributor implements DumbAware {
  /**
   * One shared handler serves both the "with" and "without" items, because it holds no per-item
   * state.
   */
  private static final InsertHandler<LookupElement> AT_ROOT_NAME_INSERT_HANDLER = new AtRootNameInsertHandler();
  /**
   * Token types that mark where a statement can begin or end inside a block: an opening brace, a
   * semicolon or a closing brace.
   */
  private static final TokenSet BLOCK_START_OR_END_SET = TokenSet.create(CSS_LBRACE, CssElementTypes.CSS_SEMICOLON, CSS_RBRACE);
  /**
   * These are leaves after which an identifier cannot be a tag name: the Sass colon, or text equal
   * to "!", ".", "@" or "%". selector() rejects identifiers that follow them, so ".foo" and "%foo"
   * get no tag suggestions.
   */
  private static final ElementPattern<PsiElement> SCSS_SPECIAL_PREFIXES =
    or(psiElement(SASSTokenTypes.COLON), psiElement().withText(string().oneOf("!", ".", "@", "%"))); 

  @SuppressWarnings({"unchecked"})
  public SassScssDumbAwareCompletionContributor() {
    // All registrations are for BASIC completion only; smart or class-name completion never
    // reaches these providers.
    extend(CompletionType.BASIC, atRootQueryValue(), new AtRootQueryValueProvider());
    extend(CompletionType.BASIC, atKeywords(), new AtKeywordsCompletionProvider());
    // One provider class is registered under three patterns. The first covers names the parser
    // already sees as properties. The next two cover identifiers that the Sass and SCSS parsers
    // place elsewhere, but which stand where a property name can go.
    extend(CompletionType.BASIC, propertyDeclaration(), new SassScssPropertyNamesCompletionProvider());
    extend(CompletionType.BASIC, scssSpecificPropertyDeclaration(), new SassScssPropertyNamesCompletionProvider());
    extend(CompletionType.BASIC, sassSpecificPropertyDeclaration(), new SassScssPropertyNamesCompletionProvider());
    extend(CompletionType.BASIC, selector(), new TagsCompletionProvider());
    extend(CompletionType.BASIC, pseudoInsideBlock(), new PseudoSelectorsCompletionProvider());
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // Only one keyword group can be added, because the checks are chained with else-if. Each check
    // is skipped if another contributor has already stopped the result.
    if (!result.isStopped() &&
        atRootQueryName().accepts(parameters.getPosition())) {
      result.addElement(SASSSCSSLangUtil.createKeywordLookupItem("with", AT_ROOT_NAME_INSERT_HANDLER));
      result.addElement(SASSSCSSLangUtil.createKeywordLookupItem("without", AT_ROOT_NAME_INSERT_HANDLER));
      // In an @at-root query name, "with" and "without" are the only items, so later contributors
      // are cut off here.
      result.stopHere();
    }
    else if (!result.isStopped() &&
             defaultOrGlobalKeyword().accepts(parameters.getPosition())) {
      // The grandparent check in defaultOrGlobalKeyword means these flags are offered only after a
      // "!" inside a variable declaration, for example "$x: 1 !gl".
      result.addElement(SASSSCSSLangUtil.createKeywordLookupItem("default", new CssImportantInsertHandler()));
      result.addElement(SASSSCSSLangUtil.createKeywordLookupItem("global", new CssImportantInsertHandler()));
      result.addElement(SASSSCSSLangUtil.createKeywordLookupItem("dynamic", new CssImportantInsertHandler()));
    }
    else if (!result.isStopped() &&
             optionalKeyword().accepts(parameters.getPosition())) {
      // "optional" is offered only after "!" inside an @extend statement.
      result.addElement(SASSSCSSLangUtil.createKeywordLookupItem("optional", new CssImportantInsertHandler()));
    }

    // This is reached on every path, even after stopHere, so registered providers are always
    // consulted through the base class.
    super.fillCompletionVariants(parameters, CssDumbAwareCompletionContributor.fixPrefixForVendorPrefixes(parameters, result));
  }

  /**
   * Matches an SCSS identifier used as a term of a declaration value, right after a colon
   * (skipping empty leaves). In a nested block, "a:ho" parses as a declaration but may really be a
   * pseudo selector. Property rulesets and function bodies are excluded, because there the colon
   * really starts a value.
   */
  private static ElementPattern<? extends PsiElement> pseudoInsideBlock() {
    return inScssFile(CSS_IDENT).
      withParent(psiElement(CssTerm.class).withSuperParent(2, CssDeclaration.class)).
      andNot(psiElement().inside(SassScssPropertyRuleset.class)).
      andNot(psiElement().inside(SassScssFunctionBodyImpl.class)).
      afterLeafSkipping(emptyElement(), psiElement(CSS_COLON));
  }

  private static PsiElementPattern.Capture<PsiElement> selector() {
    return inScssSassFile(CSS_IDENT).
      andOr(psiElement().withParent(CssSimpleSelector.class), inScssFile().withParent(CssDeclaration.class)).
      andNot(psiElement().inside(SassScssPropertyRuleset.class)).
      andNot(psiElement().inside(CssSupportsCondition.class)).
      andNot(psiElement().inside(CssMediumList.class)).
      andNot(psiElement().inside(SassScssFunctionBodyImpl.class)).
      afterLeaf(not(SCSS_SPECIAL_PREFIXES));
  }

  private static PsiElementPattern.Capture<PsiElement> propertyDeclaration() {
    return CssDumbAwareCompletionContributor.propertyName().and(inScssSassFile());
  }

  /**
   * Matches an SCSS identifier that the parser put in a simple selector but that stands alone
   * between block boundaries, skipping empty and single-space leaves. An example is a lone "col"
   * on its own line inside braces, which is more likely the start of a property name.
   */
  private static PsiElementPattern.Capture<PsiElement> scssSpecificPropertyDeclaration() {
    return inScssFile(CSS_IDENT).
      withParent(CssSimpleSelector.class). 
      afterLeafSkipping(or(emptyElement(), spaceElement()), blockEndOrStart()).
      beforeLeafSkipping(or(emptyElement(), spaceElement()), blockEndOrStart()).
      inside(CssBlock.class).
      andNot(psiElement().inside(SassScssFunctionBodyImpl.class));
  }

  /**
   * Matches a Sass identifier that begins a line. Walking back, it may skip a Sass colon or
   * non-newline whitespace before reaching a bare "\n" leaf. This covers both "  color" and the
   * old-style ":color".
   */
  private static PsiElementPattern.Capture<PsiElement> sassSpecificPropertyDeclaration() {
    return inSassFile(CSS_IDENT).
      afterLeafSkipping(or(psiElement(SASSTokenTypes.COLON), indent()), newLine()).
      inside(CssBlock.class).
      andNot(psiElement().inside(SassScssFunctionBodyImpl.class));
  }

  private static PsiElementPattern.Capture<PsiElement> newLine() {
    return psiElement(SASSTokenTypes.WHITE_SPACE).withText("\n");
  }

  private static ElementPattern<PsiElement> indent() {
    // Any whitespace leaf other than a bare "\n" counts as indentation, including "\n  ".
    return psiElement(SASSTokenTypes.WHITE_SPACE).withoutText("\n");
  }

  private static PsiElementPattern.Capture<PsiElement> inScssFile() {
    return psiElement().inside(psiElement(SCSS_STYLESHEET));
  }

  private static PsiElementPattern.Capture<PsiElement> inSassFile() {
    return psiElement().inside(psiElement(SASS_STYLESHEET));
  }

  private static PsiElementPattern.Capture<PsiElement> inSassFile(IElementType type) {
    return psiElement(type).inside(psiElement(SASS_STYLESHEET));
  }

  private static PsiElementPattern.Capture<PsiElement> inScssFile(IElementType type) {
    return psiElement(type).inside(psiElement(SCSS_STYLESHEET));
  }

  /**
   * A leaf counts as a boundary if its text contains a newline (so whitespace such as "\n  "
   * qualifies) or if it is a brace or semicolon token.
   */
  private static ElementPattern<PsiElement> blockEndOrStart() {
    return or(psiElement().withText(string().contains("\n")),
              psiElement().withElementType(BLOCK_START_OR_END_SET));
  }

  private static PsiElementPattern.Capture<PsiElement> spaceElement() {
    return psiElement().withText(" ");
  }

  private static PsiElementPattern.Capture<PsiElement> emptyElement() {
    return psiElement().withText("");
  }

  private static PsiElementPattern.Capture<PsiElement> atKeywords() {
    return inScssSassFile(CSS_ATKEYWORD);
  }

  private static PsiElementPattern.Capture<PsiElement> defaultOrGlobalKeyword() {
    return inScssSassFile(CSS_IDENT).
      afterLeaf(psiElement().
                  withSuperParent(2, SassScssVariableDeclaration.class).
                  withText("!"));
  }

  private static PsiElementPattern.Capture<PsiElement> optionalKeyword() {
    return CssCompletionContributor.afterExclamationPoint(psiElement(SCSSExtendStatementImpl.class));
  }

  private static PsiElementPattern.Capture<PsiElement> atRootQueryName() {
    return inScssSassFile(CSS_IDENT).
      withParent(not(psiElement(SCSS_AT_ROOT_QUERY_VALUE))).
      withSuperParent(2, psiElement(SCSS_AT_ROOT_QUERY));
  }

  private static PsiElementPattern.Capture<PsiElement> atRootQueryValue() {
    return inScssSassFile(CSS_IDENT).withParent(psiElement(SCSS_AT_ROOT_QUERY_VALUE));
  }

  private static PsiElementPattern.Capture<PsiElement> inScssSassFile() {
    return psiElement().inside(or(
      psiElement(SASS_STYLESHEET),
      psiElement(SCSS_STYLESHEET)));
  }

  /**
   * Same stylesheet restriction as the no-argument overload, but it also requires the given leaf
   * type.
   */
  private static PsiElementPattern.Capture<PsiElement> inScssSassFile(IElementType type) {
    return psiElement(type).inside(or(
      psiElement(SASS_STYLESHEET),
      psiElement(SCSS_STYLESHEET)));
  }
}
