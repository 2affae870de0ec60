// Stand-in for the host IDE's CssAtRuleImpl: an @-rule.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssAtRule;
import org.jetbrains.annotations.NotNull;

public class CssAtRuleImpl extends ASTWrapperPsiElement implements CssAtRule {
  public CssAtRuleImpl(@NotNull ASTNode node) {
    super(node);
  }
}
