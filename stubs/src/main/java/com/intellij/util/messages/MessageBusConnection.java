// Stand-in for the host IDE's MessageBusConnection: the subscriptions of one client; disposing it unsubscribes them.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageBusConnection implements Disposable {
  private final MessageBus myBus;
  final Map<Topic<?>, Object> mySubscriptions = new ConcurrentHashMap<>();

  MessageBusConnection(@NotNull MessageBus bus) {
    myBus = bus;
  }

  public <L> void subscribe(@NotNull Topic<L> topic, @NotNull L handler) {
    mySubscriptions.put(topic, handler);
  }

  public void disconnect() {
    myBus.remove(this);
  }

  public void dispose() {
    disconnect();
  }
}
