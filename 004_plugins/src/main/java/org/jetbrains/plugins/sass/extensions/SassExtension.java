package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sass functions defined in Ruby in a module's files.
 */
public class SassExtension {
  /** The Ruby-defined functions of the name visible from the context in the module. */
  @NotNull
  public static Collection<SassExtensionFunctionInfo> findExtensionFunctionInfos(@NotNull String name, @Nullable PsiElement context,
                                                                                 @Nullable Module module) {
    throw new UnsupportedOperationException("SASS-3");
  }
}
