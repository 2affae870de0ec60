/*
 * JUnit tests that drive the deployment hooks through host events, document saves and the Launcher
 * rather than by calling them directly. Each test uses the fixture's project and a mounted server
 * over a temporary folder, so every server-side check reads plain files. autoUpload and
 * setAutoUpload store the option and publish the change. edit changes documents on the event
 * thread. remote waits for the host to go idle and reads back the server copy. Launcher.run
 * returns an exit code: the tests expect 0 where the work completes and 1 where a run is stopped.
 */
package com.jetbrains.plugins.webDeployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.JComponent;

import org.junit.Rule;
import org.junit.Test;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.SwingDriver;
import com.jetbrains.plugins.webDeployment.ui.WebServerCombo;

import standin.HostFixture;
import standin.Launcher;

/** Auto-upload, upload before run, upload on check-in and the start-up notices, started by the host's events. */
public class DeploymentHooksTest {
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();
  /**
   * The mounted server's folder, set by autoUpload or by the test itself; remote resolves paths
   * under it.
   */
  private File myRemote;

  /**
   * Mounts a fresh folder named "mounted" at remote "/", so project file x/y appears as x/y under
   * myRemote. newFolder fails on an existing name, so this can only be used once per test.
   */
  private PublishConfig autoUpload(PublishConfig.AutoUploadState state, String... excluded) throws Exception {
    myRemote = myFixture.myTemp.newFolder("mounted");
    PublishConfig config = myFixture.deployTo(DeploymentFixture.mountedServer("mounted", myRemote), "/", excluded);
    setAutoUpload(config, state);
    return config;
  }

  /** What the settings dialog does on apply: stores the option and tells the deployment config topic. */
  private void setAutoUpload(PublishConfig config, PublishConfig.AutoUploadState state) throws Exception {
    config.setAutoUploadState(state);
    // Publishing the change is what the settings dialog adds on top of storing the value; the
    // first test calls this again after setDeleteMissingItems so that option is published too.
    myFixture.myProject.getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).deploymentConfigChanged();
  }

  private VirtualFile virtualFile(File file) {
    return LocalFileSystem.getInstance().findFileByPath(file.getPath());
  }

  private static void edit(VirtualFile file, String text, boolean save) throws Exception {
    // Waits before the edit so earlier events are handled, and after it so any upload the edit
    // starts has finished before the caller checks the server.
    HostFixture.waitForIdle();
    // Document changes need the event thread and a write action; saving only when asked lets the
    // ON_EXPLICIT_SAVE test leave a change unsaved.
    javax.swing.SwingUtilities.invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(() -> {
      Document document = FileDocumentManager.getInstance().getDocument(file);
      document.setText(text);
      if (save) FileDocumentManager.getInstance().saveDocument(document);
    }));
    HostFixture.waitForIdle();
  }

  private String remote(String path) throws Exception {
    HostFixture.waitForIdle();
    File file = new File(myRemote, path);
    // Returns the text for a file, "<dir>" for a folder and null when nothing is there, so one
    // assertEquals covers creation, renames, moves and deletion.
    return file.isFile() ? Files.readString(file.toPath()) : file.isDirectory() ? "<dir>" : null;
  }

  @Test
  public void autoUploadAlwaysRepeatsFileChangesOnTheServer() throws Exception {
    PublishConfig config = autoUpload(PublishConfig.AutoUploadState.ALWAYS);
    // Remote deletion is turned on so that renames, moves and deletes also remove the old server
    // copy.
    config.setDeleteMissingItems(true);
    setAutoUpload(config, PublishConfig.AutoUploadState.ALWAYS);
    VirtualFile root = virtualFile(myFixture.myProjectDir);

    VirtualFile a = root.createChildData(this, "a.txt");
    // A new empty file is uploaded as soon as it is created, hence "" rather than null.
    assertEquals("", remote("a.txt"));
    edit(a, "text", true);
    assertEquals("text", remote("a.txt"));
    VirtualFile dir = root.createChildDirectory(this, "dir");
    assertEquals("<dir>", remote("dir"));
    a.rename(this, "b.txt");
    assertEquals("text", remote("b.txt"));
    // The old name is gone on the server because delete-missing-items is on.
    assertEquals(null, remote("a.txt"));
    virtualFile(new File(myFixture.myProjectDir, "b.txt")).move(this, dir);
    assertEquals("text", remote("dir/b.txt"));
    assertEquals(null, remote("b.txt"));
    dir.delete(this);
    assertEquals(null, remote("dir"));
  }

  @Test
  public void autoUploadOnExplicitSaveWaitsForTheSaveAction() throws Exception {
    autoUpload(PublishConfig.AutoUploadState.ON_EXPLICIT_SAVE);
    VirtualFile a = virtualFile(myFixture.file("a.txt", "old"));

    edit(a, "unsaved", false);
    assertEquals(null, remote("a.txt"));
    // SaveAll is the explicit save that ON_EXPLICIT_SAVE waits for; before it, the unsaved edit
    // left the server without the file.
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "SaveAll"));
    assertEquals("unsaved", remote("a.txt"));
  }

  @Test
  public void autoUploadSkipsExcludedPathsKeepsRemoteFilesAndStopsWhenTurnedOff() throws Exception {
    PublishConfig config = autoUpload(PublishConfig.AutoUploadState.ALWAYS, "private");
    VirtualFile kept = virtualFile(myFixture.file("kept.txt", "k"));
    VirtualFile secret = virtualFile(myFixture.file("private/s.txt", "s"));

    edit(secret, "s2", true);
    // "private" was passed as an excluded path, so its files never reach the server even when
    // saved.
    assertEquals(null, remote("private/s.txt"));
    edit(kept, "k2", true);
    assertEquals("k2", remote("kept.txt"));
    kept.delete(this);
    assertEquals("remote deletion is off", "k2", remote("kept.txt"));

    // After NEVER is published, files created and saved later are not uploaded.
    setAutoUpload(config, PublishConfig.AutoUploadState.NEVER);
    edit(virtualFile(myFixture.file("c.txt", "c")), "c2", true);
    assertEquals(null, remote("c.txt"));
  }

  @Test
  public void uploadBeforeRunUploadsTheTaskPathsOrStopsTheRun() throws Exception {
    myRemote = myFixture.myTemp.newFolder("mounted");
    WebServerConfig server = DeploymentFixture.mountedServer("mounted", myRemote);
    myFixture.deployTo(server, "/");
    File web = myFixture.file("web/index.php", "php");
    // A run configuration whose UploadBeforeRunTask names the registered server's id and the web
    // folder; stale.xml names an id that no server has.
    myFixture.file("run.xml", "<configuration name='app'><method><option name='UploadBeforeRunTask'><server_id>" + server.getId() +
                              "</server_id><server_name>mounted</server_name><path>" + web.getParent() + "</path></option></method></configuration>");
    myFixture.file("stale.xml", "<configuration name='app'><method><option name='UploadBeforeRunTask'><server_id>gone</server_id>" +
                                "<server_name>old</server_name><path>" + web.getParent() + "</path></option></method></configuration>");

    // The unknown server makes the run end with 1 and upload nothing, so the file is still missing
    // on the server.
    assertEquals(1, Launcher.run(myFixture.myProject, "run", "stale.xml"));
    assertEquals(null, remote("web/index.php"));
    assertEquals(0, Launcher.run(myFixture.myProject, "run", "run.xml"));
    assertEquals("php", remote("web/index.php"));
  }

  /** The commit dialog shows the server as last remembered; the one chosen there gets the files, and is remembered if so set. */
  @Test
  public void uploadOnCheckinSendsTheCommittedFilesToTheServerChosenInTheCommitDialog() throws Exception {
    myRemote = myFixture.myTemp.newFolder("mounted");
    WebServerConfig server = DeploymentFixture.mountedServer("mounted", myRemote);
    PublishConfig config = myFixture.deployTo(server, "/");
    myFixture.file("a.txt", "a");
    myFixture.file("b.txt", "b");
    myFixture.file("c.txt", "c");

    assertEquals(0, Launcher.run(myFixture.myProject, "commit", "a.txt"));
    assertEquals("no server chosen", null, remote("a.txt"));
    // Not persisted: the server chosen in the commit dialog applies to that commit only, which the
    // null from getUploadOnCheckin confirms.
    config.setPersistUploadOnCheckin(false);
    // Picks the registered server by its id in the dialog's server combo, then presses OK.
    Consumer<JComponent> chooseServer = commit -> {
      SwingDriver.all(commit, WebServerCombo.class).get(0).selectServer(WebServersConfigManager.getInstance().findServer(server.getId()));
      SwingDriver.click(commit, "OK");
    };
    // Two answers are queued, for the commits of a.txt and then b.txt.
    SwingDriver.answerDialogs(chooseServer, chooseServer);
    assertEquals(0, Launcher.run(myFixture.myProject, "commit", "a.txt"));
    assertEquals("a", remote("a.txt"));
    assertEquals(null, remote("b.txt"));
    assertEquals("for that commit only", null, config.getUploadOnCheckin());

    config.setPersistUploadOnCheckin(true);
    assertEquals(0, Launcher.run(myFixture.myProject, "commit", "b.txt"));
    assertEquals("b", remote("b.txt"));
    // The commit after the reopen shows that the persisted choice survives a restart of the host.
    myFixture.reopen();
    assertEquals(0, Launcher.run(myFixture.myProject, "commit", "c.txt"));
    assertEquals("c", remote("c.txt"));
  }

  /** A default server kept by a name no server has loads as no default server, so only an invalid one is reported on opening. */
  @Test
  public void openingAProjectTellsOfAnInvalidDefaultServer() throws Exception {
    WebServerConfig server = DeploymentFixture.mountedServer("mounted", myFixture.myTemp.newFolder("mounted"));
    myFixture.deployTo(server, "/");
    // Emptying the mounted folder of the registered entry, found through the manager, makes the
    // default server invalid.
    WebServersConfigManager.getInstance().findServer(server.getId()).getFileTransferConfig().setMountedFolder("");
    String notices = startupNotices();
    assertTrue(notices, notices.contains("Default deployment server mounted is invalid"));

    PublishConfig.getInstance(myFixture.myProject).setDefaultServerIdAndName("gone", "old");
    // The notice appears only for a server that exists but is invalid; a default naming no server
    // gives no notice.
    assertFalse(startupNotices().contains("Default deployment server"));
  }

  private String startupNotices() throws Exception {
    // The notices are read from standard output, so it is redirected around the reopen and
    // restored in finally even if the reopen throws.
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
    try {
      myFixture.reopen();
      HostFixture.waitForIdle();
    }
    finally {
      System.setOut(out);
    }
    return captured.toString(StandardCharsets.UTF_8);
  }
}
