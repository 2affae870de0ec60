// Stand-in for the host IDE's ToolWindowManager: keeps the tool windows of one project; plugin.xml's windows are created on first request.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.ui.content.ContentManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ToolWindowManager {
  private static final Map<Project, ToolWindowManager> ourInstances = new WeakHashMap<>();

  private final Project myProject;
  private final Map<String, ToolWindow> myWindows = new LinkedHashMap<>();

  private ToolWindowManager(Project project) {
    myProject = project;
  }

  public static ToolWindowManager getInstance(@NotNull Project project) {
    synchronized (ourInstances) {
      return ourInstances.computeIfAbsent(project, ToolWindowManager::new);
    }
  }

  /** A registered window, or the plugin.xml window of this id if its condition holds (created and filled now). */
  @Nullable
  public ToolWindow getToolWindow(String id) {
    synchronized (myWindows) {
      ToolWindow window = myWindows.get(id);
      if (window != null) return window;
    }
    for (ToolWindowEP ep : ToolWindowEP.EP_NAME.getExtensions()) {
      if (id.equals(ep.id) && ep.isApplicable(myProject)) {
        ToolWindow window = registerToolWindow(id, true, ToolWindowAnchor.fromText(ep.anchor == null ? "left" : ep.anchor), myProject, true);
        // Content is filled as soon as the window is fetched, while the host waits until the
        // window is first shown.
        ep.getToolWindowFactory().createToolWindowContent(myProject, window);
        return window;
      }
    }
    return null;
  }

  /**
   * Only id matters here: anchor, canCloseContent and canWorkInDumbMode are ignored, and nothing
   * unregisters the window when parentDisposable is disposed, as the host does.
   */
  public ToolWindow registerToolWindow(@NotNull String id, boolean canCloseContent, @NotNull ToolWindowAnchor anchor,
                                       @NotNull Disposable parentDisposable, boolean canWorkInDumbMode) {
    synchronized (myWindows) {
      if (myWindows.containsKey(id)) throw new IllegalArgumentException("Tool window already registered: " + id);
      ToolWindow window = new MyToolWindow(id, myProject);
      myWindows.put(id, window);
      return window;
    }
  }

  public void unregisterToolWindow(@NotNull String id) {
    ToolWindow window;
    synchronized (myWindows) {
      window = myWindows.remove(id);
    }
    if (window != null) window.hide(null);
  }

  public void invokeLater(@NotNull Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  /** Holds a tool window's contents and gives the actions inside them the project. */
  private static class ProjectPanel extends JPanel implements DataProvider {
    private final Project myProject;

    ProjectPanel(Project project) {
      super(new BorderLayout());
      myProject = project;
    }

    @Nullable
    @Override
    public Object getData(@NotNull String dataId) {
      return CommonDataKeys.PROJECT.is(dataId) ? myProject : null;
    }
  }

  private static class MyToolWindow implements ToolWindowEx {
    private final String myId;
    private final ContentManager myContentManager = new ContentManager();
    private final JPanel myComponent;
    private JFrame myFrame;
    private ActionGroup myGearActions;

    MyToolWindow(String id, final Project project) {
      myId = id;
      myComponent = new ProjectPanel(project);
      myComponent.add(myContentManager.getComponent(), BorderLayout.CENTER);
    }

    @Override
    public void setAvailable(boolean available, @Nullable Runnable runnable) {
      if (!available) hide(null);
      if (runnable != null) runnable.run();
    }

    @Override
    public void setIcon(Icon icon) {
      // the stand-in's frame shows no tool window icon
    }

    @Override
    public void show(@Nullable Runnable runnable) {
      if (!GraphicsEnvironment.isHeadless()) {
        if (myFrame == null) {
          myFrame = new JFrame(myId);
          myFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
          myFrame.getContentPane().add(myComponent);
          myFrame.setSize(500, 400);
        }
        myFrame.setVisible(true);
      }
      if (runnable != null) runnable.run();
    }

    @Override
    public void hide(@Nullable Runnable runnable) {
      if (myFrame != null) myFrame.setVisible(false);
      if (runnable != null) runnable.run();
    }

    @Override
    public void activate(@Nullable Runnable runnable) {
      show(runnable);
      if (myFrame != null) myFrame.toFront();
    }

    @Override
    public ContentManager getContentManager() {
      return myContentManager;
    }

    /** The stand-in's frame shows the gear actions as a tool bar above the contents. */
    @Override
    public void setAdditionalGearActions(ActionGroup group) {
      myGearActions = group;
      myComponent.add(ActionManager.getInstance().createActionToolbar("ToolwindowGear", group, true).getComponent(), BorderLayout.NORTH);
    }

    @Override
    public ActionGroup getAdditionalGearActions() {
      return myGearActions;
    }
  }
}
