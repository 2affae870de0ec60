// Stand-in for the host IDE's ProgressManager: runs tasks with a progress indicator; background tasks on a pooled
// thread, their onSuccess/onCancel on the event thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class ProgressManager {
  private static final ProgressManager ourInstance = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> ourCurrent = new ThreadLocal<>();

  public static ProgressManager getInstance() {
    return ourInstance;
  }

  public static void checkCanceled() throws ProcessCanceledException {
    ProgressIndicator indicator = ourCurrent.get();
    if (indicator != null) indicator.checkCanceled();
  }

  @Nullable
  public ProgressIndicator getProgressIndicator() {
    return ourCurrent.get();
  }

  /** Runs the task on a pooled thread; a modal one (conditionally modal, not started in background) before this returns. */
  public void run(@NotNull final Task task) {
    if (task.isConditionalModal() && task instanceof Task.Backgroundable && !((Task.Backgroundable)task).shouldStartInBackground()) {
      final Indicator indicator = new Indicator();
      if (runWith(indicator, () -> task.run(indicator)) && !indicator.isCanceled()) task.onSuccess(); else task.onCancel();
      return;
    }
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      final Indicator indicator = new Indicator();
      boolean done = runWith(indicator, () -> task.run(indicator));
      ApplicationManager.getApplication().invokeLater(() -> {
        // A run that threw counts as cancelled here and gets onCancel, while the real manager
        // passes the error to onThrowable and calls onCancel only on cancellation.
        if (done && !indicator.isCanceled()) task.onSuccess(); else task.onCancel();
      });
    });
  }

  public boolean runProcessWithProgressSynchronously(@NotNull Runnable process, @NotNull String title, boolean canBeCanceled,
                                                     @Nullable Project project) {
    return runProcessWithProgressSynchronously(process, title, canBeCanceled, project, null);
  }

  public boolean runProcessWithProgressSynchronously(@NotNull Runnable process, @NotNull String title, boolean canBeCanceled,
                                                     @Nullable Project project, @Nullable JComponent parentComponent) {
    // Title, cancel flag, project and parent are ignored, and the process runs on the calling
    // thread with no dialog, while the real manager shows a modal progress dialog.
    Indicator indicator = new Indicator();
    return runWith(indicator, process) && !indicator.isCanceled();
  }

  private static boolean runWith(ProgressIndicator indicator, Runnable process) {
    ProgressIndicator previous = ourCurrent.get();
    ourCurrent.set(indicator);
    try {
      process.run();
      return true;
    }
    catch (ProcessCanceledException e) {
      return false;
    }
    catch (RuntimeException | Error e) {
      Logger.getInstance(ProgressManager.class.getName()).error(e);
      return false;
    }
    finally {
      ourCurrent.set(previous);
    }
  }

  private static class Indicator implements ProgressIndicator {
    private volatile String myText;
    private volatile boolean myCanceled;

    public void setText(String text) {
      myText = text;
    }

    public String getText() {
      return myText;
    }

    public void setText2(String text) {
    }

    public void setFraction(double fraction) {
    }

    public void setIndeterminate(boolean indeterminate) {
    }

    public void cancel() {
      myCanceled = true;
    }

    public boolean isCanceled() {
      return myCanceled;
    }

    public void checkCanceled() {
      if (myCanceled) throw new ProcessCanceledException();
    }

    public ModalityState getModalityState() {
      return ModalityState.NON_MODAL;
    }
  }
}
