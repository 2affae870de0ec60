// Stand-in for the host IDE's DataIndexer: maps the content of one file to the keys and values it holds.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public interface DataIndexer<K, V, I> {
  @NotNull
  Map<K, V> map(@NotNull I inputData);
}
