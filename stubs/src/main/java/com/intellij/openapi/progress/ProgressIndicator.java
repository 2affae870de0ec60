// Stand-in for the host IDE's ProgressIndicator: text, fraction and cancellation of a running task.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;

public interface ProgressIndicator {
  void setText(String text);

  String getText();

  void setText2(String text);

  void setFraction(double fraction);

  void setIndeterminate(boolean indeterminate);

  void cancel();

  boolean isCanceled();

  void checkCanceled() throws ProcessCanceledException;

  ModalityState getModalityState();
}
