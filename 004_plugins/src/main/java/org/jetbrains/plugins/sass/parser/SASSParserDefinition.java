package org.jetbrains.plugins.sass.parser;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.impl.CssAtRuleImpl;
import com.intellij.psi.css.impl.CssBlockImpl;
import com.intellij.psi.css.impl.CssDeclarationImpl;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.CssFunctionImpl;
import com.intellij.psi.css.impl.CssRulesetImpl;
import com.intellij.psi.css.impl.CssSelectorListImpl;
import com.intellij.psi.css.impl.CssSimpleSelectorImpl;
import com.intellij.psi.css.impl.CssTermImpl;
import com.intellij.psi.css.impl.CssTermListImpl;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.sass.psi.SASSElementTypes;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.lexer.SassScssLexer;
import org.jetbrains.plugins.scss.psi.SCSSEachStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSExtendStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSForStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSIfStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSInterpolationImpl;
import org.jetbrains.plugins.scss.psi.SCSSOperationImpl;
import org.jetbrains.plugins.scss.psi.SCSSWhileStatementImpl;
import org.jetbrains.plugins.scss.psi.SassScssFunctionBodyImpl;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclarationImpl;
import org.jetbrains.plugins.scss.psi.SassScssInclude;
import org.jetbrains.plugins.scss.psi.SassScssMixinDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelectorImpl;
import org.jetbrains.plugins.scss.psi.SassScssPropertyRuleset;
import org.jetbrains.plugins.scss.psi.SassScssStylesheetFileImpl;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssVariableImpl;
import org.jetbrains.plugins.scss.references.SassScssFunctionReference;
import org.jetbrains.plugins.scss.references.SassScssImportReference;

/**
 * Parsing of .sass files: the indented-syntax lexer and SASSParser.
 */
public class SASSParserDefinition implements ParserDefinition {
  public static final IFileElementType SASS_FILE = new IFileElementType("SASS_FILE", SASSLanguage.INSTANCE);

  @NotNull
  public Lexer createLexer(Project project) {
    return new SassScssLexer(true);
  }

  public PsiParser createParser(Project project) {
    return new SASSParser();
  }

  public IFileElementType getFileNodeType() {
    return SASS_FILE;
  }

  @NotNull
  public TokenSet getWhitespaceTokens() {
    return SASSTokenTypes.WHITESPACE_TOKENS;
  }

  @NotNull
  public TokenSet getCommentTokens() {
    return SASSTokenTypes.COMMENTS;
  }

  /** The PSI of Sass and SCSS nodes and of the CSS nodes their trees hold. */
  @NotNull
  public PsiElement createElement(@NotNull ASTNode node) {
    Function<ASTNode, PsiElement> factory = ourElements.get(node.getElementType());
    return factory != null ? factory.apply(node) : new ASTWrapperPsiElement(node);
  }

  @NotNull
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new SassScssStylesheetFileImpl(viewProvider, SASSLanguage.INSTANCE);
  }

  private static final Map<IElementType, Function<ASTNode, PsiElement>> ourElements = Map.ofEntries(
    Map.entry(SASSElementTypes.VARIABLE, SassScssVariableImpl::new),
    Map.entry(SASSElementTypes.VARIABLE_DECLARATION, SassScssVariableDeclaration::new),
    Map.entry(SASSElementTypes.MIXIN, SassScssMixinDeclaration::new),
    Map.entry(SASSElementTypes.INCLUDE, SassScssInclude::new),
    Map.entry(SASSElementTypes.FUNCTION_DECLARATION, SassScssFunctionDeclarationImpl::new),
    Map.entry(SASSElementTypes.FUNCTION_BODY, SassScssFunctionBodyImpl::new),
    Map.entry(SASSElementTypes.PLACEHOLDER_SELECTOR, SassScssPlaceholderSelectorImpl::new),
    Map.entry(SASSElementTypes.PROPERTY_RULESET, SassScssPropertyRuleset::new),
    Map.entry(SASSElementTypes.EACH_STATEMENT, SCSSEachStatementImpl::new),
    Map.entry(SASSElementTypes.FOR_STATEMENT, SCSSForStatementImpl::new),
    Map.entry(SASSElementTypes.IF_STATEMENT, SCSSIfStatementImpl::new),
    Map.entry(SASSElementTypes.WHILE_STATEMENT, SCSSWhileStatementImpl::new),
    Map.entry(SASSElementTypes.EXTEND, SCSSExtendStatementImpl::new),
    Map.entry(SASSElementTypes.INTERPOLATION, SCSSInterpolationImpl::new),
    Map.entry(SASSElementTypes.EXPRESSION, SCSSOperationImpl::new),
    Map.entry(SASSElementTypes.DECLARATION_BLOCK, CssBlockImpl::new),
    Map.entry(SASSElementTypes.AT_ROOT, CssAtRuleImpl::new),
    Map.entry(CssElementTypes.CSS_MEDIA, CssAtRuleImpl::new),
    Map.entry(CssElementTypes.CSS_RULESET, CssRulesetImpl::new),
    Map.entry(CssElementTypes.CSS_SELECTOR_LIST, CssSelectorListImpl::new),
    Map.entry(CssElementTypes.CSS_SIMPLE_SELECTOR, CssSimpleSelectorImpl::new),
    Map.entry(CssElementTypes.CSS_DECLARATION, CssDeclarationImpl::new),
    Map.entry(CssElementTypes.CSS_TERM_LIST, CssTermListImpl::new),
    Map.entry(CssElementTypes.CSS_TERM, CssTermImpl::new),
    Map.entry(CssElementTypes.CSS_FUNCTION, node -> new CssFunctionImpl(node) {
      @NotNull
      @Override
      public PsiReference[] getReferences() {
        return new PsiReference[]{new SassScssFunctionReference(this)};
      }
    }),
    Map.entry(CssElementTypes.CSS_IMPORT, node -> new CssAtRuleImpl(node) {
      /** A reference to each part of each quoted path, or of the unquoted path of the indented syntax. */
      @NotNull
      @Override
      public PsiReference[] getReferences() {
        List<PsiReference> references = new ArrayList<PsiReference>();
        for (PsiElement child : getChildren()) {
          if (child.getNode().getElementType() == CssElementTypes.CSS_STRING) {
            addPath(references, StringUtil.stripQuotesAroundValue(child.getText()), child.getTextOffset() - getTextOffset() + 1);
          }
        }
        String unquoted = getText().substring(getFirstChild().getTextLength());
        if (references.isEmpty() && !unquoted.trim().isEmpty()) {
          addPath(references, unquoted.trim(), getFirstChild().getTextLength() + unquoted.indexOf(unquoted.trim()));
        }
        return references.toArray(PsiReference.EMPTY_ARRAY);
      }

      private void addPath(List<PsiReference> references, String path, int start) {
        references.addAll(Arrays.asList(new FileReferenceSet(path, this, start) {
          @NotNull
          @Override
          protected FileReference createFileReference(TextRange range, int index, String text) {
            return new SassScssImportReference(this, range, index, text);
          }
        }.getAllReferences()));
      }
    }));
}
