// Stand-in for the host IDE's CSS formatter: the blocks of a CSS-family file and the extension through which a
// language adds its own blocks.
package com.intellij.psi.css.impl.util.editor;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class CssFormattingModelBuilder {
  protected CssFormattingExtension createExtension() {
    return new CssFormattingExtension();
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

    public CssFormatterBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength, CssFormattingExtension extension) {
      myType = node.getElementType();
      myNode = node;
      mySettings = settings;
      myIndent = indent;
    }

    @NotNull
    public ASTNode getNode() {
      return myNode;
    }

    @NotNull
    public CssCodeStyleSettings getSettings() {
      return mySettings;
    }

    @Nullable
    @Override
    public Indent getIndent() {
      return myIndent;
    }

    @NotNull
    @Override
    public List<Block> getSubBlocks() {
      throw new UnsupportedOperationException("SASS-3");
    }

    @Nullable
    @Override
    public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
      throw new UnsupportedOperationException("SASS-3");
    }

    @NotNull
    @Override
    public ChildAttributes getChildAttributes(int newChildIndex) {
      throw new UnsupportedOperationException("SASS-3");
    }

    public boolean shouldIndentContent() {
      throw new UnsupportedOperationException("SASS-3");
    }
  }

  public static class CssSimpleBlock extends CssFormatterBlock {
    public CssSimpleBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength, CssFormattingExtension extension) {
      super(node, settings, indent, propertyLength, extension);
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
  }

  public static class CssPropertyBlock extends CssFormatterBlock {
    public CssPropertyBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength, CssFormattingExtension extension,
                            int propertyNameLength, @Nullable Alignment propertyValueAlignment, @Nullable Alignment valueTermListAlignment) {
      super(node, settings, indent, propertyLength, extension);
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

  /** A block of one token. */
  public static class LeafBlock extends CssFormatterBlock {
    public LeafBlock(ASTNode node, Indent indent) {
      super(node, new CssCodeStyleSettings(), indent, 0, null);
    }
  }
}
