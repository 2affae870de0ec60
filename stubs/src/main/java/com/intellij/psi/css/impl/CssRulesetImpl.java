// Stand-in for the host IDE's CssRulesetImpl: a CSS rule set: selectors and a block.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssRuleset;
import org.jetbrains.annotations.NotNull;

public class CssRulesetImpl extends ASTWrapperPsiElement implements CssRuleset {
  public CssRulesetImpl(@NotNull ASTNode node) {
    super(node);
  }
}
