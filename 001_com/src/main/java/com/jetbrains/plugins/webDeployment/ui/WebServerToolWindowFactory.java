/*
 * Builds and manages the web server browser tool window for a project. The factory fills the
 * window with a WebServerToolWindowPanel that shares this instance's HiddenPathsManager, and as a
 * Condition it decides whether the window is offered, using a per-project string property. That
 * property defaults to "true" when any server is configured. Creating the content, directly or
 * through getWebServerToolWindow, saves availability as true, so later checks keep showing the
 * window.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowEP;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import org.jetbrains.annotations.NotNull;

public class WebServerToolWindowFactory implements ToolWindowFactory, Condition<Project>, DumbAware {
    public static final String SERVER_BROWSER_TOOLWINDOW = WDBundle.message("web.server.browser");
    public static final DeploymentNotifier.ToolWindowIdProvider SERVER_BROWSER_TOOLWINDOW_ID_PROVIDER = new DeploymentNotifier.ToolWindowIdProvider(SERVER_BROWSER_TOOLWINDOW);
    private static final String STATE_KEY = "WebServerToolWindowFactoryState";

    private HiddenPathsManager myHiddenPathsManager = new HiddenPathsManager();

    /**
     * Finds the platform-created factory among registered tool window extensions by class name, so
     * callers share its hidden-path manager instead of a fresh one; returns null when no extension
     * matches.
     */
    public static WebServerToolWindowFactory getInstance() {
        for (ToolWindowEP webBrowserToolWindowEP : ToolWindowEP.EP_NAME.getExtensions()) {
            if (webBrowserToolWindowEP.factoryClass.equals(WebServerToolWindowFactory.class.getName())) {
                return (WebServerToolWindowFactory) webBrowserToolWindowEP.getToolWindowFactory();
            }
        }
        return null;
    }

    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        toolWindow.setAvailable(true, null);
        // Persists availability so that value() returns true for this project from now on.
        setAvailable(project, true);
        final WebServerToolWindowPanel mainPanel = new WebServerToolWindowPanel(project, myHiddenPathsManager);
        mainPanel.installGearActions((ToolWindowEx) toolWindow);

        Content content = ContentFactory.SERVICE.getInstance().createContent(mainPanel, "", false);
        // Ties the panel's disposal to the content's lifetime.
        content.setDisposer(mainPanel);
        toolWindow.getContentManager().addContent(content);
    }

    @Override
    public boolean value(Project project) {
        // Boolean.valueOf turns any stored string other than "true" (ignoring case) into false.
        return Boolean.valueOf(getAvailabilityStateProvider(project).readValue());
    }

    private static PropertyProvider getAvailabilityStateProvider(Project project) {
        // The default is recomputed on every call, so it follows the current server list until a
        // value has been saved.
        final boolean defaultValue = (WebServersConfigManager.getInstance().getServers(true).size() > 0);
        return new PropertyProvider(project, STATE_KEY, String.valueOf(defaultValue));
    }

    public static void setAvailable(Project project, boolean available) {
        getAvailabilityStateProvider(project).saveValue(String.valueOf(available));
    }

    public ToolWindow getWebServerToolWindow(Project project) {
        final ToolWindowManager manager = ToolWindowManager.getInstance(project);
        ToolWindow window = manager.getToolWindow(SERVER_BROWSER_TOOLWINDOW);
        // A newly registered window starts empty, so it is filled here. Otherwise the window would
        // open with no panel.
        if (window == null) {
            window = manager.registerToolWindow(SERVER_BROWSER_TOOLWINDOW, true, ToolWindowAnchor.RIGHT, project, true);
            createToolWindowContent(project, window);
        }
        window.setAvailable(true, null);
        return window;
    }

    /**
     * Reaches existing panels only through the manager this instance handed them.
     */
    public void addHiddenPath(WebServerConfig server, String path) {
        myHiddenPathsManager.addHiddenPath(server, path);
    }

    public void removeHiddenPath(WebServerConfig server, String path) {
        myHiddenPathsManager.removeHiddenPath(server, path);
    }
}
