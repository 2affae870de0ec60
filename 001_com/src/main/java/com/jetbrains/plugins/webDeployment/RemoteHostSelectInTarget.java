/*
 * A "Select In" target that shows the current file in the web server browser tool window. A file
 * qualifies if it is itself a remote file or if it maps to a deploy path. selectIn takes the
 * server id and remote path either from the remote file or from the project's default server and
 * the path mapping. It then asks the panel in the tool window's first content slot to select them,
 * activating the window first when focus is requested.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.ide.SelectInContext;
import com.intellij.ide.SelectInTarget;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteVirtualFile;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowFactory;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowPanel;

import org.jetbrains.annotations.Nullable;

public class RemoteHostSelectInTarget implements SelectInTarget, DumbAware {
  public boolean canSelect(SelectInContext context) {
    if (context.getVirtualFile() instanceof RemoteVirtualFile) {
      return true;
    }
    // A local file qualifies only when the mapping lookup finds a deploy path for it.
    return findDeployPath(context) != null;
  }

  public String toString() {
    return WDBundle.message("web.server.browser");
  }

  @Nullable
  private static WebServerConfig.RemotePath findDeployPath(SelectInContext context) {
    return PublishActionUtil.findDeployPathFor(context.getVirtualFile(), context.getProject(), true);
  }

  public void selectIn(SelectInContext context, final boolean requestFocus) {
    VirtualFile file = context.getVirtualFile();
    String serverId;
    WebServerConfig.RemotePath deployPath;

    if (file instanceof RemoteVirtualFile) {
      RemoteVirtualFile remoteVirtualFile = (RemoteVirtualFile)file;
      deployPath = remoteVirtualFile.getRemotePath();
      serverId = remoteVirtualFile.getServerConfig().getId();
    }
    else {
      // A non-remote file is always shown under the project's default server; only the path comes
      // from the mapping.
      serverId = PublishConfig.getInstance(context.getProject()).getDefaultServerIdAndName().getFirst();
      deployPath = findDeployPath(context);
    }

    // If either the server id or the deploy path is missing, nothing is selected.
    if (serverId == null || deployPath == null) {
      return;
    }

    final ToolWindow toolWindow = WebServerToolWindowFactory.getInstance().getWebServerToolWindow(context.getProject());

    final Runnable runnable = new Runnable() {
      public void run() {
        // The panel is expected in content slot 0; a missing window or missing content makes this
        // a no-op.
        final Content content = toolWindow == null ? null : toolWindow.getContentManager().getContent(0);
        final WebServerToolWindowPanel view = content == null ? null : ((WebServerToolWindowPanel)content.getComponent());
        if (view == null) return;
        view.selectInServer(serverId, deployPath);
      }
    };

    // activate runs the selection after the window is shown; without a focus request, or without a
    // window, the selection runs at once.
    if (requestFocus && toolWindow != null) {
      toolWindow.activate(runnable);
    } else {
      runnable.run();
    }
  }

  public String getToolWindowId() {
    return WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW;
  }

  public String getMinorViewId() {
    return null;
  }

  /**
   * The platform uses this weight to order this target among the other Select In targets.
   */
  public float getWeight() {
    return 2;
  }
}
