// Stand-in for the host IDE's ConcurrentIntObjectMap: a thread-safe map from int keys to objects.
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentIntObjectMap<V> {
  private final ConcurrentHashMap<Integer, V> myMap = new ConcurrentHashMap<>();

  @Nullable
  public V get(int key) {
    return myMap.get(key);
  }

  @Nullable
  public V put(int key, @NotNull V value) {
    return myMap.put(key, value);
  }

  /**
   * @return the value already stored, or null when this one was stored
   */
  @Nullable
  public V putIfAbsent(int key, @NotNull V value) {
    return myMap.putIfAbsent(key, value);
  }

  @Nullable
  public V remove(int key) {
    return myMap.remove(key);
  }

  public boolean containsKey(int key) {
    return myMap.containsKey(key);
  }

  @NotNull
  public Enumeration<V> elements() {
    return Collections.enumeration(myMap.values());
  }

  public void clear() {
    myMap.clear();
  }
}
