// Stand-in for the host IDE's MessageBus: syncPublisher calls every subscriber of the topic on this bus and on its
// child buses (the application bus is the parent of each project's bus).
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus implements Disposable {
  private final MessageBus myParent;
  private final List<MessageBus> myChildren = new CopyOnWriteArrayList<>();
  private final List<MessageBusConnection> myConnections = new CopyOnWriteArrayList<>();

  public MessageBus(@Nullable MessageBus parent) {
    myParent = parent;
    if (parent != null) parent.myChildren.add(this);
  }

  @NotNull
  public MessageBusConnection connect() {
    MessageBusConnection connection = new MessageBusConnection(this);
    myConnections.add(connection);
    return connection;
  }

  @NotNull
  public MessageBusConnection connect(@NotNull Disposable parentDisposable) {
    MessageBusConnection connection = connect();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  @NotNull
  public <L> L syncPublisher(@NotNull Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
      for (Object handler : subscribers(topic, new ArrayList<>())) {
        try {
          method.invoke(handler, args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    }));
  }

  private List<Object> subscribers(Topic<?> topic, List<Object> result) {
    for (MessageBusConnection connection : myConnections) {
      Object handler = connection.mySubscriptions.get(topic);
      if (handler != null) result.add(handler);
    }
    for (MessageBus child : myChildren) child.subscribers(topic, result);
    return result;
  }

  void remove(MessageBusConnection connection) {
    myConnections.remove(connection);
  }

  public void dispose() {
    if (myParent != null) myParent.myChildren.remove(this);
    myConnections.clear();
  }
}
