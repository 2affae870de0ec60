/*
 * Declares the stub index from a function's name to its declarations, typed by the
 * SassScssFunctionDeclaration interface, with a lookup over it. The static KEY is what getKey
 * returns, so registration and lookups share one key. process hands each declaration of the given
 * name within the scope to the processor.
 */
package org.jetbrains.plugins.scss.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.psi.SassScssFunctionDeclaration;

/**
 * Function declarations by name.
 */
public class ScssFunctionsIndex extends StringStubIndexExtension<SassScssFunctionDeclaration> {
  public static final StubIndexKey<String, SassScssFunctionDeclaration> KEY = StubIndexKey.createIndexKey("sass.functions");

  @NotNull
  @Override
  public StubIndexKey<String, SassScssFunctionDeclaration> getKey() {
    return KEY;
  }

  public static boolean process(@NotNull String name, @NotNull Project project, @NotNull GlobalSearchScope scope,
                                @NotNull Processor<SassScssFunctionDeclaration> processor) {
    // Returns false once the processor stops the search by returning false, and true otherwise.
    return StubIndex.getInstance().processElements(KEY, name, project, scope, SassScssFunctionDeclaration.class, processor);
  }
}
