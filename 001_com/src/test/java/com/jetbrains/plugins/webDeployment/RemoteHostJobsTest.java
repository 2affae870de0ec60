/*
 * Drives the remote host browser tool window end to end against servers whose remote side is a
 * temp folder written by DeploymentFixture. Each test writes remote files, binds a server with
 * deployTo, opens the browser with the WD.BrowseServersAction launcher command, and then checks
 * the ServerTree by expanding and walking it. UI steps run through SwingUtilities.invokeAndWait,
 * and each is followed by HostFixture.waitForIdle before any result is read. Actions run by id in
 * the tree's data context, and their effects are checked both in the tree and on disk in the
 * remote and project folders.
 */
package com.jetbrains.plugins.webDeployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;

import com.intellij.ide.DataManager;
import com.intellij.ide.PsiCopyPasteManager;
import com.intellij.ide.SelectInContext;
import com.intellij.ide.SelectInTarget;
import com.intellij.ide.actions.RefreshAction;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.impl.ProjectViewTransferHandler;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.diff.DiffManager;
import com.intellij.openapi.diff.DiffRequest;
import com.intellij.openapi.diff.DirDiffManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.SimpleNode;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;
import com.jetbrains.plugins.webDeployment.ui.UiConstants;
import com.jetbrains.plugins.webDeployment.ui.WebServerCombo;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowFactory;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import standin.Host;
import standin.HostFixture;
import standin.Launcher;

public class RemoteHostJobsTest {
  /**
   * Gives each test its own project, temp folders and server helpers; myTemp, myProject and
   * myProjectDir below all come from this rule.
   */
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  @Test
  public void browserShowsTheServerTreeWithViewOptionsAndSwitchesServers() throws Exception {
    // Two servers are configured, and the SFTP one is deployed last with /site as its mapped path;
    // the tree that browse opens is the SFTP tree.
    File remote = myFixture.myTemp.newFolder("sftp");
    DeploymentFixture.write(remote, "site/index.html", "<html/>");
    DeploymentFixture.write(remote, "other/x.txt", "x");
    File ftp = myFixture.myTemp.newFolder("ftp");
    DeploymentFixture.write(ftp, "f.txt", "f");
    String ftpId = myFixture.deployTo(myFixture.ftpServer("ftp", ftp), "/").findDefaultServer().getId();
    WebServerConfig sftp = myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site").findDefaultServer();

    ServerTree tree = browse();
    // /site is drawn with the mapped background because it is the deployment path, while /other
    // has no background colour.
    assertEquals("[other, site]", children(tree, "/"));
    assertNull(fragment(node(tree, "/other"), 0).getBgColor());
    assertEquals(UiConstants.NodeAttributes.MAPPED_BACKGROUND, fragment(node(tree, "/site"), 0).getBgColor());
    assertEquals("[index.html]", children(tree, "/site"));

    ServerTreeNode index = node(tree, "/site/index.html");
    // index.html is selected first, so the test can check that the selection survives the size
    // toggle and the options-changed event.
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(tree.getPath(index)));
    toggle("toolwindow.show.size");
    assertEquals("[index.html]", children(tree, "/site"));
    assertEquals(index, tree.getSelectedNodes()[0]);
    // With sizes shown, the label also carries the byte count. The content "<html/>" is 7 bytes,
    // so the text reads like "index.html 7 B", possibly with more after it.
    assertTrue(text(tree.getSelectedNodes()[0]), text(tree.getSelectedNodes()[0]).matches("index\\.html\\s+7 ?B.*"));
    // The deployment-config change is published on the event thread, and the same node must still
    // be selected afterwards.
    SwingUtilities.invokeAndWait(() -> myFixture.myProject.getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).optionsChanged());
    HostFixture.waitForIdle();
    assertEquals(index, tree.getSelectedNodes()[0]);

    // A new remote file appears and /other is hidden between refreshes. Pressing refresh makes the
    // root read [site, new.txt]: folders come before files, as they do in the other listings here.
    DeploymentFixture.write(remote, "new.txt", "n");
    WebServerToolWindowFactory.getInstance().addHiddenPath(sftp, "/other");
    // Every ActionButton in the panel whose action is a RefreshAction is performed in the button's
    // own data context.
    for (ActionButton button : findAll(panel(), ActionButton.class)) {
      if (button.getAction() instanceof RefreshAction) {
        SwingUtilities.invokeAndWait(() -> ActionManager.getInstance().performAction(button.getAction(), DataManager.getInstance().getDataContext(button), "unknown", null));
      }
    }
    HostFixture.waitForIdle();
    assertEquals("[site, new.txt]", children(tree, "/"));

    // The FTP server is looked up by its saved id and selected in the combo. The panel is then
    // searched again for a ServerTree instead of reusing the old tree reference.
    WebServerConfig ftpServer = WebServersConfigManager.getInstance().findServer(ftpId);
    SwingUtilities.invokeAndWait(() -> find(panel(), WebServerCombo.class).selectServer(ftpServer));
    HostFixture.waitForIdle();
    ServerTree ftpTree = find(panel(), ServerTree.class);
    assertEquals(ftpServer, ftpTree.getServer());
    assertEquals("[f.txt]", children(ftpTree, "/"));
  }

  @Test
  public void selectInFindsTheDeployedCounterpartOfALocalFile() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    DeploymentFixture.write(remote, "site/css/a.css", "a {}");
    myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site");
    VirtualFile local = LocalFileSystem.getInstance().findFileByIoFile(myFixture.file("css/a.css", "a {}"));

    // The first registered selectInTarget extension must take local css/a.css, deployed under
    // /site, to the remote node /site/css/a.css and select it in the browser.
    SelectInTarget target = Host.<SelectInTarget>getExtensions("com.intellij.selectInTarget")[0];
    SwingUtilities.invokeAndWait(() -> target.selectIn(new SelectInContext() {
      @Override
      public Project getProject() {
        return myFixture.myProject;
      }

      @Override
      public VirtualFile getVirtualFile() {
        return local;
      }
    }, true));
    HostFixture.waitForIdle();
    ServerTree tree = find(panel(), ServerTree.class);
    assertEquals("/site/css/a.css", tree.getSelectedNodes()[0].getPath().path);
  }

  @Test
  public void browserReportsAConnectionErrorAsANode() throws Exception {
    WebServerConfig server = myFixture.sftpServer("sftp", myFixture.myTemp.newFolder("sftp"));
    // A wrong password makes the connection fail. The browser still opens, showing a single child
    // under the root instead of a folder listing.
    server.getFileTransferConfig().setPassword("wrong", false);
    myFixture.deployTo(server, "/");

    ServerTree tree = browse();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
    assertEquals(1, root.getChildCount());
    // The error node is read through text, which joins the colored fragments of its SimpleNode.
    String error = text(((DefaultMutableTreeNode)root.getChildAt(0)).getUserObject());
    assertTrue(error, error.toLowerCase().contains("auth"));
  }

  @Test
  public void createsFilesAndFoldersUnderTheSelectedNode() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    DeploymentFixture.write(remote, "site/a.txt", "a");
    myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site");
    ServerTree tree = browse();
    try {
      select(tree, "/site");
      // setTestInputAnswer supplies the name the input dialog returns; the finally block clears it
      // even when an assertion fails.
      Messages.setTestInputAnswer("new.txt");
      perform(tree, "WD.CreateFileAction");
      assertEquals("/site/new.txt", tree.getSelectedNodes()[0].getPath().path);
      select(tree, "/site");
      Messages.setTestInputAnswer("sub");
      perform(tree, "WD.CreateSubfolderAction");
      // a blank name is refused as the dialog refuses it; on a file the popup hides the action
      Messages.setTestInputAnswer("   ");
      select(tree, "/site");
      perform(tree, "WD.CreateFileAction");
      select(tree, "/site/a.txt");
      // performed is used here instead of perform, because on a file node the action is expected
      // not to run.
      assertFalse(performed(tree, "WD.CreateFileAction"));
    }
    finally {
      Messages.setTestInputAnswer(null);
    }
    assertTrue(new File(remote, "site/new.txt").isFile());
    assertTrue(new File(remote, "site/sub").isDirectory());
    // Exactly three entries (a.txt, new.txt and sub) show that the blank name created nothing.
    assertEquals(3, new File(remote, "site").list().length);
    assertEquals("[sub, a.txt, new.txt]", children(tree, "/site"));
  }

  @Test
  public void cutAndPasteMovesRemoteItemsOverwritingAnExistingNameAndDeleteRemovesThem() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    DeploymentFixture.write(remote, "site/a.txt", "a");
    DeploymentFixture.write(remote, "site/b.txt", "new b");
    DeploymentFixture.write(remote, "site/dir/b.txt", "old b");
    myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site");
    ServerTree tree = browse();

    select(tree, "/site/a.txt", "/site/b.txt");
    // Cut only marks the nodes, drawing them in CUT_COLOR; nothing moves until the paste.
    perform(tree, "$Cut");
    assertEquals(CopyPasteManager.CUT_COLOR, node(tree, "/site/a.txt").getPresentation().getForcedTextForeground());
    select(tree, "/site/dir");
    // Pasting into /site/dir moves both files. dir/b.txt already held "old b" and ends up holding
    // "new b", so the existing name is overwritten.
    perform(tree, "$Paste");

    assertEquals("a", Files.readString(new File(remote, "site/dir/a.txt").toPath()));
    assertEquals("new b", Files.readString(new File(remote, "site/dir/b.txt").toPath()));
    // The moved files are gone from /site, which leaves only dir.
    assertEquals("[dir]", children(tree, "/site"));
    assertEquals("[a.txt, b.txt]", children(tree, "/site/dir"));

    select(tree, "/site/dir/a.txt");
    perform(tree, "$Delete");
    assertFalse(new File(remote, "site/dir/a.txt").exists());
    assertEquals("[b.txt]", children(tree, "/site/dir"));
  }

  @Test
  public void projectFilesPastedOrDroppedOnAFolderAreUploadedAndRemoteItemsDroppedAreMoved() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    DeploymentFixture.write(remote, "site/dir/keep.txt", "k");
    DeploymentFixture.write(remote, "site/x.txt", "x");
    myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site");
    VirtualFile local = LocalFileSystem.getInstance().findFileByIoFile(myFixture.file("p.txt", "p"));
    ServerTree tree = browse();

    // A PsiFile transferable on the IDE clipboard is what copying a project file produces. Pasting
    // it onto a remote folder uploads it under its own name.
    SwingUtilities.invokeAndWait(() -> CopyPasteManager.getInstance().setContents(
      new PsiCopyPasteManager.MyTransferable(new PsiElement[]{PsiManager.getInstance(myFixture.myProject).findFile(local)})));
    select(tree, "/site/dir");
    perform(tree, "$Paste");
    assertEquals("p", Files.readString(new File(remote, "site/dir/p.txt").toPath()));

    // A separate Clipboard holds the exported transfer, so the drop is made by exporting with MOVE
    // and importing into the same tree without using the system clipboard.
    Clipboard drag = new Clipboard("drag");
    select(tree, "/site/x.txt");
    SwingUtilities.invokeAndWait(() -> tree.getTransferHandler().exportToClipboard(tree, drag, TransferHandler.MOVE));
    select(tree, "/site/dir");
    // The assertion runs inside invokeAndWait; if it fails, the error comes back wrapped in an
    // InvocationTargetException.
    SwingUtilities.invokeAndWait(() -> assertTrue(tree.getTransferHandler().importData(new TransferHandler.TransferSupport(tree, drag.getContents(null)))));
    HostFixture.waitForIdle();
    assertEquals("x", Files.readString(new File(remote, "site/dir/x.txt").toPath()));
    // dir ends up holding keep.txt, the pasted p.txt and the dropped x.txt.
    assertEquals("[keep.txt, p.txt, x.txt]", children(tree, "/site/dir"));
  }

  @Test
  public void remoteItemsPastedOrDroppedOnAProjectFolderAreDownloadedThere() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    // Each file's content is its own name (dir/b.txt holds "dir/b"), so the reads below show which
    // remote file landed where.
    for (String name : new String[]{"a", "dir/b", "c", "d"}) DeploymentFixture.write(remote, "site/" + name + ".txt", name);
    myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site");
    PsiFile web = psiFile(myFixture.myProject, myFixture.file("web/w.txt", "w"));
    ServerTree tree = browse();

    select(tree, "/site/a.txt", "/site/dir");
    perform(tree, "$Copy");
    assertTrue(paste(web.getContainingDirectory()));
    assertEquals("a", Files.readString(new File(myFixture.myProjectDir, "web/a.txt").toPath()));
    assertEquals("dir/b", Files.readString(new File(myFixture.myProjectDir, "web/dir/b.txt").toPath()));
    assertTrue(new File(remote, "site/a.txt").exists());

    select(tree, "/site/c.txt");
    perform(tree, "$Cut");
    File other = myFixture.myTemp.newFolder("other");
    // A cut pasted onto a file in another project is not performed. Pasted onto web/w.txt itself,
    // it downloads into that file's folder and then removes the remote c.txt.
    assertFalse(paste(psiFile(HostFixture.openProject(other), DeploymentFixture.write(other, "o.txt", "o"))));
    assertTrue(paste(web));
    assertEquals("c", Files.readString(new File(myFixture.myProjectDir, "web/c.txt").toPath()));
    assertFalse(new File(remote, "site/c.txt").exists());

    Clipboard drag = new Clipboard("drag");
    select(tree, "/site/d.txt");
    // A one-node JTree whose root holds the web directory acts as the project view, and row 0 is
    // selected before the import. The MOVE drop downloads d.txt into web and removes it remotely.
    JTree projectView = new JTree(new DefaultMutableTreeNode(web.getContainingDirectory()));
    projectView.setSelectionRow(0);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        tree.getTransferHandler().exportToClipboard(tree, drag, TransferHandler.MOVE);
        assertTrue(new ProjectViewTransferHandler().importData(new TransferHandler.TransferSupport(projectView, drag.getContents(null))));
      }
    });
    HostFixture.waitForIdle();
    assertEquals("d", Files.readString(new File(myFixture.myProjectDir, "web/d.txt").toPath()));
    assertFalse(new File(remote, "site/d.txt").exists());
  }

  /**
   * Resolves an IO file through the local file system to its PsiFile in the given project.
   */
  private static PsiFile psiFile(Project project, File file) {
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(file));
  }

  /** Paste onto a project folder or file, as in the project view; whether Paste was enabled. */
  private static boolean paste(PsiElement target) throws Exception {
    // The data context holds nothing but the PSI element, keyed by the data key's name; the place
    // ProjectViewPopup is passed with it.
    Map<String, Object> data = new HashMap<String, Object>();
    data.put(CommonDataKeys.PSI_ELEMENT.getName(), target);
    // A one-element array carries the result out of the Runnable, because a local captured by it
    // must be effectively final.
    boolean[] performed = new boolean[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        performed[0] = ActionManager.getInstance().performAction(ActionManager.getInstance().getAction("$Paste"), DataContext.fromMap(data, null),
                                                                 "ProjectViewPopup", null);
      }
    });
    HostFixture.waitForIdle();
    return performed[0];
  }

  @Test
  public void uploadHereAndDownloadFromHereActOnTheSelectedNode() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    DeploymentFixture.write(remote, "site/web/down.txt", "down");
    myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site");
    myFixture.file("web/up.txt", "up");
    ServerTree tree = browse();

    // /site/web corresponds to project folder web, just as /site corresponds to the project root.
    // Upload puts up.txt into the remote folder, and Download brings down.txt into the project.
    select(tree, "/site/web");
    perform(tree, "WD.UploadFilesAction");
    perform(tree, "WD.DownloadAction");

    assertEquals("up", Files.readString(new File(remote, "site/web/up.txt").toPath()));
    assertEquals("down", Files.readString(new File(myFixture.myProjectDir, "web/down.txt").toPath()));
  }

  @Test
  public void compareAndSyncStartFromTheSelectedRemoteNode() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    DeploymentFixture.write(remote, "site/web/a.txt", "deployed");
    myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site");
    myFixture.file("web/a.txt", "local");
    ServerTree tree = browse();

    select(tree, "/site/web/a.txt");
    perform(tree, "WD.CompareLocalVsRemoteAction");
    // The last diff shown in tests is the one just opened. Content 0 is the local side and content
    // 1 is the remote side.
    DiffRequest request = DiffManager.getShownInTests().get(DiffManager.getShownInTests().size() - 1);
    assertEquals("local", request.getContents()[0].getDocument().getText());
    assertEquals("deployed", request.getContents()[1].getDocument().getText());

    select(tree, "/site/web");
    perform(tree, "WD.SyncLocalVsRemoteAction");
    // Sync opens a folder comparison whose first row reports a.txt as Different, since "local" and
    // "deployed" differ.
    assertEquals("a.txt Different", DirDiffManager.getLastShown().getRows().get(0).path() + " " + DirDiffManager.getLastShown().getRows().get(0).state());
  }

  @Test
  public void serverBrowserDialogReturnsThePathChosenInItsFolderTree() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    DeploymentFixture.write(remote, "site/css/a.css", "a {}");
    DeploymentFixture.write(remote, "site/index.html", "<html/>");
    WebServerConfig server = myFixture.sftpServer("sftp", remote);
    ServerBrowserDialog[] dialog = new ServerBrowserDialog[1];
    // The dialog is built on the event thread with /site as its starting path and is then left to
    // load.
    SwingUtilities.invokeAndWait(() -> dialog[0] = new ServerBrowserDialog(myFixture.myProject, server, "Choose", true, FileTransferConfig.Origin.Default,
                                                                            new WebServerConfig.RemotePath("/site")));
    HostFixture.waitForIdle();
    // The preferred focus component is the dialog's ServerTree. Under /site only css is listed;
    // index.html is not shown.
    ServerTree tree = (ServerTree)dialog[0].getPreferredFocusedComponent();
    assertEquals("/site", dialog[0].getPath().path);
    assertEquals("[css]", children(tree, "/site"));

    select(tree, "/site/css");
    boolean[] ok = new boolean[1];
    // showAndGet returns true, and getPath then reports the folder selected in the tree.
    SwingUtilities.invokeAndWait(() -> ok[0] = dialog[0].showAndGet());
    assertTrue(ok[0]);
    assertEquals("/site/css", dialog[0].getPath().path);
  }

  @Test
  public void fileTransferWindowKeepsATimestampedLogTabPerServer() throws Exception {
    // The file is uploaded once to the SFTP server and then, after FTP is deployed, again through
    // the same command; each run must exit with 0.
    myFixture.file("a.txt", "a");
    myFixture.deployTo(myFixture.sftpServer("sftp", myFixture.myTemp.newFolder("sftp")), "/");
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.UploadFilesAction", "a.txt"));
    HostFixture.waitForIdle();
    myFixture.deployTo(myFixture.ftpServer("ftp", myFixture.myTemp.newFolder("ftp")), "/");
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.UploadFilesAction", "a.txt"));

    for (String server : new String[]{"sftp", "ftp"}) {
      String log = myFixture.transferLog(server);
      // Each server's log must begin with a bracketed time containing hh:mm, followed by "Upload
      // to <name>" and later "completed"; (?s) lets .* span line breaks.
      assertTrue(log, log.matches("(?s)\\[[^\\]]*\\d\\d:\\d\\d[^\\]]*\\] Upload to " + server + ".*completed.*"));
    }
    // With no content at index 2, the window holds no more than two tabs.
    assertNull(ToolWindowManager.getInstance(myFixture.myProject).getToolWindow(FileTransferToolWindow.ID).getContentManager().getContent(2));
  }

  /**
   * Node lookups expand and load every parent folder first, and then all paths are selected in a
   * single call.
   */
  static void select(ServerTree tree, String... paths) throws Exception {
    List<TreePath> treePaths = new ArrayList<TreePath>();
    for (String path : paths) treePaths.add(tree.getPath(node(tree, path)));
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPaths(treePaths.toArray(new TreePath[0])));
  }

  /** Performs an action in the tree's data context, as its popup menu or a shortcut does. */
  static void perform(ServerTree tree, String actionId) throws Exception {
    // The action id serves as the failure message when the action does not run.
    assertTrue(actionId, performed(tree, actionId));
  }

  /**
   * The action runs on the event thread with the place RemoteHostPopup. The result of
   * performAction is returned after waiting, and the tests treat it as whether the action ran.
   */
  static boolean performed(ServerTree tree, String actionId) throws Exception {
    boolean[] performed = new boolean[1];
    SwingUtilities.invokeAndWait(() -> performed[0] = ActionManager.getInstance().performAction(
      ActionManager.getInstance().getAction(actionId), DataManager.getInstance().getDataContext(tree), "RemoteHostPopup", null));
    HostFixture.waitForIdle();
    return performed[0];
  }

  /**
   * The launcher must exit with 0, and the first ServerTree found in the panel is returned.
   */
  ServerTree browse() throws Exception {
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.BrowseServersAction"));
    HostFixture.waitForIdle();
    return find(panel(), ServerTree.class);
  }

  /**
   * Returns the component of the server browser's first content; the helpers search inside it.
   */
  Container panel() {
    return (Container)ToolWindowManager.getInstance(myFixture.myProject).getToolWindow(WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW)
      .getContentManager().getContent(0).getComponent();
  }

  /**
   * Turns on each gear-menu toggle whose text equals the bundle message for textKey, passing a
   * null event to setSelected.
   */
  private void toggle(String textKey) throws Exception {
    ToolWindowEx window =
      (ToolWindowEx)ToolWindowManager.getInstance(myFixture.myProject).getToolWindow(WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW);
    for (AnAction action : window.getAdditionalGearActions().getChildren(null)) {
      if (action.getTemplatePresentation().getText().equals(WDBundle.message(textKey))) {
        SwingUtilities.invokeAndWait(() -> ((ToggleAction)action).setSelected(null, true));
      }
    }
    HostFixture.waitForIdle();
  }

  /**
   * Returns the first match of the pre-order search, or null when nothing matches.
   */
  static <T> T find(Component component, Class<T> type) {
    List<T> found = findAll(component, type);
    return found.isEmpty() ? null : found.get(0);
  }

  /**
   * Collects in pre-order: the component itself if it matches, then each child's subtree in child
   * order.
   */
  static <T> List<T> findAll(Component component, Class<T> type) {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(component)) found.add(type.cast(component));
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) found.addAll(findAll(child, type));
    }
    return found;
  }

  /** The loaded tree node of a remote path, its folders expanded (and loaded) on the way. */
  static ServerTreeNode node(ServerTree tree, String path) throws Exception {
    // Walks from the root one name at a time, so /site/index.html yields site and then index.html.
    // Each parent is expanded and waited on before its children are scanned. For "/" the only name
    // is empty, the loop stops, and the root's user object is returned.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getModel().getRoot();
    for (String name : path.substring(1).split("/")) {
      if (name.isEmpty()) break;
      DefaultMutableTreeNode parent = node;
      SwingUtilities.invokeAndWait(() -> tree.expandPath(new TreePath(parent.getPath())));
      HostFixture.waitForIdle();
      node = null;
      for (int i = 0; i < parent.getChildCount(); i++) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(i);
        // If several children share a name, the last one wins. Children that are not
        // ServerTreeNode objects, such as an error node, are skipped.
        if (child.getUserObject() instanceof ServerTreeNode && ((ServerTreeNode)child.getUserObject()).getFileName().equals(name)) node = child;
      }
      // Fails with the full path as the message when a segment is not found.
      assertNotNull(path, node);
    }
    return (ServerTreeNode)node.getUserObject();
  }

  static String children(ServerTree tree, String path) throws Exception {
    TreePath treePath = tree.getPath(node(tree, path));
    SwingUtilities.invokeAndWait(() -> tree.expandPath(treePath));
    HostFixture.waitForIdle();
    // The path is resolved again after expanding and waiting, and the children are read from that
    // node.
    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)tree.getPath(node(tree, path)).getLastPathComponent();
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < parent.getChildCount(); i++) {
      names.add(((ServerTreeNode)((DefaultMutableTreeNode)parent.getChildAt(i)).getUserObject()).getFileName());
    }
    // List.toString yields the "[a, b]" form that the tests compare against.
    return names.toString();
  }

  private static SimpleTextAttributes fragment(ServerTreeNode node, int index) {
    return node.getPresentation().getColoredText().get(index).attributes;
  }

  /**
   * Joins all colored fragments without separators; node must be a SimpleNode, or the cast throws.
   */
  static String text(Object node) {
    StringBuilder text = new StringBuilder();
    for (PresentationData.Fragment fragment : ((SimpleNode)node).getPresentation().getColoredText()) {
      text.append(fragment.text);
    }
    return text.toString();
  }
}
