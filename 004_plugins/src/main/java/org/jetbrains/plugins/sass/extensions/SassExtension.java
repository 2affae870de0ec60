/*
 * Finds Ruby-defined Sass functions by name in the extension function index, looking the name up
 * in its normalized form because the index is keyed that way.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;

/**
 * Sass functions defined in Ruby in a module's files.
 */
public class SassExtension {
  /** The Ruby-defined functions of the name visible from the context in the module. */
  @NotNull
  public static Collection<SassExtensionFunctionInfo> findExtensionFunctionInfos(@NotNull String name, @Nullable PsiElement context,
                                                                                 @Nullable Module module) {
    // Without a module there is no project to search, so the result is empty.
    if (module == null) return Collections.emptyList();
    final List<SassExtensionFunctionInfo> result = new ArrayList<SassExtensionFunctionInfo>();
    // A null file means values from all files are processed; the scope is the whole project of the
    // module, not the module alone.
    FileBasedIndex.getInstance().processValues(SassExtensionFunctionIndex.NAME, SASSSCSSLangUtil.normalizeName(name), null,
      new FileBasedIndex.ValueProcessor<SassExtensionFunctionInfo>() {
        @Override
        public boolean process(VirtualFile file, SassExtensionFunctionInfo info) {
          // ArrayList.add always returns true, so the walk never stops early and every match is
          // collected.
          return result.add(info);
        }
      }, GlobalSearchScope.allScope(module.getProject()));
    return result;
  }
}
