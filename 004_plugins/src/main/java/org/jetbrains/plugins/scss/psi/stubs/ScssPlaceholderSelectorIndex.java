/*
 * Keeps a string stub index from placeholder selector names to SassScssPlaceholderSelector stubs.
 * The platform stores entries under the key that getKey returns, and process reads them back under
 * that same key.
 */
package org.jetbrains.plugins.scss.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.psi.SassScssPlaceholderSelector;

/**
 * Placeholder selectors by name, without the percent sign.
 */
public class ScssPlaceholderSelectorIndex extends StringStubIndexExtension<SassScssPlaceholderSelector> {
  public static final StubIndexKey<String, SassScssPlaceholderSelector> KEY = StubIndexKey.createIndexKey("sass.placeholders");

  @NotNull
  @Override
  public StubIndexKey<String, SassScssPlaceholderSelector> getKey() {
    return KEY;
  }

  /**
   * Runs processor on each indexed selector keyed by name within scope. Per the class comment,
   * name comes without the percent sign, so %box is looked up as box.
   */
  public static boolean process(@NotNull String name, @NotNull Project project, @NotNull GlobalSearchScope scope,
                                @NotNull Processor<SassScssPlaceholderSelector> processor) {
    return StubIndex.getInstance().processElements(KEY, name, project, scope, SassScssPlaceholderSelector.class, processor);
  }
}
