// Stand-in for the host IDE's Application: the running host (event thread, pooled threads, write lock, message bus).
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Future;

public interface Application extends Disposable {
  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  boolean isDispatchThread();

  void assertIsDispatchThread();

  void assertWriteAccessAllowed();

  @NotNull
  MessageBus getMessageBus();

  void invokeLater(@NotNull Runnable runnable);

  void invokeLater(@NotNull Runnable runnable, @NotNull Condition<?> expired);

  void invokeAndWait(@NotNull Runnable runnable, @NotNull ModalityState modalityState);

  void runWriteAction(@NotNull Runnable action);

  <T> T runWriteAction(@NotNull Computable<T> computation);

  @NotNull
  AccessToken acquireReadActionLock();

  @NotNull
  Future<?> executeOnPooledThread(@NotNull Runnable action);

  void saveAll();
}
