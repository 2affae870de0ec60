/*
 * Connects .sass files to the IntelliJ parsing API. SassScssLexer in indented mode feeds
 * SASSParser, which builds a tree rooted at SASS_FILE, and the whitespace and comment sets tell
 * the tree builder which tokens to pass over. createElement then turns each composite node into
 * PSI: shared Sass/SCSS classes for Sass node types, CSS classes for CSS node types. createFile
 * wraps the root. Function calls and imports get anonymous PSI subclasses that supply their own
 * references.
 */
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
  /**
   * Root node type of every .sass tree, returned by getFileNodeType and tied to SASSLanguage.
   */
  public static final IFileElementType SASS_FILE = new IFileElementType("SASS_FILE", SASSLanguage.INSTANCE);

  @NotNull
  public Lexer createLexer(Project project) {
    // true selects indented mode: line breaks become EOL, leading whitespace becomes INDENT, and
    // "+" or "=" opening a line become the include and mixin signs.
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
    // The set includes EOL and INDENT, so the builder treats line breaks and indentation as
    // whitespace, just like spaces.
    return SASSTokenTypes.WHITESPACE_TOKENS;
  }

  @NotNull
  public TokenSet getCommentTokens() {
    // Only CSS_COMMENT, because the lexer gives both block and line comments that one type.
    return SASSTokenTypes.COMMENTS;
  }

  /** The PSI of Sass and SCSS nodes and of the CSS nodes their trees hold. */
  @NotNull
  public PsiElement createElement(@NotNull ASTNode node) {
    // Types are compared by identity, in this order, and the first match wins; any type not listed
    // falls through to a plain ASTWrapperPsiElement at the end. SASSElementTypes.DECLARATION and
    // TERM_LIST are the CSS objects, so they reach the CSS_DECLARATION and CSS_TERM_LIST branches.
    IElementType type = node.getElementType();
    if (type == SASSElementTypes.VARIABLE) return new SassScssVariableImpl(node);
    if (type == SASSElementTypes.VARIABLE_DECLARATION) return new SassScssVariableDeclaration(node);
    if (type == SASSElementTypes.MIXIN) return new SassScssMixinDeclaration(node);
    if (type == SASSElementTypes.INCLUDE) return new SassScssInclude(node);
    if (type == SASSElementTypes.FUNCTION_DECLARATION) return new SassScssFunctionDeclarationImpl(node);
    if (type == SASSElementTypes.FUNCTION_BODY) return new SassScssFunctionBodyImpl(node);
    if (type == SASSElementTypes.PLACEHOLDER_SELECTOR) return new SassScssPlaceholderSelectorImpl(node);
    if (type == SASSElementTypes.PROPERTY_RULESET) return new SassScssPropertyRuleset(node);
    if (type == SASSElementTypes.EACH_STATEMENT) return new SCSSEachStatementImpl(node);
    if (type == SASSElementTypes.FOR_STATEMENT) return new SCSSForStatementImpl(node);
    if (type == SASSElementTypes.IF_STATEMENT) return new SCSSIfStatementImpl(node);
    if (type == SASSElementTypes.WHILE_STATEMENT) return new SCSSWhileStatementImpl(node);
    if (type == SASSElementTypes.EXTEND) return new SCSSExtendStatementImpl(node);
    if (type == SASSElementTypes.INTERPOLATION) return new SCSSInterpolationImpl(node);
    if (type == SASSElementTypes.EXPRESSION) return new SCSSOperationImpl(node);
    // Sass block and @at-root nodes reuse the CSS block and at-rule PSI, as @media does below.
    if (type == SASSElementTypes.DECLARATION_BLOCK) return new CssBlockImpl(node);
    if (type == SASSElementTypes.AT_ROOT) return new CssAtRuleImpl(node);
    if (type == CssElementTypes.CSS_MEDIA) return new CssAtRuleImpl(node);
    if (type == CssElementTypes.CSS_RULESET) return new CssRulesetImpl(node);
    if (type == CssElementTypes.CSS_SELECTOR_LIST) return new CssSelectorListImpl(node);
    if (type == CssElementTypes.CSS_SIMPLE_SELECTOR) return new CssSimpleSelectorImpl(node);
    if (type == CssElementTypes.CSS_DECLARATION) return new CssDeclarationImpl(node);
    if (type == CssElementTypes.CSS_TERM_LIST) return new CssTermListImpl(node);
    if (type == CssElementTypes.CSS_TERM) return new CssTermImpl(node);
    // The override returns exactly one SassScssFunctionReference and drops whatever
    // CssFunctionImpl would give on its own, so a call resolves through Sass function lookup.
    if (type == CssElementTypes.CSS_FUNCTION) return new CssFunctionImpl(node) {
      @NotNull
      @Override
      public PsiReference[] getReferences() {
        return new PsiReference[]{new SassScssFunctionReference(this)};
      }
    };
    // @import nodes keep at-rule PSI but build file references for the imported paths.
    if (type == CssElementTypes.CSS_IMPORT) return new CssAtRuleImpl(node) {
      /** A reference to each part of each quoted path, or of the unquoted path of the indented syntax. */
      @NotNull
      @Override
      public PsiReference[] getReferences() {
        List<PsiReference> references = new ArrayList<PsiReference>();
        // Each CSS_STRING child adds its own reference set, so @import "a", "b" yields references
        // for both paths.
        for (PsiElement child : getChildren()) {
          if (child.getNode().getElementType() == CssElementTypes.CSS_STRING) {
            // The path starts one character past the string's start, which skips the opening
            // quote, and the offset is relative to this element. For example, in @import "a/b" the
            // quote is at 8, so the path starts at 9.
            addPath(references, StringUtil.stripQuotesAroundValue(child.getText()), child.getTextOffset() - getTextOffset() + 1);
          }
        }
        // The text after the first child; for "@import foo/bar" this is " foo/bar".
        String unquoted = getText().substring(getFirstChild().getTextLength());
        // Used only when no quoted string gave a reference and something non-blank remains. The
        // leading blanks are added to the offset: for "@import  foo", 7 + 2 puts the start at 9.
        if (references.isEmpty() && !unquoted.trim().isEmpty()) {
          addPath(references, unquoted.trim(), getFirstChild().getTextLength() + unquoted.indexOf(unquoted.trim()));
        }
        // If neither form matched, the result is an empty array.
        return references.toArray(PsiReference.EMPTY_ARRAY);
      }

      // FileReferenceSet splits the path into one reference per segment, each created as a
      // SassScssImportReference. start places the ranges on the path text inside this element.
      private void addPath(List<PsiReference> references, String path, int start) {
        references.addAll(Arrays.asList(new FileReferenceSet(path, this, start) {
          @NotNull
          @Override
          protected FileReference createFileReference(TextRange range, int index, String text) {
            return new SassScssImportReference(this, range, index, text);
          }
        }.getAllReferences()));
      }
    };
    // Fallback for every node type not matched above, such as maps, parameters and @return.
    return new ASTWrapperPsiElement(node);
  }

  @NotNull
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    // The root PSI class is shared with SCSS and is told the language is Sass.
    return new SassScssStylesheetFileImpl(viewProvider, SASSLanguage.INSTANCE);
  }
}
