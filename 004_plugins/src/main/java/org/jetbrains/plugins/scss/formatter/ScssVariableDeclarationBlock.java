/*
 * Formatting block for variable declarations that forwards every constructor argument to
 * CssPropertyBlock unchanged and overrides nothing. A distinct type is what separates it from
 * property blocks.
 */
package org.jetbrains.plugins.scss.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * The block of a variable declaration, laid out like a property declaration.
 */
public class ScssVariableDeclarationBlock extends CssFormattingModelBuilder.CssPropertyBlock {
  public ScssVariableDeclarationBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int propertyLength,
                                      CssFormattingModelBuilder.CssFormattingExtension extension, int propertyNameLength,
                                      @Nullable Alignment propertyValueAlignment, @Nullable Alignment valueTermListAlignment) {
    // Arguments pass through in the same order; both alignments may be null.
    super(node, settings, indent, propertyLength, extension, propertyNameLength, propertyValueAlignment, valueTermListAlignment);
  }
}
