/*
 * Gives the node of an expression operation a plain PSI element. It is not a SassScssStatement and
 * adds no behavior.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An operation of a Sass expression.
 */
public class SCSSOperationImpl extends ASTWrapperPsiElement {
  public SCSSOperationImpl(@NotNull ASTNode node) {
    super(node);
  }
}
