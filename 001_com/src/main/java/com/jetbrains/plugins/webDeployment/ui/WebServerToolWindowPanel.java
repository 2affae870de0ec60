/*
 * Shows a combo box of deployment servers and a browsable tree of the selected server's remote
 * files, and rebuilds that tree whenever the selection or the deployment configuration changes.
 * The constructor creates five view toggles whose state is stored per project, then builds the UI
 * and subscribes to change topics. constructTree disposes the previous tree's resources and then
 * shows either an error label or a new ServerTree driven by a WebServerTreeBuilder. Refresh
 * requests arrive on the application-wide SERVER_TREE topic and apply only to the selected server.
 * The toggles reach the tree through a view-options object that reads them on every query.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ide.CommonActionsManager;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.TreeExpander;
import com.intellij.ide.actions.CloseTabToolbarAction;
import com.intellij.ide.actions.ContextHelpAction;
import com.intellij.ide.actions.RefreshAction;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.TreeSpeedSearch;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.EditSourceOnDoubleClickHandler;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.ServerTreeContentListener;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.actions.WebDeploymentDataKeys;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.remoteEdit.EditRemoteFileAction;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeViewOptions;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.WebServerTreeBuilder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registered as a child of the project in constructUi, so it is disposed with the project, and its
 * message-bus connections and tree disposables go with it.
 */
public class WebServerToolWindowPanel extends SimpleToolWindowPanel implements Disposable, DataProvider {
  /**
   * Action group id installed as the tree's context menu in constructTree.
   */
  public static final String ACTION_GROUP = "RemoteHostViewPopupMenu";
  @NonNls private static final String HELP_ID = "reference.tool.window.remote.host";

  private final Project myProject;

  private WebServerCombo myServerCombo;
  private JPanel myViewContentPanel;
  private JPanel myTopPanel;
  private DefaultActionGroup myActionGroup;
  private ServerTree myTree;
  /**
   * Owns the current tree builder and its connection, and is disposed at the start of each
   * constructTree call before a new view is built.
   */
  private Disposable myCurrentDisposable;

  /**
   * Each toggle keeps its state in a per-project property, so the default values given below apply
   * only until the user changes one.
   */
  private final MyToggleAction myShowSizeAction;
  private final MyToggleAction myShowTimestampAction;
  private final MyToggleAction myShowPermissionsAction;

  private final MyToggleAction myHighlightSymlinksAction;
  /**
   * The only toggle created with isForActiveServer true: it is hidden, and its changes skip the
   * tree update, unless the selected server is the default one and valid.
   */
  private final MyToggleAction myHighlightMappingsAction;
  /**
   * Null whenever the selected server is missing or invalid, so every use checks it, and also
   * whether it is disposed.
   */
  private WebServerTreeBuilder myTreeBuilder;

  private final HiddenPathsManager myHiddenPathsManager;

  public WebServerToolWindowPanel(Project project, HiddenPathsManager hiddenPathsManager) {
    super(true);
    myProject = project;
    myHiddenPathsManager = hiddenPathsManager;
    // Defaults: size, date and permissions are off; symlink and mapping highlighting are on.
    myShowSizeAction = new MyToggleAction("toolwindow.show.size",
                                          false, false);

    myShowTimestampAction = new MyToggleAction("toolwindow.show.date",
                                               false, false);


    myShowPermissionsAction = new MyToggleAction("toolwindow.show.permissions",
                                                 false, false);

    myHighlightSymlinksAction = new MyToggleAction("toolwindow.highlight.symlinks",
                                                   true, false);


    myHighlightMappingsAction = new MyToggleAction("toolwindow.highlight.mappings",
                                                   true, true);

    // The toggles must exist before this call, because it builds the first tree and that tree's
    // view options read them.
    constructUi();


    // Tied to this panel's lifetime; any deployment config change rebuilds the whole tree for the
    // selected server.
    final MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect(this);
    connection.subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {
      @Override
      public void deploymentConfigChanged() {
        constructTree();
      }

      @Override
      public void optionsChanged() {}

      @Override
      public void excludedPathsChanged() {}
    });
  }

  private void constructUi() {
    // Ties this panel's disposal, and everything registered under it, to the project.
    Disposer.register(myProject, this);

    final JPanel actionGroupPanel = new JPanel(new BorderLayout());

    myServerCombo = new WebServerCombo(true, 0, false);
    Disposer.register(this, myServerCombo);
    myServerCombo.setProject(myProject);

    myServerCombo.getComboBox().setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
    myServerCombo.getComboBox().setMinimumAndPreferredWidth(100);

    // Every server selection change throws the old tree away and builds a new one.
    myServerCombo.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        constructTree();
      }
    });

    final JPanel comboPanel = new JPanel(new BorderLayout());
    comboPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
    comboPanel.add(myServerCombo, BorderLayout.CENTER);

    myTopPanel = new JPanel(new GridBagLayout());

    // The combo sits in column 0 with weightx 1 and horizontal fill, so it takes the spare width;
    // the toolbar in column 1 has weightx 0 and no fill, so it keeps its preferred size.
    myTopPanel.add(comboPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                      new Insets(0, 0, 0, 0), 0, 0));
    myTopPanel
      .add(actionGroupPanel, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                                    new Insets(0, 0, 0, 0), 0, 0));

    myViewContentPanel = new JPanel();
    setToolbar(myTopPanel);
    setContent(myViewContentPanel);
    setBorder(new ToolWindow.Border(true, false, false, false));

    myActionGroup = new DefaultActionGroup();
    final ActionToolbar toolBar = ActionManager.getInstance().createActionToolbar("unknown", myActionGroup, true);
    toolBar.setSecondaryActionsTooltip(WDBundle.message("server.browser.view.options.label"));

    // Fills the live action group before the toolbar component is added to the panel.
    createToolbarActions();
    actionGroupPanel.add(toolBar.getComponent(), BorderLayout.CENTER);

    // The initial selection is the project default server, but only if it needs transfer;
    // otherwise reset gets null.
    final PublishConfig config = PublishConfig.getInstance(myProject);
    WebServerConfig activeServer = config.findDefaultServer();
    if (activeServer != null) {
      if (!activeServer.needsTransfer()) {
        activeServer = null;
      }
    }
    myServerCombo.reset(activeServer != null ? Pair.create(activeServer.getId(), activeServer.getName()) : null);
    myServerCombo.setBorder(BorderFactory.createEmptyBorder());

    constructTree();

    // Ignores requests for any server other than the selected one (compared by identity) and
    // requests that arrive with no live builder. The post-refresh selection is honoured only when
    // the request names this panel's tree. A cancelled refresh is swallowed so it does not reach
    // the publisher.
    ApplicationManager.getApplication().getMessageBus().connect(this).subscribe(WebDeploymentTopics.SERVER_TREE, new ServerTreeContentListener() {
      @Override
      public void refreshSubtree(WebServerConfig server, Collection<WebServerConfig.RemotePath> roots, boolean recursively, @Nullable WebServerConfig.RemotePath selectAfterRefresh, @Nullable Object tree) {
        if (myTreeBuilder == null || myTreeBuilder.isDisposed())
          return;
        if (server != myServerCombo.getSelectedServer())
          return;
        try {
          myTreeBuilder.refreshSubtree(roots, recursively, (myTree == tree) ? selectAfterRefresh : null);
        } catch (ProcessCanceledException ex) {
        }
      }
    });

    // Subscribed on the project bus, whereas the rebuild listener in the constructor uses the
    // application bus.
    myProject.getMessageBus().connect(this).subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {

      @Override
      public void deploymentConfigChanged() {
      }

      // When options change, the selection is kept and the root is refreshed through the
      // application-wide topic, not directly. The tree is passed along so that the selection is
      // restored on receipt.
      @Override
      public void optionsChanged() {
        // No tree means an error label is showing, so there is nothing to refresh.
        if (myTree == null || myTreeBuilder == null || myTreeBuilder.isDisposed())
          return;
        // Stays null when nothing is selected or the selected node has no ServerTreeNode, and then
        // the refresh restores no selection.
        WebServerConfig.RemotePath selection = null;
        TreePath curTreePath = myTree.getSelectionPath();
        if (curTreePath != null) {
          ServerTreeNode sNode = ServerTree.getServerTreeNode(curTreePath);
          if (sNode != null) {
            selection = sNode.getPath();
          }
        }

        // The synchronous publish reaches the SERVER_TREE listener above, which refreshes only the
        // root, not recursively, and restores the selection because myTree is passed as the tree.
        ServerTreeContentListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.SERVER_TREE);
        publisher.refreshSubtree(myServerCombo.getSelectedServer(), Collections.singleton(myTreeBuilder.getRoot().getPath()), false, selection, myTree);
      }

      @Override
      public void excludedPathsChanged() {
      }
    });
  }

  /**
   * onlyIfActiveServer is true only for toggles tied to the active server, so their changes redraw
   * nothing while another server is shown.
   */
  private void updateTreePresentation(boolean onlyIfActiveServer) {
    // don't update: tree is invisible
    if (myTreeBuilder == null) {
      return;
    }
    // don't update: visually server is not activated
    if (onlyIfActiveServer && !isDefaultServerSelectedAndValid()) {
      return;
    }

    myTreeBuilder.queueUpdate();
  }

  /**
   * True only when the selected server is the very object returned as the project default and fast
   * validation reports no error (null).
   */
  private boolean isDefaultServerSelectedAndValid() {
    final WebServerConfig config = myServerCombo.getSelectedServer();
    if (config == null)
      return false;
    final PublishConfig publishConfig = PublishConfig.getInstance(myProject);
    return config == publishConfig.findDefaultServer() &&
           config.getFileTransferConfig().validateFast() == null;
  }

  /**
   * Either path leaves myViewContentPanel holding exactly one component: an error label or the
   * tree's scroll pane.
   */
  private void constructTree() {
    if (myCurrentDisposable != null) {
      Disposer.dispose(myCurrentDisposable);
    }

    final JComponent treeContentPanel;
    final WebServerConfig config = myServerCombo.getSelectedServer();
    // validateFast returns an error message or null; a non-null message is inserted into the label
    // text below.
    if (config == null || config.getFileTransferConfig().validateFast() != null) {
      myTree = null;
      myTreeBuilder = null;

      String errorText;
      if (config != null) {
        errorText = WDBundle.message("remote.host.invalid", config.getName(), config.getFileTransferConfig().validateFast());
      } else {
        // With no server selected, the combo supplies its own explanation.
        errorText = myServerCombo.getSelectedErrorMessage();
      }

      treeContentPanel = new JLabel(errorText, SwingConstants.CENTER);
      treeContentPanel.setOpaque(true);
    }
    else {
      // Reads myTreeBuilder at dispose time, so it releases the root's open connection and
      // disposes whichever builder is current at that moment.
      myCurrentDisposable = new Disposable() {
        @Override
        public void dispose() {
          if (myTreeBuilder != null) {
            ((ServerTreeNode) myTreeBuilder.getTreeStructure().getRootElement()).releaseConnectionIfOpen();
            Disposer.dispose(myTreeBuilder);
          }
        }
      };
      // Registered under the panel, so disposing the panel also releases the connection.
      Disposer.register(this, myCurrentDisposable);
      // The view options read the toggles live on each call; permissions are never shown as
      // numbers, and hidden names are decided by the hidden-paths manager for this server.
      ServerTreeNode rootElement = new ServerTreeNode(myProject, ConnectionOwnerFactory.createConnectionOwner(myProject), config, PublishConfig.getInstance(myProject), false, FileTransferConfig.Origin.Default, new ServerTreeViewOptions() {
        @Override
        public boolean isShowSize() {
          return myShowSizeAction.isSelected(null);
        }

        @Override
        public boolean isShowTimestamp() {
          return myShowTimestampAction.isSelected(null);
        }

        @Override
        public boolean isShowPermissions() {
          return myShowPermissionsAction.isSelected(null);
        }

        @Override
        public boolean isShowPermissionsAsNumber() {
          return false;
        }

        @Override
        public boolean isHighlightSymlinks() {
          return myHighlightSymlinksAction.isSelected(null);
        }

        @Override
        public boolean isHighlightMappings() {
          return myHighlightMappingsAction.isSelected(null);
        }

        @Override
        public boolean isHidden(FileName name) {
          return myHiddenPathsManager.isHidden(config, name);
        }
      });
      myTree = new ServerTree(myProject, config, rootElement);
      myTreeBuilder = WebServerTreeBuilder.createInstance(rootElement, myTree);
      final JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(myTree);
      treeContentPanel = scrollPane;
      new TreeSpeedSearch(myTree);

      // A double click opens the remote file for editing; nodes that are not
      // DefaultMutableTreeNode, or whose user object is not a ServerTreeNode, are ignored.
      new EditSourceOnDoubleClickHandler.TreeMouseListener(myTree, null) {
        @Override
        protected void processDoubleClick(MouseEvent e, DataContext dataContext, TreeNode treeNode) {
          if (!(treeNode instanceof DefaultMutableTreeNode)) {
            return;
          }
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeNode;
          Object object = node.getUserObject();
          if (!(object instanceof ServerTreeNode)) {
            return;
          }
          ServerTreeNode wdNode = (ServerTreeNode)object;
          EditRemoteFileAction.editRemoteFile(dataContext, wdNode);
        }
      }.installOn(myTree);

      PopupHandler.installPopupHandler(myTree, ACTION_GROUP, "RemoteHostPopup");
    }

    // The old content is removed before the new component is added; revalidate and repaint are
    // needed because the panel may already be showing.
    treeContentPanel.setBorder(BorderFactory.createEmptyBorder());
    myViewContentPanel.removeAll();
    UIUtil.removeScrollBorder(treeContentPanel);
    myViewContentPanel.setLayout(new BorderLayout());
    myViewContentPanel.add(treeContentPanel, BorderLayout.CENTER);
    myViewContentPanel.revalidate();
    myViewContentPanel.repaint();

    myTopPanel.revalidate();
  }

  private void createToolbarActions() {
    // Clearing first lets this method run again without duplicating actions.
    myActionGroup.removeAll();
    // Collapse-only expander: expanding is disabled, and collapseAll collapses each direct child
    // of the model root, so the root stays open and shows only top-level entries.
    myActionGroup.addAction(CommonActionsManager.getInstance().createCollapseAllAction(new TreeExpander() {
      @Override
      public void expandAll() {
      }

      @Override
      public boolean canExpand() {
        return false;
      }

      @Override
      public void collapseAll() {
        final Tree tree = myTree;
        if (tree == null) {
          return;
        }
        final MutableTreeNode root = (MutableTreeNode)tree.getModel().getRoot();
        for (Enumeration<? extends TreeNode> children = root.children(); children.hasMoreElements(); ) {
          final TreePath rootPath = new TreePath(new Object[]{root, children.nextElement()});
          tree.collapsePath(rootPath);
        }
      }

      @Override
      public boolean canCollapse() {
        return myTree != null;
      }
    }, this));

    // Enabled only while a tree exists. Clears the shared file cache for the root's file system
    // (when the root has a file object), marks the root invalid and queues a rebuild, so contents
    // are fetched from the server again.
    final RefreshAction refreshAction = new RefreshAction(IdeBundle.message("action.refresh"), IdeBundle.message("action.refresh"), AllIcons.Actions.Refresh) {
      @Override
      public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(myTree != null);
      }

      @Override
      public void actionPerformed(AnActionEvent e) {
        if (myTreeBuilder == null || myTreeBuilder.isDisposed())
          return;
        final FileObject rootFile = myTreeBuilder.getRoot().getFileObject();
        if (rootFile != null) {
          PublishUtils.getManager().getFilesCache().clear(rootFile.getFileSystem());
        }
        myTreeBuilder.getRoot().invalidate();
        myTreeBuilder.queueUpdate();

      }
    };
    // The refresh shortcut works anywhere inside this panel, not only in the tree.
    refreshAction.registerShortcutOn(this);
    myActionGroup.addAction(refreshAction);

    myActionGroup.addAction(new MyCloseAction());
    myActionGroup.addAction(new ContextHelpAction(HELP_ID));
  }

  /**
   * Puts all five view toggles in the tool window's gear menu.
   */
  public void installGearActions(final ToolWindowEx window) {
    final DefaultActionGroup gear = new DefaultActionGroup();
    gear.add(myShowSizeAction);
    gear.add(myShowTimestampAction);
    gear.add(myShowPermissionsAction);
    gear.add(myHighlightSymlinksAction);
    gear.add(myHighlightMappingsAction);

    window.setAdditionalGearActions(gear);
  }

  /**
   * Clearing the fields makes the guards in the listeners and actions return early after disposal;
   * the tool window is also unregistered.
   */
  @Override
  public void dispose() {
    myTree = null;
    myTreeBuilder = null;

    ToolWindowManager.getInstance(myProject)
      .unregisterToolWindow(WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW);
  }

  /**
   * Gives actions the selected server (null when none) and the help topic id; every other key
   * yields null.
   */
  @Override
  @Nullable
  public Object getData(@NonNls final String dataId) {
    if (  WebDeploymentDataKeys.SERVER_CONFIG.is(dataId) ) {
      return myServerCombo.getSelectedServer();
    }

    if ( PlatformDataKeys.HELP_ID.is(dataId)) {
      return HELP_ID;
    }
    return null;
  }

  /**
   * A toggle whose state lives in a field and is mirrored to a project property keyed
   * "WebServerToolWindowPanel." plus the text key, e.g.
   * "WebServerToolWindowPanel.toolwindow.show.size". The stored string is parsed with
   * Boolean.parseBoolean, so any value other than "true" (ignoring case) reads as false.
   */
  private class MyToggleAction extends ToggleAction implements DumbAware {
    private boolean mySelected;
    private final PropertyProvider myStoredValue;
    private final boolean myIsForActiveServer;

    public MyToggleAction(String textKey, @Nullable String description, @Nullable Icon icon, boolean defaultValue, boolean isForActiveServer) {
      super(WDBundle.message(textKey), description, icon);
      myIsForActiveServer = isForActiveServer;
      // The default is stored as "true" or "false" and is used when no value has been saved yet.
      myStoredValue = new PropertyProvider(myProject, "WebServerToolWindowPanel." + textKey, String.valueOf(defaultValue));
      mySelected = Boolean.parseBoolean(myStoredValue.readValue());
    }

    public MyToggleAction(String textKey, boolean defaultValue, boolean isForActiveServer) {
      this(textKey, null, null, defaultValue, isForActiveServer);
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
      return mySelected;
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
      mySelected = state;
      myStoredValue.saveValue(String.valueOf(mySelected));
      updateTree();
    }

    protected void updateTree() {
      updateTreePresentation(myIsForActiveServer);
    }

    /**
     * Toggles tied to the active server are hidden whenever the selected server is not the valid
     * default.
     */
    @Override
    public void update(AnActionEvent e) {
      super.update(e);
      if (myIsForActiveServer) {
        e.getPresentation().setVisible(isDefaultServerSelectedAndValid());
      }
    }
  }

  /**
   * Unknown server ids are ignored. Path selection and focus happen only if a tree builder exists
   * after the server is selected; when the selected server is invalid, the error label stays.
   */
  public void selectInServer(@NotNull String serverId, @NotNull WebServerConfig.RemotePath path) {
    final WebServerConfig server = WebServersConfigManager.getInstance().findServer(serverId);
    if (server == null)
      return;
    myServerCombo.selectServer(server);
    if (myTreeBuilder != null) {
      myTreeBuilder.selectPath(path);
      IdeFocusManager im = IdeFocusManager.findInstanceByComponent(myTree);
      im.requestFocus(myTree, true);
    }
  }

  /**
   * Hides the tool window; once hidden, it removes all contents and marks the window unavailable
   * for this project.
   */
  private class MyCloseAction extends CloseTabToolbarAction {
    @Override
    public void actionPerformed(final AnActionEvent e) {
      final ToolWindowManager windowManager = ToolWindowManager.getInstance(myProject);
      final ToolWindow toolWindow = windowManager.getToolWindow(WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW);
      if (toolWindow != null) {
        toolWindow.hide(new Runnable() {
          @Override
          public void run() {
            toolWindow.getContentManager().removeAllContents(true);
            WebServerToolWindowFactory.setAvailable(myProject, false);
          }
        });
      }
    }
  }
}
