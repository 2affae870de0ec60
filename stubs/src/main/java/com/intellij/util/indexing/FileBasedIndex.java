// Stand-in for the host IDE's FileBasedIndex: runs the registered index extensions over the files of a scope when asked;
// nothing is stored between queries.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.Host;

import java.util.Map;

public class FileBasedIndex {
  private static final FileBasedIndex ourInstance = new FileBasedIndex();

  public interface ValueProcessor<V> {
    boolean process(VirtualFile file, V value);
  }

  public interface InputFilter {
    boolean acceptInput(@NotNull VirtualFile file);
  }

  @NotNull
  public static FileBasedIndex getInstance() {
    return ourInstance;
  }

  /** Hands each file of the scope (or only inFile) that holds the key to the processor, with its value; false once it returns false. */
  @SuppressWarnings("unchecked")
  public <K, V> boolean processValues(@NotNull ID<K, V> indexId, @NotNull K dataKey, @Nullable VirtualFile inFile,
                                      @NotNull ValueProcessor<V> processor, @NotNull GlobalSearchScope filter) {
    for (FileBasedIndexExtension<?, ?> extension : Host.<FileBasedIndexExtension<?, ?>>getExtensions("com.intellij.fileBasedIndex")) {
      if (extension.getName() != indexId) continue;
      FileBasedIndexExtension<K, V> index = (FileBasedIndexExtension<K, V>)extension;
      for (VirtualFile file : filter.getFiles()) {
        if (inFile != null && !inFile.equals(file) || !index.getInputFilter().acceptInput(file)) continue;
        Map<K, V> map = index.getIndexer().map(new FileContent(file, filter.getProject()));
        if (map.containsKey(dataKey) && !processor.process(file, map.get(dataKey))) return false;
      }
    }
    return true;
  }
}
