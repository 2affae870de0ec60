// Stand-in for the host IDE's StubIndex: the keys and elements of the stub indexes registered in plugin.xml (stubIndex),
// read from the parsed files of the project and of the extra roots indexedRootsProvider extensions add. An index holds
// the named declarations of its element class (elements that refer to nothing themselves), under their names.
package com.intellij.psi.stubs;

import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.IdFilter;
import com.intellij.util.indexing.IndexableSetContributor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.Host;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses the project's files and walks their PSI trees on each call, where the host IDE reads keys
 * and elements from stored stub indexes; keys are the elements' own names.
 */
public class StubIndex {
  private static final StubIndex ourInstance = new StubIndex();

  @NotNull
  public static StubIndex getInstance() {
    return ourInstance;
  }

  @NotNull
  public <K> Collection<K> getAllKeys(@NotNull StubIndexKey<K, ?> indexKey, @NotNull Project project) {
    Set<K> keys = new LinkedHashSet<>();
    for (PsiElement element : elements(indexKey, project, null)) keys.add(key(element));
    return keys;
  }

  public <K> boolean processAllKeys(@NotNull StubIndexKey<K, ?> indexKey, @NotNull Processor<K> processor,
                                    @NotNull GlobalSearchScope scope, @Nullable IdFilter filter) {
    Set<K> keys = new LinkedHashSet<>();
    // The IdFilter is ignored in this stub, while the host IDE uses it to narrow the files
    // searched.
    for (PsiElement element : elements(indexKey, scope.getProject(), scope)) keys.add(key(element));
    for (K key : keys) if (!processor.process(key)) return false;
    return true;
  }

  public <K, Psi extends PsiElement> boolean processElements(@NotNull StubIndexKey<K, Psi> indexKey, @NotNull K key, @NotNull Project project,
                                                             @Nullable GlobalSearchScope scope, @NotNull Class<Psi> type,
                                                             @NotNull Processor<? super Psi> processor) {
    for (PsiElement element : elements(indexKey, project, scope)) {
      if (key.equals(key(element)) && type.isInstance(element) && !processor.process(type.cast(element))) return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  private static <K> K key(PsiElement element) {
    return (K)((NavigationItem)element).getName();
  }

  /** The elements the index holds in the files of the scope (all indexed files if null), in file order. */
  private static List<PsiElement> elements(StubIndexKey<?, ?> indexKey, Project project, @Nullable GlobalSearchScope scope) {
    Class<?> type = null;
    for (StringStubIndexExtension<?> extension : Host.<StringStubIndexExtension<?>>getExtensions("com.intellij.stubIndex")) {
      if (extension.getKey() == indexKey) {
        // The element class comes from the extension's generic superclass argument; if no
        // extension has this key, type stays null and nothing is collected.
        type = (Class<?>)((ParameterizedType)extension.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
      }
    }
    List<VirtualFile> files = new ArrayList<>(GlobalSearchScope.allScope(project).getFiles());
    for (IndexableSetContributor contributor : IndexableSetContributor.EP_NAME.getExtensions()) {
      files.addAll(contributor.getAdditionalRootsToIndex());
    }
    List<PsiElement> result = new ArrayList<>();
    for (VirtualFile file : files) {
      PsiFile psiFile = scope == null || scope.contains(file) ? PsiManager.getInstance(project).findFile(file) : null;
      if (type != null && psiFile != null) collect(psiFile, type, result);
    }
    return result;
  }

  private static void collect(PsiElement element, Class<?> type, List<PsiElement> result) {
    if (type.isInstance(element) && element instanceof NavigationItem && ((NavigationItem)element).getName() != null &&
        element.getReferences().length == 0) {
      result.add(element);
    }
    for (PsiElement child : element.getChildren()) collect(child, type, result);
  }
}
