// Stand-in for the host IDE's StubIndex: the keys and elements of the stub indexes.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.IdFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public class StubIndex {
  private static final StubIndex ourInstance = new StubIndex();

  @NotNull
  public static StubIndex getInstance() {
    return ourInstance;
  }

  @NotNull
  public <K> Collection<K> getAllKeys(@NotNull StubIndexKey<K, ?> indexKey, @NotNull Project project) {
    throw new UnsupportedOperationException("SASS-2");
  }

  public <K> boolean processAllKeys(@NotNull StubIndexKey<K, ?> indexKey, @NotNull Processor<K> processor,
                                    @NotNull GlobalSearchScope scope, @Nullable IdFilter filter) {
    throw new UnsupportedOperationException("SASS-2");
  }

  public <K, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<K, Psi> indexKey, @NotNull K key, @NotNull Project project,
                                                             @Nullable GlobalSearchScope scope, @NotNull Class<Psi> type,
                                                             @NotNull Processor<? super Psi> processor) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
