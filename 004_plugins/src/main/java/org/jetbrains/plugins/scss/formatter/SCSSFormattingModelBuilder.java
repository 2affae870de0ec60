/*
 * Adapts the CSS formatter to SCSS by plugging a formatting extension into the CSS model builder.
 * The builder hands out one shared extension. Its addSubBlocks and addSubBlocksOfExtendedLanguage
 * methods turn each SCSS PSI element into a formatter block appended to the caller's list. They
 * return true when they handled the element and false so the caller falls back to its own
 * handling. Factory overrides send root, ruleset, media and supports nodes to SCSS block classes,
 * and property blocks get an indent chosen from their ancestors. Two inner block classes set
 * spacing and child indents for map literals and their entries.
 */
package org.jetbrains.plugins.scss.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.editor.CssFormattingElementVisitor;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.psi.SASSElementTypes;
import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;
import org.jetbrains.plugins.scss.psi.SCSSInterpolationImpl;
import org.jetbrains.plugins.scss.psi.SCSSOperationImpl;
import org.jetbrains.plugins.scss.psi.SassScssFunctionBodyImpl;
import org.jetbrains.plugins.scss.psi.SassScssInclude;
import org.jetbrains.plugins.scss.psi.SassScssPropertyRuleset;
import org.jetbrains.plugins.scss.psi.SassScssRuleset;
import org.jetbrains.plugins.scss.psi.SassScssStatement;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;
import org.jetbrains.plugins.scss.psi.SassScssVariableImpl;

public class SCSSFormattingModelBuilder extends CssFormattingModelBuilder {
  /**
   * Parent element types whose children are indented one level. isContainer checks against this
   * set, and addSubBlocksOfExtendedLanguage uses it to pick normal or no indent.
   */
  private static final TokenSet CONTAINERS = TokenSet.create(
    CssElementTypes.CSS_DECLARATION_BLOCK,
    CssElementTypes.CSS_PAGE_BLOCK,
    CssElementTypes.CSS_KEYFRAMES_RULE,
    SASSElementTypes.DECLARATION_BLOCK,
    SCSSElementTypes.SCSS_FUNCTION_BODY,
    SCSSElementTypes.SCSS_PROPERTY_RULESET
  );

  @Override
  protected CssFormattingExtension createExtension() {
    // Every call returns the same shared instance.
    return ScssFormattingExtension.INSTANCE;
  }

  protected static class ScssFormattingExtension extends CssFormattingExtension {
    /**
     * Single instance reused by createExtension; the class declares no fields of its own.
     */
    final static ScssFormattingExtension INSTANCE = new ScssFormattingExtension();

    @Override
    public boolean isComment(IElementType type) {
      // SCSS comment tokens are checked first, then the CSS ones.
      return SCSSTokenTypes.COMMENTS.contains(type) || super.isComment(type);
    }

    @Override
    public boolean addSubBlocks(PsiElement element, CssCodeStyleSettings settings, int propertyLength, List<Block> blocks) {
      // Nested property rulesets become normal-indent ruleset blocks; any other element returns
      // false and is left to the caller.
      if (element instanceof SassScssPropertyRuleset) {
        blocks.add(createRulesetBlock(element.getNode(), settings, Indent.getNormalIndent(), propertyLength, this, null));
        return true;
      }
      return false;
    }

    @Override
    public boolean addSubBlocksOfExtendedLanguage(PsiElement element, CssCodeStyleSettings settings, int propertyLength,
                                                  List<Block> blocks) {
      // Default indent for most branches below: normal when the parent's type is in CONTAINERS,
      // e.g. a variable declaration inside a declaration block, and none otherwise.
      Indent indent = isContainer(element.getParent().getNode().getElementType()) ? Indent.getNormalIndent() : Indent.getNoneIndent();
      // A new alignment is made per element only when VALUE_ALIGNMENT is 1 or 2; any other setting
      // passes null, so values are not aligned.
      Alignment alignment = settings.VALUE_ALIGNMENT == 2 || settings.VALUE_ALIGNMENT == 1
                            ? Alignment.createAlignment(true)
                            : null;
      // The branches are tested in order, and the first match adds exactly one block (or, for
      // function bodies, the children's blocks) and returns true; an element matching none returns
      // false.
      if (element instanceof SassScssVariableDeclaration) {
        blocks.add(new ScssVariableDeclarationBlock(element.getNode(), settings, indent, propertyLength, this, element.getTextLength(),
                                                    null, alignment));
        return true;
      }
      else if (element instanceof SassScssVariableImpl) {
        // Variable references are simple blocks with no indent, whatever the parent.
        blocks.add(new CssSimpleBlock(element.getNode(), settings, Indent.getNoneIndent(), propertyLength, this));
        return true;
      }
      else if (element.getNode().getElementType() == SCSSElementTypes.MAP) {
        blocks.add(new SassScssMapFormatterBlock(element, settings, propertyLength));
        return true;
      }
      else if (element.getNode().getElementType() == SCSSElementTypes.MAP_ENTRY) {
        blocks.add(new SassScssMapEntryFormatterBlock(element, settings, propertyLength));
        return true;
      }
      else if (element instanceof SassScssInclude) {
        // When a CSS block follows the include as a later sibling, the include is given no indent
        // instead of the container-based default.
        if (PsiTreeUtil.getNextSiblingOfType(element, CssBlock.class) != null) {
          indent = Indent.getNoneIndent();
        }
        blocks.add(new CssPropertyBlock(element.getNode(), settings, indent, propertyLength, this, element.getTextLength(),
                                        null, alignment));
        return true;
      }
      else if (element instanceof SassScssRuleset) {
        blocks.add(createRulesetBlock(element.getNode(), settings, indent, propertyLength, this, null));
        return true;
      }
      else if (element instanceof SassScssFunctionBodyImpl) {
        // Function bodies add no block of their own; the visitor walks the children and appends
        // their blocks straight into the same list, tagged with the function body type.
        element.acceptChildren(new CssFormattingElementVisitor(blocks, settings, propertyLength, this, null,
                                                               null, SCSSElementTypes.SCSS_FUNCTION_BODY, true));
        return true;
      }
      else if (element instanceof SassScssStatement) {
        // Plain statements go through createPropertyBlock, which picks its indent from the
        // ancestors, so the indent computed above is not used here.
        blocks.add(createPropertyBlock(element.getNode(), settings, propertyLength, this, element.getTextLength(), null, alignment));
        return true;
      }
      else if (element instanceof SCSSInterpolationImpl) {
        // Interpolations become a single leaf block with no indent.
        blocks.add(new LeafBlock(element.getNode(), Indent.getNoneIndent()));
        return true;
      }
      else if (element instanceof SCSSOperationImpl) {
        blocks.add(new CssSimpleBlock(element.getNode(), settings, Indent.getNoneIndent(), propertyLength, this));
        return true;
      }
      else if (element.getNode().getElementType() == SCSSElementTypes.SCSS_PARENTHESIS_EXPRESSION) {
        // Parenthesized expressions are formatted as term lists at continuation indent.
        blocks.add(createTermListBlock(element.getNode(), settings, Indent.getContinuationIndent(), propertyLength, -1, null, true));
        return true;
      }
      return false;
    }

    @Override
    protected boolean isContainer(@Nullable IElementType containerElementType) {
      return CONTAINERS.contains(containerElementType);
    }

    @Override
    public CssRootBlock createRootBlock(ASTNode node, CssCodeStyleSettings settings, int propertyLength, CssFormattingExtension extension) {
      return new ScssRootBlock(node, settings, propertyLength, extension);
    }

    @Override
    public CssRulesetBlock createRulesetBlock(ASTNode node,
                                              CssCodeStyleSettings settings,
                                              Indent indent,
                                              int propertyLength,
                                              CssFormattingExtension extension,
                                              @Nullable Alignment alignment) {
      // All rulesets become SCSSRulesetBlock with its SCSS spacing; the media and supports
      // factories below route here too.
      return new SCSSRulesetBlock(node, settings, indent, propertyLength, extension, alignment);
    }

    @Override
    public CssPropertyBlock createPropertyBlock(ASTNode node,
                                                CssCodeStyleSettings settings,
                                                int propertyLength,
                                                CssFormattingExtension extension,
                                                int propertyNameLength,
                                                @Nullable Alignment propertyValueAlignment,
                                                Alignment valueTermListAlignment) {
      // The signature carries no indent, so it is derived here. Direct children of a SASS property
      // ruleset get none. Nodes with a CssBlock or function body ancestor get normal. Top-level
      // nodes get none.
      Indent indent;
      // Reads the direct tree parent, so the node is expected to have one.
      if (node.getTreeParent().getElementType() == SASSElementTypes.PROPERTY_RULESET) {
        indent = Indent.getNoneIndent();
      }
      else if (PsiTreeUtil.getParentOfType(node.getPsi(), CssBlock.class) != null
               || PsiTreeUtil.getParentOfType(node.getPsi(), SassScssFunctionBodyImpl.class) != null) {
        indent = Indent.getNormalIndent();
      }
      else {
        indent = Indent.getNoneIndent();
      }

      return super.createPropertyBlock(node, settings, indent, propertyLength, extension, propertyNameLength, propertyValueAlignment,
                                       valueTermListAlignment);
    }

    @Override
    public CssFormatterBlock createMediaBlock(ASTNode node,
                                              CssCodeStyleSettings settings,
                                              Indent indent,
                                              int propertyWidth,
                                              CssFormattingExtension extension) {
      // Media rules are formatted like rulesets, with no alignment.
      return createRulesetBlock(node, settings, indent, propertyWidth, extension, null);
    }

    @Override
    public CssFormatterBlock createSupportsBlock(ASTNode node,
                                                 CssCodeStyleSettings settings,
                                                 Indent indent,
                                                 int propertyWidth,
                                                 CssFormattingExtension extension) {
      // Supports rules are formatted like rulesets as well.
      return createRulesetBlock(node, settings, indent, propertyWidth, extension, null);
    }

    /**
     * Block for a map literal. It is not indented itself; its entries are created with
     * continuation indent.
     */
    private class SassScssMapFormatterBlock extends CssFormatterBlock {
      public SassScssMapFormatterBlock(PsiElement element, CssCodeStyleSettings settings, int propertyWidth) {
        super(element.getNode(), settings, Indent.getNoneIndent(), propertyWidth, ScssFormattingExtension.this);
      }

      @Nullable
      @Override
      public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
        // Rules, in order: no space and no line break before a comma; no space after "(" or before
        // ")", with line breaks kept; otherwise exactly one space, with line breaks kept. For "(a:
        // 1, b: 2)", "(" to "a: 1" gets 0 spaces, "a: 1" to "," gets 0, and "," to "b: 2" gets 1.
        if (child1 instanceof CssFormatterBlock && child2 instanceof CssFormatterBlock) {
          CssFormatterBlock formatterBlock1 = (CssFormatterBlock)child1;
          CssFormatterBlock formatterBlock2 = (CssFormatterBlock)child2;
          if (formatterBlock2.myType == CssElementTypes.CSS_COMMA) {
            return Spacing.createSpacing(0, 0, 0, false, 0);
          }
          if (formatterBlock1.myType == CssElementTypes.CSS_LPAREN || formatterBlock2.myType == CssElementTypes.CSS_RPAREN) {
            return Spacing.createSpacing(0, 0, 0, true, 0);
          }
          return Spacing.createSpacing(1, 1, 0, true, 0);
        }
        // Returning null for other block kinds leaves their spacing to the formatter.
        return null;
      }

      @Override
      public boolean shouldIndentContent() {
        return true;
      }

      @NotNull
      @Override
      public ChildAttributes getChildAttributes(int newChildIndex) {
        // A child typed into a map gets continuation indent, matching the indent the entries are
        // built with.
        return new ChildAttributes(Indent.getContinuationIndent(), null);
      }
    }

    /**
     * Block for one map entry, at continuation indent relative to the map; its own content is not
     * indented further.
     */
    private class SassScssMapEntryFormatterBlock extends CssFormatterBlock {
      public SassScssMapEntryFormatterBlock(PsiElement element, CssCodeStyleSettings settings, int propertyWidth) {
        super(element.getNode(), settings, Indent.getContinuationIndent(), propertyWidth, ScssFormattingExtension.this);
      }

      @Override
      public boolean shouldIndentContent() {
        return false;
      }

      @Nullable
      @Override
      public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
        // Between any two children of an entry: zero or one space, no forced line break, existing
        // breaks kept, at most one blank line kept.
        return Spacing.createSpacing(0, 1, 0, true, 1);
      }

      @NotNull
      @Override
      public ChildAttributes getChildAttributes(int newChildIndex) {
        // A child typed inside an entry gets no extra indent.
        return new ChildAttributes(Indent.getNoneIndent(), null);
      }
    }
  }
}
