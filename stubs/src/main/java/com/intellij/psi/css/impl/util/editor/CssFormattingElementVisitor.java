// Stand-in for the host IDE's CssFormattingElementVisitor: makes the formatting blocks of the elements it visits.
package com.intellij.psi.css.impl.util.editor;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class CssFormattingElementVisitor extends PsiElementVisitor {
  private final List<Block> myBlocks;

  public CssFormattingElementVisitor(@NotNull List<Block> blocks, @NotNull CssCodeStyleSettings settings, int propertyLength,
                                     @NotNull CssFormattingModelBuilder.CssFormattingExtension extension,
                                     @Nullable Alignment propertyValueAlignment, @Nullable Alignment valueTermListAlignment,
                                     @Nullable IElementType containerType, boolean inContainer) {
    myBlocks = blocks;
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    throw new UnsupportedOperationException("SASS-3");
  }
}
