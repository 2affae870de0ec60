// Stand-in for the host IDE's test fixture: starts the host in unit-test mode (the only place that sets it), opens
// project folders, lists the plugin.xml registrations and creates them the way the host does, and closes everything.
package standin;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;

public final class HostFixture {
  private HostFixture() {
  }

  /** Starts the host in unit-test mode with the plug-ins on the class path. */
  @NotNull
  public static Application start() throws Exception {
    return Host.start(true);
  }

  /** Opens a project folder on the event thread, creating and opening its components. */
  @NotNull
  public static Project openProject(@NotNull File dir) throws Exception {
    return Host.onEdt(() -> Host.openProject(dir));
  }

  @NotNull
  public static List<Host.Registration> registrations() {
    return Host.registrations();
  }

  /** The instance the host holds or creates for a registration; project-level registrations need the project. */
  @NotNull
  public static Object create(@NotNull Host.Registration registration, @Nullable Project project) throws Exception {
    return Host.onEdt(() -> Host.instance(registration, project));
  }

  /** Waits until background tasks and the event queue are idle. */
  public static void waitForIdle() throws Exception {
    ((HostApplication)ApplicationManager.getApplication()).waitForIdle();
  }

  /** Waits for running tasks, closes the open projects (saving their settings) and disposes the application. */
  public static void close() throws Exception {
    DialogWrapper.setTestAnswer(null);
    FileChooser.setTestAnswer(null);
    Host.shutdown();
  }
}
