/*
 * Dialog that hosts a ServerBrowserForm for browsing a server's files and returns the chosen
 * remote path. Both constructors store their settings and call init(title), which sets size and
 * title and then runs DialogWrapper's init. That init calls createCenterPanel, the only place
 * myForm is created, so getPreferredFocusedComponent and getPath work only after construction
 * finishes. dispose releases the dialog first and then the form.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerBrowserDialog extends DialogWrapper {
  private ServerBrowserForm myForm;
  private final WebServerConfig myServer;
  private final boolean myFoldersOnly;
  @Nullable private final WebServerConfig.RemotePath myInitialPath;
  private final Project myProject;

  private final FileTransferConfig.Origin myOrigin;

  /**
   * Parented by a component instead of a project, so myProject stays null and the form is created
   * without a project.
   */
  public ServerBrowserDialog(@NotNull final Component component,
                             WebServerConfig server,
                             String title,
                             boolean foldersOnly,
                             final FileTransferConfig.Origin origin,
                             @Nullable final WebServerConfig.RemotePath initialPath) {
    super(component, false);
    myProject = null;
    myServer = server;
    myFoldersOnly = foldersOnly;
    myInitialPath = initialPath;
    myOrigin = origin;
    init(title);
  }

  public ServerBrowserDialog(@NotNull final Project project,
                             WebServerConfig server,
                             String title,
                             boolean foldersOnly,
                             final FileTransferConfig.Origin origin,
                             @Nullable final WebServerConfig.RemotePath initialPath) {
    super(project, false);
    myProject = project;
    myServer = server;
    myFoldersOnly = foldersOnly;
    myInitialPath = initialPath;
    myOrigin = origin;
    init(title);
  }

  /**
   * All fields must be set before init() runs, because DialogWrapper's init calls
   * createCenterPanel, which passes them to the form.
   */
  private void init(final String title) {
    setSize(600, 400);
    setTitle(title);
    init();
  }

  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  /**
   * The key under which the dialog's size and position are remembered between openings; the
   * 600x400 size above applies when none is stored.
   */
  protected String getDimensionServiceKey() {
    return "ftp.server.browser";
  }

  protected JComponent createCenterPanel() {
    // The form receives the dialog's modality and, for the component constructor, a null project.
    myForm = new ServerBrowserForm(myServer, myFoldersOnly, myOrigin, myInitialPath, myProject, isModal());
    return myForm.getContentPane();
  }

  protected void dispose() {
    super.dispose();
    Disposer.dispose(myForm);
  }

  /**
   * Returns whatever the form reports as selected, which may be null.
   */
  @Nullable
  public WebServerConfig.RemotePath getPath() {
    return myForm.getSelection();
  }
}
