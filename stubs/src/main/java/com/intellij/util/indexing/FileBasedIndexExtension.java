// Stand-in for the host IDE's FileBasedIndexExtension: a file-based index that plugin.xml registers.
package com.intellij.util.indexing;

import com.intellij.util.io.DataExternalizer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileBasedIndexExtension<K, V> {
  @NotNull
  public abstract ID<K, V> getName();

  @NotNull
  public abstract DataIndexer<K, V, FileContent> getIndexer();

  @NotNull
  public abstract FileBasedIndex.InputFilter getInputFilter();

  /** How the index stores its values; null where they are kept as they are. */
  @Nullable
  public DataExternalizer<V> getValueExternalizer() {
    // This stub returns null by default. In the IDE this method is abstract, so every index must
    // supply an externalizer.
    return null;
  }
}
