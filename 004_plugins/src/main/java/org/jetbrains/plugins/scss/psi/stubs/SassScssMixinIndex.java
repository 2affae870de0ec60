/*
 * Declares the stub index from a mixin's name to its declarations, with a lookup over it. The
 * static KEY is created once, and getKey returns that same key, so registration and lookups agree.
 * process hands each declaration with the given name in the scope to the processor.
 */
package org.jetbrains.plugins.scss.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.psi.SassScssMixinDeclaration;

/**
 * Mixin declarations by name.
 */
public class SassScssMixinIndex extends StringStubIndexExtension<SassScssMixinDeclaration> {
  public static final StubIndexKey<String, SassScssMixinDeclaration> KEY = StubIndexKey.createIndexKey("sass.mixins");

  @NotNull
  @Override
  public StubIndexKey<String, SassScssMixinDeclaration> getKey() {
    return KEY;
  }

  public static boolean process(@NotNull String name, @NotNull Project project, @NotNull GlobalSearchScope scope,
                                @NotNull Processor<SassScssMixinDeclaration> processor) {
    // Returns false once the processor stops the search by returning false, and true otherwise.
    return StubIndex.getInstance().processElements(KEY, name, project, scope, SassScssMixinDeclaration.class, processor);
  }
}
