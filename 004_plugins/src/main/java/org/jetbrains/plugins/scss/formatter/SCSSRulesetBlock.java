/*
 * Ruleset block for SCSS that changes two behaviors of the CSS ruleset block. The first is the
 * indent offered for a new child placed after a nested ruleset. The second is the spacing between
 * children. getSpacing is an ordered chain where the first matching rule wins. Pairs that no rule
 * covers fall back to the CSS ruleset spacing.
 */
package org.jetbrains.plugins.scss.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.scss.SCSSElementTypes;

public class SCSSRulesetBlock extends CssFormattingModelBuilder.CssRulesetBlock {
  public SCSSRulesetBlock(ASTNode node,
                          CssCodeStyleSettings settings,
                          Indent indent,
                          int propertyLength,
                          CssFormattingModelBuilder.CssFormattingExtension extension,
                          Alignment alignment) {
    super(node, settings, indent, propertyLength, extension, alignment);
  }

  @Override
  @NotNull
  public ChildAttributes getChildAttributes(final int newChildIndex) {
    final List<Block> subBlocks = getSubBlocks();
    // Only checked when a previous sibling exists: index 0 has none, and the upper bound keeps
    // get(newChildIndex - 1) inside the list.
    if (newChildIndex > 0 && newChildIndex - 1 < subBlocks.size()) {
      final Block prevSubBlock = subBlocks.get(newChildIndex - 1);

      if (prevSubBlock instanceof CssFormattingModelBuilder.CssFormatterBlock) {
        final ASTNode item = ((CssFormattingModelBuilder.CssFormatterBlock)prevSubBlock).getNode();

        // After a nested ruleset, the new child reuses that ruleset's indent so it lines up with
        // it; in every other case the CSS rule decides.
        if (item instanceof CssRuleset) {
          return new ChildAttributes(prevSubBlock.getIndent(), null);
        }
      }
    }
    return super.getChildAttributes(newChildIndex);
  }

  @Override
  @Nullable
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    if (child1 instanceof CssFormattingModelBuilder.CssFormatterBlock && child2 instanceof CssFormattingModelBuilder.CssFormatterBlock) {
      final CssFormattingModelBuilder.CssFormatterBlock formatterBlock1 = (CssFormattingModelBuilder.CssFormatterBlock)child1;
      final CssFormattingModelBuilder.CssFormatterBlock formatterBlock2 = (CssFormattingModelBuilder.CssFormatterBlock)child2;

      IElementType elType1 = formatterBlock1.getNode().getElementType();
      IElementType elType2 = formatterBlock2.getNode().getElementType();

      // A ruleset on either side forces a line break and keeps at most one blank line; this is
      // checked before the punctuation rules below.
      if (child1 instanceof CssFormattingModelBuilder.CssRulesetBlock || child2 instanceof CssFormattingModelBuilder.CssRulesetBlock) {
        return Spacing.createSpacing(1, 1, 1, true, 1);
      }
      else if (elType1 == CssElementTypes.CSS_RPAREN && elType2 == CssElementTypes.CSS_LBRACE) {
        // ") {" gets exactly one space on the same line, e.g. "@include m($x) {".
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }
      // no spaces inside parentheses or before the argument list of a mixin declaration or function call
      else if (elType1 == CssElementTypes.CSS_LPAREN
               || (formatterBlock1.getNode().getTreeParent().getElementType() == SCSSElementTypes.SCSS_MIXIN_DECLARATION
                   || elType1 == CssElementTypes.CSS_FUNCTION_TOKEN) && elType2 == CssElementTypes.CSS_LPAREN
               || elType2 == CssElementTypes.CSS_RPAREN) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      else if (elType2 == CssElementTypes.CSS_COLON) {
        // No space before a colon.
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      else if (elType1 == CssElementTypes.CSS_COLON && elType2 != CssElementTypes.CSS_LBRACE &&
               !(child2 instanceof CssFormattingModelBuilder.CssTermListBlock)) {
        // After a colon there is no space unless a "{" or a term list follows. A value term list
        // falls through to the CSS spacing instead.
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      else if (elType2 == CssElementTypes.CSS_ATKEYWORD) {
        // An at-keyword starts on its own line, with at most one blank line kept before it.
        return Spacing.createSpacing(1, 1, 1, true, 1);
      }
      // After a media block: with KEEP_SINGLE_LINE_BLOCKS set, one space and existing breaks kept;
      // otherwise a line break is forced and one blank line may be kept.
      if (child1 instanceof CssFormattingModelBuilder.CssMediaBlock) {
        return getSettings().KEEP_SINGLE_LINE_BLOCKS
               ? Spacing.createSpacing(1, 1, 0, true, 0)
               : Spacing.createSpacing(2, 2, 1, true, 1);
      }
      return super.getSpacing(child1, child2);
    }
    // Pairs that are not both formatter blocks get null, leaving spacing to the formatter.
    return null;
  }
}
