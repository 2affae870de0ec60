/*
 * Keeps a string stub index from variable names to SassScssVariableDeclaration stubs. The platform
 * stores entries under the key that getKey returns, and process reads them back under that same
 * key.
 */
package org.jetbrains.plugins.scss.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.psi.SassScssVariableDeclaration;

/**
 * Variable declarations by name, without the dollar sign.
 */
public class ScssVariablesIndex extends StringStubIndexExtension<SassScssVariableDeclaration> {
  public static final StubIndexKey<String, SassScssVariableDeclaration> KEY = StubIndexKey.createIndexKey("sass.variables");

  @NotNull
  @Override
  public StubIndexKey<String, SassScssVariableDeclaration> getKey() {
    return KEY;
  }

  /**
   * Runs processor on each indexed declaration keyed by name within scope. Per the class comment,
   * name comes without the dollar sign, so $base is looked up as base.
   */
  public static boolean process(@NotNull String name, @NotNull Project project, @NotNull GlobalSearchScope scope,
                                @NotNull Processor<SassScssVariableDeclaration> processor) {
    return StubIndex.getInstance().processElements(KEY, name, project, scope, SassScssVariableDeclaration.class, processor);
  }
}
