// Stand-in for the host IDE's Application implementation: the Swing event thread, a pool of daemon threads, one
// reentrant lock for read and write actions, the application message bus and the application's container.
package standin;

import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.*;
import java.util.concurrent.locks.ReentrantLock;

public class HostApplication implements Application {
  private final boolean myUnitTestMode;
  private final MessageBus myBus = new MessageBus(null);
  private final Host myContainer;
  /** Pooled tasks submitted and not yet finished. */
  private final AtomicInteger myPooledTasks = new AtomicInteger();
  private final ThreadPoolExecutor myPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>(), r -> {
    Thread thread = new Thread(r, "pooled");
    thread.setDaemon(true);
    return thread;
  });
  /**
   * Read and write actions share this one exclusive lock, so read actions on different threads
   * block each other here; the platform lets any number of read actions run together and excludes
   * only writes.
   */
  private final ReentrantLock myLock = new ReentrantLock();
  private int myWriteActions;

  HostApplication(boolean unitTestMode) {
    myUnitTestMode = unitTestMode;
    myContainer = new Host(null, this, myBus);
  }

  @NotNull
  public Host getContainer() {
    return myContainer;
  }

  public boolean isUnitTestMode() {
    return myUnitTestMode;
  }

  public boolean isHeadlessEnvironment() {
    return GraphicsEnvironment.isHeadless();
  }

  public boolean isDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  public void assertIsDispatchThread() {
    if (!isDispatchThread()) throw new IllegalStateException("Not on the event dispatch thread: " + Thread.currentThread());
  }

  public void assertWriteAccessAllowed() {
    if (!myLock.isHeldByCurrentThread() || myWriteActions == 0) throw new IllegalStateException("Not inside a write action");
  }

  @NotNull
  public MessageBus getMessageBus() {
    return myBus;
  }

  public void invokeLater(@NotNull Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  public void invokeLater(@NotNull Runnable runnable, @NotNull Condition<?> expired) {
    SwingUtilities.invokeLater(() -> {
      if (!expired.value(null)) runnable.run();
    });
  }

  /**
   * The modality state is ignored here; the platform would hold the runnable back while a more
   * modal dialog is open.
   */
  public void invokeAndWait(@NotNull Runnable runnable, @NotNull ModalityState modalityState) {
    if (isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause() : new IllegalStateException(e.getCause());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public void runWriteAction(@NotNull Runnable action) {
    runWriteAction((Computable<Object>)() -> {
      action.run();
      return null;
    });
  }

  /**
   * No thread check is made here, so a write action may run off the event thread, which the
   * platform does not allow.
   */
  public <T> T runWriteAction(@NotNull Computable<T> computation) {
    myLock.lock();
    myWriteActions++;
    try {
      return computation.compute();
    }
    finally {
      myWriteActions--;
      myLock.unlock();
    }
  }

  @NotNull
  public AccessToken acquireReadActionLock() {
    myLock.lock();
    return new AccessToken() {
      @Override
      public void finish() {
        myLock.unlock();
      }
    };
  }

  @NotNull
  public Future<?> executeOnPooledThread(@NotNull Runnable action) {
    myPooledTasks.incrementAndGet();
    return myPool.submit(() -> {
      try {
        action.run();
      }
      finally {
        myPooledTasks.decrementAndGet();
      }
    });
  }

  /** Saves the unsaved documents and the settings of the application and the open projects. */
  public void saveAll() {
    FileDocumentManager documents = FileDocumentManager.getInstance();
    for (Document document : documents.getUnsavedDocuments()) documents.saveDocument(document);
    for (Project project : ProjectManager.getInstance().getOpenProjects()) project.save();
    myContainer.save();
  }

  /** Returns once no pooled task runs and the event queue has run everything posted before (called off the event thread). */
  void waitForIdle() throws Exception {
    do {
      while (myPooledTasks.get() > 0) Thread.sleep(20);
      SwingUtilities.invokeAndWait(() -> {});
    }
    while (myPooledTasks.get() > 0 || Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() != null);
  }

  public void dispose() {
    myContainer.dispose();
    myPool.shutdown();
    myBus.dispose();
  }
}
