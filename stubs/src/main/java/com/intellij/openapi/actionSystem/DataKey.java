// Stand-in for the host IDE's DataKey: a typed name for a DataContext lookup.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataKey<T> {
  private final String myName;

  private DataKey(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public static <T> DataKey<T> create(@NotNull String name) {
    // This stub makes a new key on each call; the IDE keeps one shared key per name.
    return new DataKey<>(name);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public boolean is(String dataId) {
    return myName.equals(dataId);
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public T getData(@NotNull DataContext dataContext) {
    return (T)dataContext.getData(myName);
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public T getData(@NotNull DataProvider dataProvider) {
    return (T)dataProvider.getData(myName);
  }
}
