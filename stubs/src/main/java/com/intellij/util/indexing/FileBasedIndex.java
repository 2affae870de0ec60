// Stand-in for the host IDE's FileBasedIndex: runs the registered index extensions over the files of a scope when asked;
// nothing is kept between queries, though each value goes through the index's externalizer as a stored one would.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.io.DataExternalizer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.Host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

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
        if (map.containsKey(dataKey) && !processor.process(file, stored(index.getValueExternalizer(), map.get(dataKey)))) return false;
      }
    }
    return true;
  }

  /** The keys the index holds for the project's files. */
  @NotNull
  @SuppressWarnings("unchecked")
  public <K> Collection<K> getAllKeys(@NotNull ID<K, ?> indexId, @NotNull Project project) {
    Set<K> keys = new LinkedHashSet<>();
    for (FileBasedIndexExtension<?, ?> extension : Host.<FileBasedIndexExtension<?, ?>>getExtensions("com.intellij.fileBasedIndex")) {
      if (extension.getName() != indexId) continue;
      for (VirtualFile file : GlobalSearchScope.allScope(project).getFiles()) {
        if (extension.getInputFilter().acceptInput(file)) keys.addAll((Set<K>)extension.getIndexer().map(new FileContent(file, project)).keySet());
      }
    }
    return keys;
  }

  /** The value as the index gives it back once stored: written and read through its externalizer. */
  private static <V> V stored(@Nullable DataExternalizer<V> externalizer, V value) {
    if (externalizer == null) return value;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      externalizer.save(new DataOutputStream(bytes), value);
      return externalizer.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
