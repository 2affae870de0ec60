// Stand-in for the host IDE's ContainerUtil: collection helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  @Nullable
  public static <T> T getFirstItem(@Nullable Collection<T> items) {
    return items == null || items.isEmpty() ? null : items.iterator().next();
  }

  @Nullable
  public static <T> T find(@NotNull T[] array, @NotNull Condition<? super T> condition) {
    for (T t : array) {
      if (condition.value(t)) return t;
    }
    return null;
  }

  @NotNull
  public static <T> T[] toArray(@NotNull List<T> list, @NotNull T[] array) {
    return list.toArray(array);
  }

  @NotNull
  public static <K, V> Map<K, V> newHashMap() {
    return new java.util.HashMap<>();
  }

  @NotNull
  public static <T, V> List<V> map2List(@NotNull Collection<? extends T> collection, @NotNull Function<T, V> mapper) {
    List<V> result = new ArrayList<>(collection.size());
    for (T t : collection) result.add(mapper.fun(t));
    return result;
  }

  @NotNull
  public static <T, V> Set<V> map2Set(@NotNull Collection<? extends T> collection, @NotNull Function<T, V> mapper) {
    Set<V> result = new java.util.HashSet<>();
    for (T t : collection) result.add(mapper.fun(t));
    return result;
  }

  @NotNull
  public static <V> ConcurrentIntObjectMap<V> createConcurrentIntObjectMap() {
    return new ConcurrentIntObjectMap<>();
  }

  public static boolean isEmpty(@Nullable Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  /** Null for an empty list. */
  @Nullable
  public static <T> List<T> nullize(@Nullable List<T> list) {
    return isEmpty(list) ? null : list;
  }

  @NotNull
  public static <T> List<T> reverse(@NotNull List<T> list) {
    // This stub returns a reversed copy, so later changes to the list do not show in it;
    // IntelliJ's reverse returns a read-only reversed view backed by the list.
    List<T> result = new ArrayList<>(list);
    Collections.reverse(result);
    return result;
  }

  @NotNull
  public static <T, V> List<V> map(@NotNull Collection<? extends T> collection, @NotNull Function<T, V> mapping) {
    return map2List(collection, mapping);
  }

  @NotNull
  public static <T> Set<T> newHashSet(@NotNull Collection<? extends T> items) {
    return new java.util.HashSet<>(items);
  }

  @NotNull
  public static <T> List<T> filter(@NotNull T[] items, @NotNull Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T item : items) if (condition.value(item)) result.add(item);
    return result;
  }

  @NotNull
  @SafeVarargs
  public static <T> Set<T> set(@NotNull T... items) {
    return new java.util.HashSet<>(java.util.Arrays.asList(items));
  }

  @NotNull
  public static <T, V> List<V> map(@NotNull T[] items, @NotNull Function<T, V> mapping) {
    return map2List(java.util.Arrays.asList(items), mapping);
  }

  @NotNull
  public static <T> List<T> filter(@NotNull Collection<? extends T> items, @NotNull Condition<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T item : items) if (condition.value(item)) result.add(item);
    return result;
  }
}
