// Stand-in for the host IDE's CSS formatter: the blocks of a CSS-family file and the extension through which a
// language adds its own blocks. A block's children are the blocks of its node's children, a declaration block's
// children taken in its place; the spacing puts one declaration or rule a line, a space before "{" and after ",".
package com.intellij.psi.css.impl.util.editor;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CssFormattingModelBuilder implements FormattingModelBuilder {
  protected CssFormattingExtension createExtension() {
    return new CssFormattingExtension();
  }

  @NotNull
  @Override
  public FormattingModel createModel(@NotNull PsiElement element, @NotNull CodeStyleSettings settings) {
    CssFormattingExtension extension = createExtension();
    CssRootBlock root = extension.createRootBlock(element.getNode(), settings.getCustomSettings(CssCodeStyleSettings.class), 0, extension);
    return () -> root;
  }

  /** Where a language makes blocks of its own; the CSS answers are the defaults. */
  public static class CssFormattingExtension {
    public boolean isComment(IElementType type) {
      return type == CssElementTypes.CSS_COMMENT;
    }

    public boolean addSubBlocks(PsiElement element, CssCodeStyleSettings settings, int propertyLength, List<Block> blocks) {
      return false;
    }

    public boolean addSubBlocksOfExtendedLanguage(PsiElement element, CssCodeStyleSettings settings, int propertyLength, List<Block> blocks) {
      return false;
    }

    protected boolean isContainer(@Nullable IElementType containerElementType) {
      return containerElementType == CssElementTypes.CSS_DECLARATION_BLOCK;
    }

    public CssRootBlock createRootBlock(ASTNode node, CssCodeStyleSettings settings, int propertyLength, CssFormattingExtension extension) {
      return new CssRootBlock(node, settings, propertyLength, extension);
    }

    public CssRulesetBlock createRulesetBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength,
                                              CssFormattingExtension extension, @Nullable Alignment alignment) {
      return new CssRulesetBlock(node, settings, indent, propertyLength, extension, alignment);
    }

    public CssPropertyBlock createPropertyBlock(ASTNode node, CssCodeStyleSettings settings, int propertyLength,
                                                CssFormattingExtension extension, int propertyNameLength,
                                                @Nullable Alignment propertyValueAlignment, Alignment valueTermListAlignment) {
      return createPropertyBlock(node, settings, Indent.getNormalIndent(), propertyLength, extension, propertyNameLength,
                                 propertyValueAlignment, valueTermListAlignment);
    }

    public CssPropertyBlock createPropertyBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength,
                                                CssFormattingExtension extension, int propertyNameLength,
                                                @Nullable Alignment propertyValueAlignment, Alignment valueTermListAlignment) {
      return new CssPropertyBlock(node, settings, indent, propertyLength, extension, propertyNameLength, propertyValueAlignment,
                                  valueTermListAlignment);
    }

    public CssFormatterBlock createMediaBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyWidth,
                                              CssFormattingExtension extension) {
      return new CssMediaBlock(node, settings, indent, propertyWidth, extension);
    }

    public CssFormatterBlock createSupportsBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyWidth,
                                                 CssFormattingExtension extension) {
      return new CssMediaBlock(node, settings, indent, propertyWidth, extension);
    }

    public CssTermListBlock createTermListBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength,
                                                int propertyNameLength, @Nullable Alignment alignment, boolean insideParentheses) {
      return new CssTermListBlock(node, settings, indent, propertyLength, this);
    }
  }

  /** The block of one node; its type is the node's. */
  public static class CssFormatterBlock implements Block {
    public final IElementType myType;
    private final ASTNode myNode;
    private final CssCodeStyleSettings mySettings;
    private final Indent myIndent;
    private final int myPropertyLength;
    private final CssFormattingExtension myExtension;
    private List<Block> mySubBlocks;

    public CssFormatterBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength, CssFormattingExtension extension) {
      myType = node.getElementType();
      myNode = node;
      mySettings = settings;
      myIndent = indent;
      myPropertyLength = propertyLength;
      myExtension = extension;
    }

    @NotNull
    public ASTNode getNode() {
      return myNode;
    }

    @NotNull
    public CssCodeStyleSettings getSettings() {
      return mySettings;
    }

    @NotNull
    @Override
    public TextRange getTextRange() {
      return myNode.getTextRange();
    }

    @Nullable
    @Override
    public Indent getIndent() {
      return myIndent;
    }

    @NotNull
    @Override
    public List<Block> getSubBlocks() {
      if (mySubBlocks == null) {
        mySubBlocks = new ArrayList<>();
        for (ASTNode child : myNode.getChildren()) {
          PsiElement element = child.getPsi();
          if (element instanceof CssBlock) {
            element.acceptChildren(new CssFormattingElementVisitor(mySubBlocks, mySettings, myPropertyLength, myExtension, null, null,
                                                                   child.getElementType(), false));
          }
          else {
            new CssFormattingElementVisitor(mySubBlocks, mySettings, myPropertyLength, myExtension, null, null, myType, false)
              .visitElement(element);
          }
        }
      }
      return mySubBlocks;
    }

    @Nullable
    @Override
    public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
      IElementType type1 = child1 instanceof CssFormatterBlock ? ((CssFormatterBlock)child1).myType : null;
      IElementType type2 = child2 instanceof CssFormatterBlock ? ((CssFormatterBlock)child2).myType : null;
      if (type2 == CssElementTypes.CSS_SEMICOLON || type2 == CssElementTypes.CSS_COMMA) return Spacing.createSpacing(0, 0, 0, false, 0);
      if (type1 == CssElementTypes.CSS_COMMA) return Spacing.createSpacing(1, 1, 0, true, 1);
      if (type1 == CssElementTypes.CSS_LPAREN || type2 == CssElementTypes.CSS_RPAREN) return Spacing.createSpacing(0, 0, 0, true, 0);
      if (type2 == CssElementTypes.CSS_LBRACE) return Spacing.createSpacing(1, 1, 0, false, 0);
      if (type1 == CssElementTypes.CSS_LBRACE || type1 == CssElementTypes.CSS_RBRACE || type1 == CssElementTypes.CSS_SEMICOLON ||
          type2 == CssElementTypes.CSS_RBRACE) {
        return Spacing.createSpacing(1, 1, 1, true, 1);
      }
      return null;
    }

    @NotNull
    @Override
    public ChildAttributes getChildAttributes(int newChildIndex) {
      return new ChildAttributes(shouldIndentContent() ? Indent.getNormalIndent() : Indent.getNoneIndent(), null);
    }

    public boolean shouldIndentContent() {
      return false;
    }
  }

  /** A block laid out as one piece. */
  public static class CssSimpleBlock extends CssFormatterBlock {
    public CssSimpleBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength, CssFormattingExtension extension) {
      super(node, settings, indent, propertyLength, extension);
    }

    @NotNull
    @Override
    public List<Block> getSubBlocks() {
      return List.of();
    }
  }

  public static class CssRootBlock extends CssFormatterBlock {
    public CssRootBlock(ASTNode node, CssCodeStyleSettings settings, int propertyLength, CssFormattingExtension extension) {
      super(node, settings, Indent.getNoneIndent(), propertyLength, extension);
    }
  }

  public static class CssRulesetBlock extends CssFormatterBlock {
    public CssRulesetBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength, CssFormattingExtension extension,
                           @Nullable Alignment alignment) {
      super(node, settings, indent, propertyLength, extension);
    }

    @Override
    public boolean shouldIndentContent() {
      return true;
    }
  }

  public static class CssPropertyBlock extends CssFormatterBlock {
    /**
     * This stub drops the property name length and both alignments, so no property value is ever
     * aligned; the IDE's property block uses them to line values up when the code style asks for
     * alignment.
     */
    public CssPropertyBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength, CssFormattingExtension extension,
                            int propertyNameLength, @Nullable Alignment propertyValueAlignment, @Nullable Alignment valueTermListAlignment) {
      super(node, settings, indent, propertyLength, extension);
    }

    /** No space before the colon, one after it. */
    @Nullable
    @Override
    public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
      if (child2 instanceof CssFormatterBlock && ((CssFormatterBlock)child2).myType == CssElementTypes.CSS_COLON) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      if (child1 instanceof CssFormatterBlock && ((CssFormatterBlock)child1).myType == CssElementTypes.CSS_COLON) {
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }
      return super.getSpacing(child1, child2);
    }
  }

  public static class CssTermListBlock extends CssFormatterBlock {
    public CssTermListBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength, CssFormattingExtension extension) {
      super(node, settings, indent, propertyLength, extension);
    }
  }

  public static class CssMediaBlock extends CssFormatterBlock {
    public CssMediaBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength, CssFormattingExtension extension) {
      super(node, settings, indent, propertyLength, extension);
    }
  }

  /** A block of one token, or of a node whose text stays as it is. */
  public static class LeafBlock extends CssFormatterBlock {
    public LeafBlock(ASTNode node, Indent indent) {
      super(node, new CssCodeStyleSettings(), indent, 0, null);
    }

    @NotNull
    @Override
    public List<Block> getSubBlocks() {
      return List.of();
    }
  }
}
