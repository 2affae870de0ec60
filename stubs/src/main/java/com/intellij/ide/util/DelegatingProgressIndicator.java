// Stand-in for the host IDE's DelegatingProgressIndicator: forwards to the indicator current when it was created.
package com.intellij.ide.util;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;

public class DelegatingProgressIndicator implements ProgressIndicator {
  /**
   * When no indicator is current this stays null, while the IDE's class falls back to an empty
   * indicator instead.
   */
  private final ProgressIndicator myIndicator = ProgressManager.getInstance().getProgressIndicator();

  public void setText(String text) {
    myIndicator.setText(text);
  }

  public String getText() {
    return myIndicator.getText();
  }

  public void setText2(String text) {
    myIndicator.setText2(text);
  }

  public void setFraction(double fraction) {
    myIndicator.setFraction(fraction);
  }

  public void setIndeterminate(boolean indeterminate) {
    myIndicator.setIndeterminate(indeterminate);
  }

  public void cancel() {
    myIndicator.cancel();
  }

  public boolean isCanceled() {
    return myIndicator.isCanceled();
  }

  public void checkCanceled() throws ProcessCanceledException {
    myIndicator.checkCanceled();
  }

  public ModalityState getModalityState() {
    return myIndicator.getModalityState();
  }
}
