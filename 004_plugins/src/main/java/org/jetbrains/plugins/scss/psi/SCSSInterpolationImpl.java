/*
 * Gives an interpolation node a plain PSI element. Unlike the directive wrappers, it is not a
 * SassScssStatement and adds no members.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An interpolation #{...}.
 */
public class SCSSInterpolationImpl extends ASTWrapperPsiElement {
  public SCSSInterpolationImpl(@NotNull ASTNode node) {
    super(node);
  }
}
