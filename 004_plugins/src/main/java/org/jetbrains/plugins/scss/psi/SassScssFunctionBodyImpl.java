/*
 * Wraps a function body node as a plain PSI element, not a SassScssStatement, with nothing beyond
 * its constructor.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * The body of an @function.
 */
public class SassScssFunctionBodyImpl extends ASTWrapperPsiElement {
  public SassScssFunctionBodyImpl(@NotNull ASTNode node) {
    super(node);
  }
}
