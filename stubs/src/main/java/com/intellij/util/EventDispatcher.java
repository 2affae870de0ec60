// Stand-in for the host IDE's EventDispatcher: a dynamic-proxy multicaster that calls every added listener.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher<T> {
  private final List<T> myListeners = new CopyOnWriteArrayList<>();
  private final T myMulticaster;

  private EventDispatcher(@NotNull Class<T> listenerClass) {
    myMulticaster = listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, this::invoke));
  }

  @NotNull
  public static <T> EventDispatcher<T> create(@NotNull Class<T> listenerClass) {
    return new EventDispatcher<>(listenerClass);
  }

  private Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    if (method.getDeclaringClass() == Object.class) {
      switch (method.getName()) {
        case "equals": return proxy == args[0];
        case "hashCode": return System.identityHashCode(proxy);
        default: return "Multicaster of " + myListeners;
      }
    }
    method.setAccessible(true); // listener interfaces may be non-public
    for (T listener : myListeners) {
      try {
        method.invoke(listener, args);
      }
      catch (InvocationTargetException e) {
        // Here the first listener that throws stops the call, so later listeners miss the event,
        // while the IDE's dispatcher still calls the rest.
        throw e.getCause();
      }
    }
    return null;
  }

  @NotNull
  public T getMulticaster() {
    return myMulticaster;
  }

  public void addListener(@NotNull T listener) {
    myListeners.add(listener);
  }

  /** Adds a listener that is removed again when {@code parentDisposable} is disposed. */
  public void addListener(@NotNull T listener, @NotNull Disposable parentDisposable) {
    addListener(listener);
    Disposer.register(parentDisposable, () -> removeListener(listener));
  }

  public void removeListener(@NotNull T listener) {
    myListeners.remove(listener);
  }
}
