/*
 * Shows a remote deployment server's files as a tree, read through Apache Commons VFS. The public
 * constructor builds the root node, and the root resolves its remote folder lazily the first time
 * getChildren runs, through computeFile. Each child node wraps one listed FileObject and shares
 * the root's ServerTreeContext, which holds the server config, the view options and the
 * connection. Listing and type queries run inside RemoteConnection.executeServerOperation, and
 * listing failures come back as a single ErrorTreeNode child rather than being thrown.
 * createForSelection builds placeholder folder nodes along a path, and invalidate clears the
 * root's cached folder so the next expansion resolves it again.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.util.PlatformIcons;
import com.jetbrains.plugins.webDeployment.ConnectionOwner;
import com.jetbrains.plugins.webDeployment.CustomFileSystemException;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.PublishUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.UiConstants;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowFactory;
import com.jetbrains.plugins.webDeployment.ui.auth.AuthHelper;

import java.awt.Color;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.swing.event.HyperlinkEvent;

import org.apache.commons.vfs2.FileNotFolderException;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerTreeNode extends SimpleNode {
  private static final Logger LOG = Logger.getInstance(ServerTreeNode.class.getName());

  private static final String SPACER = "    ";

  /**
   * Null on the root until getChildren first resolves it, and always null on placeholder nodes; it
   * is written and cleared under this node's monitor.
   */
  private @Nullable FileObject myFile;
  /**
   * Null on the root and on placeholder nodes, so update shows no size, timestamp or permissions
   * for them.
   */
  private final @Nullable FileAttributes myAttrs;
  private final @NotNull WebServerConfig.RemotePath myPath;
  private final @NotNull FileType myFileType;
  private final boolean myIsLink;
  private final @NotNull ServerTreeContext myTreeContext;
  /**
   * Decides whether getNameAttributes paints the mapped background when mapping highlighting is
   * turned on.
   */
  private final boolean myIsUnderMapping;

  /**
   * Builds the root node: the server must need transfer, and the context created here is handed
   * unchanged to every descendant.
   */
  public ServerTreeNode(@Nullable Project project,
                        @NotNull ConnectionOwner connectionOwner,
                        WebServerConfig serverConfig,
                        @Nullable PublishConfig publishConfig,
                        boolean foldersOnly,
                        FileTransferConfig.Origin originOption,
                        @NotNull ServerTreeViewOptions viewOptions) {
    super(project);

    LOG.assertTrue(serverConfig.needsTransfer());
    myTreeContext = new ServerTreeContext(foldersOnly, serverConfig, publishConfig, viewOptions, originOption, connectionOwner);
    myFile = null;
    myAttrs = null;
    myPath = serverConfig.getRootPath();
    myFileType = FileType.FOLDER;
    myIsLink = false;
    myIsUnderMapping = myTreeContext.isUnderMapping(myPath);
  }

  /**
   * Placeholder folder node used by createFakeChild; it has no FileObject and no attributes, and
   * it is never marked as under a mapping.
   */
  private ServerTreeNode(ServerTreeNode parent, WebServerConfig.RemotePath path, ServerTreeContext treeContext) {
    super(parent);
    myTreeContext = treeContext;
    myFile = null;
    myAttrs = null;
    myPath = path;
    myFileType = FileType.FOLDER;
    myIsLink = false;
    myIsUnderMapping = false;
  }

  /**
   * Node for one listed file; attributes are read with accurate timestamps only when the advanced
   * option is ALWAYS, and the link flag is read once here and then cached.
   */
  protected ServerTreeNode(ServerTreeNode parent,
                           @NotNull FileObject file,
                           FileType fileType,
                           @NotNull ServerTreeContext treeContext) {
    super(parent);
    myTreeContext = treeContext;
    myPath = treeContext.myServer.getRemotePath(file);
    myFile = file;
    myFileType = fileType;
    myAttrs = FileAttributes.createFor(file, treeContext.myServer.getFileTransferConfig().getAdvancedOptions().getAccurateTimestamps() ==
                                               AdvancedOptionsConfig.AccurateTimestamps.ALWAYS);
    myIsLink = isSymbolicLink(file);
    myIsUnderMapping = treeContext.isUnderMapping(myPath);
  }

  /**
   * A type that cannot be read is logged and reported as IMAGINARY, which getNameAttributes then
   * draws in the imaginary style.
   */
  public static FileType getFileType(FileObject file) {
    try {
      return file.getType();
    }
    catch (FileSystemException e) {
      LOG.warn(e);
      return FileType.IMAGINARY;
    }
  }

  public SimpleNode[] getChildren() {
    if (myFileType != FileType.FOLDER) {
      return NO_CHILDREN;
    }

    // The root resolves its folder on first expansion; a resolution error becomes one
    // ErrorTreeNode child, and a null result (no connection) gives no children.
    FileObject file = myFile;
    if (file == null) {
      try {
        file = computeFile();
      }
      catch (FileSystemException e) {
        return new SimpleNode[]{new ErrorTreeNode(this, PublishUtils.getMessage(e, false))};
      }
      if (file == null) {
        return NO_CHILDREN;
      }
      // Locked because invalidate clears the same field under this node's monitor.
      synchronized (this) {
        myFile = file;
      }
    }

    final FileObject[] children;
    try {
      // The provider defers getConnection until the static getChildren actually needs a
      // connection.
      children = getChildren(file, myTreeContext.myServer, new ThrowableComputable<RemoteConnection, FileSystemException>() {
        @Override
        public RemoteConnection compute() throws FileSystemException {
          return myTreeContext.getConnection();
        }
      });
    }
    catch (CustomFileSystemException e) {
      return new SimpleNode[]{new ErrorTreeNode(this, e.getMessage())};
    }

    if (children.length == 0) {
      return NO_CHILDREN;
    }
    List<ServerTreeNode> result = new ArrayList<ServerTreeNode>();
    // Hidden names are skipped; for the rest, the type query runs as a server operation, and in
    // folders-only mode every non-folder is dropped.
    for (final FileObject child : children) {
      // todo extract this common functionality
      if (!myTreeContext.isHidden(child.getName())) {
        // Expects the connection obtained through the provider above to still be open.
        RemoteConnection connection = myTreeContext.getOpenConnection();
        LOG.assertTrue(connection != null);
        connection.executeServerOperation(new Runnable() {
          @Override
          public void run() {
            FileType childType = getFileType(child);
            if (!myTreeContext.myFoldersOnly || childType == FileType.FOLDER) {
              result.add(new ServerTreeNode(ServerTreeNode.this, child, childType, myTreeContext));
            }
          }
        }, null);
      }
    }
    return result.toArray(new SimpleNode[result.size()]);
  }

  /**
   * Returns an empty array when the provider yields no connection; every VFS failure is rethrown
   * as CustomFileSystemException, so callers can show its message directly.
   */
  public static FileObject[] getChildren(final FileObject file,
                                         WebServerConfig server,
                                         ThrowableComputable<RemoteConnection, FileSystemException> connectionProvider)
    throws CustomFileSystemException
  {
    try {
      RemoteConnection connection = connectionProvider.compute();
      if (connection == null) {
        return DeploymentPathUtils.NO_CHILDREN;
      }
      return connection.executeServerOperation(
        new ThrowableComputable<FileObject[], FileSystemException>() {
          @Override
          public FileObject[] compute() throws FileSystemException {
            return DeploymentPathUtils.getChildren(file);
          }
        },
        null
      );
    }
    catch (FileNotFolderException e) {
      // When the path is not a folder, a server problem found by validateSlow replaces the generic
      // message; a validation timeout is logged and the generic message is kept.
      String message = WDBundle.message("error.getting.children");
      String serverProblem;
      try {
        serverProblem = server.getFileTransferConfig().validateSlow(-1);
      }
      catch (TimeoutException e1) {
        LOG.error(e1);
        serverProblem = null;
      }
      if (serverProblem != null) {
        message = serverProblem;
      }
      throw new CustomFileSystemException(message);
    }
    catch (FileSystemException e) {
      // Any other file system error is logged, and its message is capitalized for display.
      LOG.warn(e);
      throw new CustomFileSystemException(StringUtil.capitalize(PublishUtils.getMessage(e, false)));
    }
  }

  /**
   * Steps run in order: validate the transfer config, check that a protocol-based server has a
   * password, then connect and resolve the root. Each failed step throws before a connection is
   * attempted.
   */
  @Nullable
  private FileObject computeFile() throws FileSystemException {
    String serverProblem;
    try {
      serverProblem = myTreeContext.myServer.getFileTransferConfig().validateSlow(-1);
    }
    catch (TimeoutException e) {
      LOG.error(e);
      serverProblem = null;
    }
    if (serverProblem != null) {
      throw new CustomFileSystemException(serverProblem);
    }

    if (myTreeContext.myServer.getFileTransferConfig().getAccessType().isProtocolBased() &&
        !AuthHelper.hasPassword(false, myTreeContext.myServer.getFileTransferConfig())) {
      // The balloon's link lets the user enter credentials; the balloon is shown and the method
      // still throws at once, so this expansion fails.
      DeploymentNotifier.notifyWithBalloon(
        WDBundle.message("failed.to.connect.to.0", myTreeContext.myServer.getName()),
        WDBundle.message("no.authentication.data.provided.set.it.up.here"), NotificationType.WARNING,
        new NotificationListener.Adapter() {
          @Override
          protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
            // The credential prompt runs on a pooled thread, and only a successful prompt
            // publishes a config-changed event, posted back through invokeLater.
            ApplicationManager.getApplication().executeOnPooledThread(
              new Runnable() {
                @Override
                public void run() {
                  boolean auth = AuthHelper.ensureAuthSpecified(myTreeContext.myServer, myTreeContext.myConnectionOwner);
                  if (auth) {
                    ApplicationManager.getApplication().invokeLater(
                      new Runnable() {
                        @Override
                        public void run() {
                          ApplicationManager.getApplication().getMessageBus().
                            syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).deploymentConfigChanged();
                        }
                      }
                    );
                  }
                }
              }
            );
          }
        }, myProject, WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW_ID_PROVIDER);

      throw new CustomFileSystemException(StringUtil.capitalize(WDBundle.message("no.authentication.data.provided")));
    }
    try {
      RemoteConnection connection = myTreeContext.getConnection();
      return connection != null ? connection.resolveRoot() : null;
    }
    catch (FileSystemException e) {
      LOG.warn(e);
      // After an authentication failure, a password that was not stored is cleared before the
      // exception is rethrown.
      if (PublishUtils.isAuthFail(e)) {
        PublishUtils.clearPasswordIfNotStored(myTreeContext.myServer.getFileTransferConfig());
      }
      throw e;
    }
  }

  @Nullable
  public FileObject getFileObject() {
    return myFile;
  }

  @NotNull
  public FileType getFileType() {
    return myFileType;
  }

  @NotNull
  public ServerTreeContext getTreeContext() {
    return myTreeContext;
  }

  /**
   * IMAGINARY overrides every other style. Otherwise the symlink foreground and the mapped
   * background each apply only when their view option is on, and the background stays null if not.
   */
  public SimpleTextAttributes getNameAttributes() {
    if (myFileType == FileType.IMAGINARY) {
      return UiConstants.NodeAttributes.IMAGINARY;
    }

    Color fgColor = myTreeContext.myViewOptions.isHighlightSymlinks() && isSymlink() ?
                    UiConstants.NodeAttributes.SYMLINK_FOREGROUND : getColor();
    Color bgColor = myTreeContext.myViewOptions.isHighlightMappings() && myIsUnderMapping ?
                    UiConstants.NodeAttributes.MAPPED_BACKGROUND : null;
    
    return new SimpleTextAttributes(bgColor, fgColor, null, 0);
  }

  @Override
  protected void update(final PresentationData presentation) {

    // Root label example: for a protocol-based server named prod with host h1 and root folder
    // /www, it reads "prod (h1/www)". The folder is left out when the origin is ForceRoot or the
    // server uses its default root folder, and non-protocol servers show the mounted folder
    // instead.
    if (isRoot()) {
      WebServerConfig server = myTreeContext.myServer;
      String label;
      boolean showRootFolder = !(myTreeContext.myOrigin == FileTransferConfig.Origin.ForceRoot || server.isDefaultRootFolder());
      if (server.getFileTransferConfig().getAccessType().isProtocolBased()) {
        if (showRootFolder) {
          label = MessageFormat.format(
            "{0} ({1}{2})", server.getName(), server.getFileTransferConfig().getHost(), server.getFileTransferConfig().getRootFolder());
        }
        else {
          label = MessageFormat.format("{0} ({1})", server.getName(), server.getFileTransferConfig().getHost());
        }
      }
      else {
        label = MessageFormat.format("{0} ({1})", server.getName(), server.getFileTransferConfig().getMountedFolder());
      }
      presentation.addText(label, getNameAttributes());
      presentation.setIcon(server.getFileTransferConfig().getIcon());
    }
    else {
      if (myFileType == FileType.FOLDER) {
        presentation.setIcon(PlatformIcons.DIRECTORY_CLOSED_ICON);
      }
      else {
        presentation.setIcon(FileTypeManager.getInstance().getFileTypeByFileName(getFileName()).getIcon());
      }

      presentation.addText(getFileName(), getNameAttributes());
      // Extra columns appear only when attributes were read without error, and their styles
      // alternate. With size, timestamp and permissions all on, a file gets ALTERNATIVE, plain,
      // ALTERNATIVE; a directory skips size and timestamp, so its permissions take ALTERNATIVE.
      if (myAttrs != null && myAttrs.getErrorMessage() == null) {
        boolean alternative = true;
        if (!isDirectory() && myTreeContext.myViewOptions.isShowSize()) {
          presentation.addText(SPACER + myAttrs.getFormattedSize(), UiConstants.NodeAttributes.ALTERNATIVE);
          alternative = !alternative;
        }

        if (!isDirectory() && myTreeContext.myViewOptions.isShowTimestamp()) {
          presentation.addText(SPACER + myAttrs.getFormattedLastModified(), alternative ?
                                                                            UiConstants.NodeAttributes.ALTERNATIVE : getPlainAttributes());
          alternative = !alternative;
        }

        if (myTreeContext.myViewOptions.isShowPermissions()) {
          String permissions = myAttrs.getPermissionsString(myTreeContext.myViewOptions.isShowPermissionsAsNumber());
          // An empty permissions string is not shown at all.
          if (permissions.length() > 0) {
            presentation.addText(SPACER + permissions, alternative ? UiConstants.NodeAttributes.ALTERNATIVE : getPlainAttributes());
          }
        }
      }
    }
  }

  public boolean isDirectory() {
    return myFileType == FileType.FOLDER;
  }

  /**
   * A node counts as the root when its path equals the server root path, whether or not it has a
   * parent.
   */
  public boolean isRoot() {
    return myPath.equals(myTreeContext.myServer.getRootPath());
  }

  private boolean isSymlink() {
    return myIsLink;
  }

  @NotNull
  public WebServerConfig.RemotePath getPath() {
    return myPath;
  }

  /**
   * Joins with '/' for protocol-based access and with the local platform separator otherwise.
   */
  private ServerTreeNode createFakeChild(String name) {
    final String childPath = DeploymentPathUtils.join(
      myPath.path,
      name,
      myTreeContext.myServer.getFileTransferConfig().getAccessType().isProtocolBased() ? '/' : File.separatorChar);
    return new ServerTreeNode(this, new WebServerConfig.RemotePath(childPath), myTreeContext);
  }

  /**
   * Nodes compare by path alone, so a placeholder from createForSelection matches a loaded node
   * with the same path.
   */
  @NotNull
  public Object[] getEqualityObjects() {
    return new Object[]{myPath};
  }

  /**
   * The root and placeholder nodes have no FileObject and so display "/".
   */
  @NotNull
  public String getFileName() {
    return myFile != null ? myFile.getName().getBaseName() : "/";
  }

  /**
   * A failed link check is treated as not a link.
   */
  private static boolean isSymbolicLink(FileObject file) {
    try {
      return file.isSymbolicLink();
    }
    catch (FileSystemException ignored) {
    }
    return false;
  }

  /**
   * Case sensitivity follows the server setting for protocol-based access and the local file
   * system otherwise. An empty target path returns this node.
   */
  @Nullable
  public ServerTreeNode createForSelection(WebServerConfig.RemotePath path) {
    if (StringUtil.isEmpty(path.path)) {
      return this;
    }
    boolean caseSensitive = myTreeContext.myServer.getFileTransferConfig().getAccessType().isProtocolBased() ?
                            myTreeContext.myServer.isCaseSensitive() : SystemInfo.isFileSystemCaseSensitive;
    String remainder = DeploymentPathUtils.getPathRemainder(myPath.path, path.path, caseSensitive);
    // If no remainder is found, the call is repeated with its arguments swapped: a result there
    // returns this node, and no result returns null.
    if (remainder == null) {
      return DeploymentPathUtils.getPathRemainder(path.path, myPath.path, caseSensitive) != null ? this : null;
    }
    if (remainder.length() == 0) {
      return this;
    }
    // A remainder such as "/a/b" becomes "a/b" and is split into a and b, which yields two chained
    // placeholder nodes, and the last one is returned.
    if (remainder.startsWith("/")) {
      remainder = remainder.substring(1, remainder.length());
    }
    ServerTreeNode result = this;
    String[] components = FileUtil.toSystemIndependentName(remainder).split("/");
    for (String component : components) {
      result = result.createFakeChild(component);
    }
    return result;
  }

  public void releaseConnectionIfOpen() {
    myTreeContext.releaseConnectionIfOpen();
  }

  @Nullable
  public RemoteConnection getOpenRemoteConnection() {
    return myTreeContext.getOpenConnection();
  }

  /**
   * Allowed only on a node without a parent; clearing the cached folder makes the next getChildren
   * call run computeFile again, including validation and the password check.
   */
  public synchronized void invalidate() {
    LOG.assertTrue(getParent() == null);
    myFile = null;
  }

  @Override
  protected void postprocess(@NotNull PresentationData data) {
    super.postprocess(data);
    // A node marked as cut is drawn in the cut color unless a forced foreground was already set.
    if (CopyPasteManager.getInstance().isCutElement(this)) {
      Color fgColor = CopyPasteManager.CUT_COLOR;
      if (data.getForcedTextForeground() == null) {
        data.setForcedTextForeground(fgColor);
      }
    }
  }
}
