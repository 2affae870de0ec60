// Stand-in for the host debugger's PromiseManager: loads a value for an owner once and keeps the promise in the
// owner's own Promise-typed field.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;

public abstract class PromiseManager<T, V> {
  private final Field myField;

  protected PromiseManager(@NotNull Class<T> ownerClass) {
    Field found = null;
    for (Class<?> aClass = ownerClass; aClass != null && found == null; aClass = aClass.getSuperclass()) {
      for (Field field : aClass.getDeclaredFields()) {
        if (Promise.class.isAssignableFrom(field.getType())) {
          found = field;
          break;
        }
      }
    }
    if (found == null) {
      throw new IllegalArgumentException(ownerClass + " has no Promise field");
    }
    found.setAccessible(true);
    myField = found;
  }

  @NotNull
  public abstract Promise<V> load(@NotNull T owner);

  @NotNull
  public Promise<V> get(@NotNull T owner) {
    synchronized (owner) {
      //noinspection unchecked
      Promise<V> promise = (Promise<V>)getField(owner);
      // A kept promise is handed back even when it was rejected or is out of date. The library's
      // manager looks at the kept promise's state and loads again in those cases.
      if (promise == null) {
        promise = load(owner);
        setField(owner, promise);
      }
      return promise;
    }
  }

  public void reset(@NotNull T owner) {
    synchronized (owner) {
      setField(owner, null);
    }
  }

  private Object getField(@NotNull T owner) {
    try {
      return myField.get(owner);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private void setField(@NotNull T owner, Promise<V> promise) {
    try {
      myField.set(owner, promise);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
