// Stand-in for the host IDE's start-up: loads the plug-ins on the class path, opens a project folder and carries out
// one host event named on the command line. Always outside unit-test mode.
package standin;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Launcher {
  private static final String USAGE = "usage: Launcher <projectDir> action <actionId> [files...] | settings <pageId> | load";

  /** {@code Launcher <projectDir> action <actionId> [files...]}, {@code settings <pageId>} or {@code load}. */
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println(USAGE);
      System.exit(2);
    }
    Host.start(false);
    Project project = Host.onEdt(() -> Host.openProject(new File(args[0])));
    String[] rest = new String[args.length - 2];
    System.arraycopy(args, 2, rest, 0, rest.length);
    int status = run(project, args[1], rest);
    Host.shutdown();
    System.exit(status);
  }

  /** Carries out one command on an open project, on the event thread; returns the exit status. */
  public static int run(@NotNull Project project, @NotNull String command, @NotNull String... args) throws Exception {
    if (command.equals("action") && args.length > 0) return Host.onEdt(() -> performAction(project, args));
    if (command.equals("settings") && args.length > 0) return Host.onEdt(() -> showSettings(project, args[0]));
    if (command.equals("load")) {
      return Host.onEdt(() -> {
        for (Host.Registration r : Host.registrations()) {
          System.out.println(r + " : " + Host.instance(r, project).getClass().getName());
        }
        return 0;
      });
    }
    System.err.println(USAGE);
    return 2;
  }

  /** Shows the settings page registered with the given id in the settings dialog. */
  private static int showSettings(Project project, String id) {
    for (Host.Registration r : Host.registrations()) {
      if (r.key().endsWith("Configurable") && id.equals(r.element().getAttributeValue("id"))) {
        ShowSettingsUtil.getInstance().editConfigurable(project, (Configurable)Host.instance(r, project));
        return 0;
      }
    }
    System.err.println("No settings page " + id);
    return 2;
  }

  /** Updates the action with the project and the files (relative to the project folder) and performs it if enabled. */
  private static int performAction(Project project, String[] args) {
    AnAction action = ActionManager.getInstance().getAction(args[0]);
    if (action == null) {
      System.err.println("No action " + args[0]);
      return 2;
    }
    VirtualFile[] files = new VirtualFile[args.length - 1];
    for (int i = 0; i < files.length; i++) {
      File file = new File(args[i + 1]).isAbsolute() ? new File(args[i + 1]) : new File(((HostProject)project).getDir(), args[i + 1]);
      files[i] = LocalFileSystem.getInstance().findFileByPath(file.getAbsolutePath());
      if (files[i] == null) {
        System.err.println("No file " + file);
        return 2;
      }
    }
    Map<String, Object> data = new HashMap<>();
    data.put(CommonDataKeys.PROJECT.getName(), project);
    data.put(CommonDataKeys.VIRTUAL_FILE_ARRAY.getName(), files);
    if (files.length > 0) data.put(CommonDataKeys.VIRTUAL_FILE.getName(), files[0]);
    if (!ActionManager.getInstance().performAction(action, DataContext.fromMap(data, null), "MainMenu", null)) {
      System.err.println("Action " + args[0] + " is disabled here");
      return 3;
    }
    return 0;
  }
}
