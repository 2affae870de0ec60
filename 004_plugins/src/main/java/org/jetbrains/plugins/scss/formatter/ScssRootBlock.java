/*
 * Formatting block for the root node of an SCSS file. It adds no behaviour and passes node,
 * settings, property length and extension to the CSS root block.
 */
package org.jetbrains.plugins.scss.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;

/**
 * The block of a whole SCSS file.
 */
public class ScssRootBlock extends CssFormattingModelBuilder.CssRootBlock {
  public ScssRootBlock(ASTNode node, CssCodeStyleSettings settings, int propertyLength,
                       CssFormattingModelBuilder.CssFormattingExtension extension) {
    super(node, settings, propertyLength, extension);
  }
}
