// Stand-in for the host IDE's CssFormattingElementVisitor: makes the formatting blocks of the elements it visits. A language's
// extension is asked first; else a ruleset, declaration, @media, @supports and term list get their CSS blocks, any other
// element a plain one. Children of a container but its braces are indented one level; white space makes no block.
package com.intellij.psi.css.impl.util.editor;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class CssFormattingElementVisitor extends PsiElementVisitor {
  private final List<Block> myBlocks;
  private final CssCodeStyleSettings mySettings;
  private final int myPropertyLength;
  private final CssFormattingModelBuilder.CssFormattingExtension myExtension;
  private final Alignment myPropertyValueAlignment;
  private final Alignment myValueTermListAlignment;
  private final boolean myInContainer;

  public CssFormattingElementVisitor(@NotNull List<Block> blocks, @NotNull CssCodeStyleSettings settings, int propertyLength,
                                     @NotNull CssFormattingModelBuilder.CssFormattingExtension extension,
                                     @Nullable Alignment propertyValueAlignment, @Nullable Alignment valueTermListAlignment,
                                     @Nullable IElementType containerType, boolean inContainer) {
    myBlocks = blocks;
    mySettings = settings;
    myPropertyLength = propertyLength;
    myExtension = extension;
    myPropertyValueAlignment = propertyValueAlignment;
    myValueTermListAlignment = valueTermListAlignment;
    myInContainer = inContainer || extension.isContainer(containerType);
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    ASTNode node = element.getNode();
    if (node == null || node.getText().isBlank()) return;
    if (myExtension.addSubBlocks(element, mySettings, myPropertyLength, myBlocks) ||
        myExtension.addSubBlocksOfExtendedLanguage(element, mySettings, myPropertyLength, myBlocks)) {
      return;
    }
    IElementType type = node.getElementType();
    boolean brace = type == CssElementTypes.CSS_LBRACE || type == CssElementTypes.CSS_RBRACE;
    Indent indent = myInContainer && !brace ? Indent.getNormalIndent() : Indent.getNoneIndent();
    if (type == CssElementTypes.CSS_RULESET) {
      myBlocks.add(myExtension.createRulesetBlock(node, mySettings, indent, myPropertyLength, myExtension, null));
    }
    else if (type == CssElementTypes.CSS_DECLARATION) {
      myBlocks.add(myExtension.createPropertyBlock(node, mySettings, myPropertyLength, myExtension, node.getFirstChildNode().getText().length(),
                                                   myPropertyValueAlignment, myValueTermListAlignment));
    }
    else if (type == CssElementTypes.CSS_MEDIA) {
      myBlocks.add(myExtension.createMediaBlock(node, mySettings, indent, myPropertyLength, myExtension));
    }
    else if (type == CssElementTypes.CSS_SUPPORTS) {
      myBlocks.add(myExtension.createSupportsBlock(node, mySettings, indent, myPropertyLength, myExtension));
    }
    else if (type == CssElementTypes.CSS_TERM_LIST) {
      myBlocks.add(myExtension.createTermListBlock(node, mySettings, Indent.getNoneIndent(), myPropertyLength, 0, myValueTermListAlignment, false));
    }
    else {
      myBlocks.add(new CssFormattingModelBuilder.CssFormatterBlock(node, mySettings, indent, myPropertyLength, myExtension));
    }
  }
}
