/*
 * Lets the user browse a deployment server's remote file tree and pick one path. The constructor
 * builds the Swing layout, and initialize then wires a tree builder over a root node that owns the
 * server connection. It mirrors the single selected node's path into the text field above the tree
 * and notifies registered SelectionListeners. Server tree refresh events from the application
 * message bus for the same server root go to the tree builder until the form is disposed. dispose
 * releases the root's connection before disposing the builder.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.EventDispatcher;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.ServerTreeContentListener;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeViewOptions;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.WebServerTreeBuilder;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collection;
import java.util.EventListener;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.Nullable;

/**
 * Disposable, so the message bus connection and the custom shortcuts registered in initialize are
 * released together with the form.
 */
public class ServerBrowserForm implements Disposable {
  private JPanel myContentPane;
  private JTextField myPathField;
  private ServerTree myTree;

  private WebServerTreeBuilder myTreeBuilder;
  /**
   * Read by createUIComponents, so it has to be set before $$$setupUI$$$ runs; it stays null with
   * the no-argument constructor.
   */
  @Nullable private Project myProject;

  private void createUIComponents() {
    myTree = new ServerTree(myProject, null, null);
    // Right clicks on the tree show the action group registered under the first id, with the
    // second string as the popup place.
    PopupHandler.installPopupHandler(myTree, "RemoteHostViewPopupMenu", "RemoteHostDialogPopup");
  }

  /**
   * Listeners added via addSelectionListener are called through its multicaster each time the tree
   * selection changes.
   */
  private final EventDispatcher<SelectionListener> myEventDispatcher = EventDispatcher.create(SelectionListener.class);

  /**
   * Builds only the layout; initialize must be called before the tree is browsed or a selection is
   * read, since getSelectedPath uses the tree builder it creates.
   */
  public ServerBrowserForm() {
    $$$setupUI$$$();
  }

  public ServerBrowserForm(final WebServerConfig server,
                           final boolean foldersOnly,
                           final FileTransferConfig.Origin origin,
                           final @Nullable WebServerConfig.RemotePath initialPath,
                           @Nullable Project project, boolean isModal) {
    // Assigned before the layout is built because createUIComponents passes it to the tree.
    myProject = project;
    $$$setupUI$$$();
    initialize(server, foldersOnly, origin, initialPath, project, isModal);
  }

  public void initialize(final WebServerConfig server,
                         final boolean foldersOnly,
                         final FileTransferConfig.Origin origin,
                         final @Nullable WebServerConfig.RemotePath initialPath,
                         @Nullable Project project, final boolean isModal) {
    ConnectionOwner connectionOwner;
    // A modal owner is created from the content pane alone, a non-modal one from the project and
    // the content pane.
    if (isModal) {
      connectionOwner = ConnectionOwnerFactory.createConnectionOwner(myContentPane);
    }
    else {
      connectionOwner = ConnectionOwnerFactory.createConnectionOwner(project, myContentPane);
    }
    final ServerTreeNode root =
      new ServerTreeNode(project, connectionOwner, server, null, foldersOnly, origin, ServerTreeViewOptions.DEFAULT);
    // The builder populates myTree from this root node; dispose later reads the root back from the
    // builder to release its connection.
    myTreeBuilder = WebServerTreeBuilder.createInstance(root, myTree);
    myTree.setServer(server);
    myTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        final WebServerConfig.RemotePath path = getSelectedPath();
        // An empty selection, or one that is not a ServerTreeNode, clears the field, since
        // getSelectedPath returns null then.
        myPathField.setText(path != null ? path.path : null);
        myEventDispatcher.getMulticaster().selectionChanged();
      }
    });
    // Single selection makes getSelectedPath's choice of the first selected element the only
    // selected node.
    myTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Binds the shortcuts of these global actions to the tree, so the keys act on the tree while
    // the form lives.
    registerActionShortcut("$Delete");
    registerActionShortcut("$Cut");
    registerActionShortcut("$Paste");
    if (initialPath != null) {
      // When no node can be produced for initialPath, null comes back and the tree is left without
      // an initial selection.
      ServerTreeNode selection = root.createForSelection(initialPath);
      if (selection != null) {
        myTreeBuilder.select(selection);
      }
    }

    //noinspection ConstantConditions
    ApplicationManager.getApplication().getMessageBus().connect(this).subscribe(WebDeploymentTopics.SERVER_TREE, new ServerTreeContentListener() {
      // The connection uses this form as its parent disposable, so the subscription ends when the
      // form is disposed; each server tree refresh broadcast reaches this method.
      @Override
      public void refreshSubtree(WebServerConfig serverConfig,
                                 Collection<WebServerConfig.RemotePath> roots,
                                 boolean fullUpdate,
                                 @Nullable WebServerConfig.RemotePath selectAfterRefresh,
                                 @Nullable Object requestor) {
        // Events for any other server are ignored; servers are matched by the root URI of their
        // file transfer config, not by object identity.
        if (!server.getFileTransferConfig().getRootUri().equals(serverConfig.getFileTransferConfig().getRootUri())) {
          return;
        }
        try {
          // Only the tree that requested the refresh restores selectAfterRefresh, so a refresh
          // started elsewhere does not move this form's selection.
          myTreeBuilder.refreshSubtree(roots, fullUpdate, myTree == requestor ? selectAfterRefresh : null);
        }
        catch (ProcessCanceledException e) {
          return;
        }
      }
    });
  }

  private void registerActionShortcut(final String actionId) {
    final AnAction action = ActionManager.getInstance().getAction(actionId);
    // Registered with this form as parent disposable, so the shortcut binding on the tree is
    // removed on dispose.
    action.registerCustomShortcutSet(action.getShortcutSet(), myTree, this);
  }

  public JPanel getContentPane() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    return myTree;
  }

  @Nullable
  private WebServerConfig.RemotePath getSelectedPath() {
    // With single selection mode the set holds at most one element.
    final Set<Object> selection = myTreeBuilder.getSelectedElements();
    if (selection.isEmpty()) {
      return null;
    }
    final Object selected = selection.iterator().next();
    return selected instanceof ServerTreeNode ? ((ServerTreeNode) selected).getPath() : null;
  }

  @Nullable
  public WebServerConfig.RemotePath getSelection() {
    // Built from the text field, not the tree, so a path the user typed by hand is returned as
    // well as one picked in the tree.
    return new WebServerConfig.RemotePath(myPathField.getText());
  }

  public void dispose() {
    // Skips a form that was never initialized or whose builder is already disposed, so a repeated
    // dispose does nothing.
    if (myTreeBuilder != null && !myTreeBuilder.isDisposed()) {
      final ServerTreeNode root = (ServerTreeNode) myTreeBuilder.getTreeStructure().getRootElement();
      // The root node's connection is released before the builder is disposed, as the root is
      // reached through the builder's tree structure.
      root.releaseConnectionIfOpen();
      Disposer.dispose(myTreeBuilder);
    }
  }

  public void addSelectionListener(SelectionListener listener) {
    myEventDispatcher.addListener(listener);
  }

  // Path field on top, server tree in a scroll pane below it
  private void $$$setupUI$$$() {
    // Creates myTree first, because it is put into the scroll pane below.
    createUIComponents();
    myContentPane = new JPanel();
    // Two rows and one column with no insets; row 1 (the tree) grows both ways, while row 0 (the
    // field) keeps a fixed height and a preferred width of 150.
    myContentPane.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JScrollPane scrollPane = new JBScrollPane();
    myContentPane.add(scrollPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    scrollPane.setViewportView(myTree);
    myPathField = new JTextField();
    myContentPane.add(myPathField, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }

  /**
   * Notified after the path field is updated, so getSelection already reflects the new tree
   * selection.
   */
  public static interface SelectionListener extends EventListener {
    void selectionChanged();
  }
}
