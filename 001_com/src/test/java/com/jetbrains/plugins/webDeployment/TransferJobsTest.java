/*
 * Runs the deployment transfer jobs through the launcher against SFTP, FTP and mounted-folder
 * servers on this machine, set up by DeploymentFixture. Results are checked as files on disk,
 * transfer log text, stored configuration and conflict dialogs. Each test configures servers,
 * mappings and exclusions with deployTo, writes project files, and runs an action id with relative
 * paths, waiting where work continues after the call. Dialog answers are scripted with
 * DialogWrapper.setTestAnswer.
 */
package com.jetbrains.plugins.webDeployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileSystemException;
import org.junit.Rule;
import org.junit.Test;

import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.OverwriteLocalWarningDialog;
import com.jetbrains.plugins.webDeployment.ui.OverwriteRemoteWarningDialog;

import standin.HostFixture;
import standin.Launcher;

/** The web deployment transfer jobs, started the way the host starts them, against servers on this machine. */
public class TransferJobsTest {
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  @Test
  public void serverConfigurationsAreKeptAcrossStarts() throws Exception {
    File folder = myFixture.myTemp.newFolder("mounted");
    List<WebServerConfig> servers = new ArrayList<WebServerConfig>();
    // Builds FTP, FTPS and SFTP servers. Only FTPS is left without storePassword, so its password
    // must not survive the reload.
    for (AccessType type : new AccessType[]{AccessType.FTP, AccessType.FTPS, AccessType.SFTP}) {
      WebServerConfig server = new WebServerConfig(WebServerConfig.getNextId());
      server.setName(type.name());
      server.getFileTransferConfig().setAccessType(type);
      server.getFileTransferConfig().setHost("127.0.0.1");
      server.getFileTransferConfig().setRootFolder("/www");
      server.getFileTransferConfig().setUserName("user");
      server.getFileTransferConfig().setPassword("pw-" + type, false);
      if (type != AccessType.FTPS) server.getFileTransferConfig().setStorePassword(true);
      servers.add(server);
    }
    // A LOCAL server comes fourth and the mounted server fifth, which gives the five servers
    // checked after reopening.
    WebServerConfig local = new WebServerConfig(WebServerConfig.getNextId());
    local.setName("local");
    local.getFileTransferConfig().setAccessType(AccessType.LOCAL);
    servers.add(local);
    WebServersConfigManager.getInstance().setServers(servers);
    WebServerConfig mounted = DeploymentFixture.mountedServer("mounted", folder);
    // "build" is passed as an excluded path and is expected back as projectDir/build.
    PublishConfig config = myFixture.deployTo(mounted, "/", "build");
    DeploymentPathMapping mapping = DeploymentFixture.mapping(myFixture.myProjectDir.getPath(), "/");
    mapping.setWebPath("/app");
    config.setPathMappings(mounted.getId(), List.of(mapping));

    // Reopening makes every value asserted below come from stored state, not from the objects
    // built above.
    myFixture.reopen();

    List<WebServerConfig> loaded = WebServersConfigManager.getInstance().getServers(false);
    assertEquals(5, loaded.size());
    assertEquals(AccessType.SFTP, loaded.get(2).getFileTransferConfig().getAccessType());
    assertEquals("/www", loaded.get(2).getFileTransferConfig().getRootFolder());
    // The SFTP password comes back even though webServers.xml does not contain it as plain text.
    assertEquals("pw-SFTP", loaded.get(2).getFileTransferConfig().getPassword());
    assertNull("a password not chosen to be stored is not kept", loaded.get(1).getFileTransferConfig().getPassword());
    assertEquals(folder.getPath(), loaded.get(4).getFileTransferConfig().getMountedFolder());
    String xml = Files.readString(new File(System.getProperty("idea.config.path"), "options/webServers.xml").toPath());
    assertFalse(xml, xml.contains("pw-SFTP"));

    PublishConfig reloaded = PublishConfig.getInstance(myFixture.myProject);
    assertEquals(mounted.getId(), reloaded.findDefaultServer().getId());
    assertEquals("/app", reloaded.getPathMappings(mounted.getId()).get(0).getWebPath());
    assertEquals(myFixture.myProjectDir.getPath(), reloaded.getPathMappings(mounted.getId()).get(0).getLocalPath());
    ExcludedPath excluded = reloaded.getExcludedPaths(mounted.getId()).get(0);
    assertEquals(new File(myFixture.myProjectDir, "build").getPath(), excluded.getPath());
    assertTrue(new File(myFixture.myProjectDir, ".idea/deployment.xml").isFile());
  }

  /** The test logs in and reports the folder it lands in; the root folder setting is for transfers (see the rules test). */
  @Test
  public void testConnectionReportsSuccessAndTheServersErrors() throws Exception {
    File sftpRoot = myFixture.myTemp.newFolder("sftp");
    File ftpRoot = myFixture.myTemp.newFolder("ftp");
    for (WebServerConfig server : new WebServerConfig[]{myFixture.ftpServer("ftp", ftpRoot), myFixture.sftpServer("sftp", sftpRoot)}) {
      assertEquals("/", PublishUtils.testConnection(server, null, "Test", false));

      // Only the password changes, so the second attempt must throw a FileSystemException that
      // isAuthFail recognises; its message is used as the assertion text.
      server.getFileTransferConfig().setPassword("wrong", false);
      try {
        PublishUtils.testConnection(server, null, "Test", false);
        // Reaching this line means the wrong password was accepted, and the failure names the
        // server.
        fail(server.getName());
      }
      catch (FileSystemException e) {
        assertTrue(PublishUtils.getMessage(e, true), PublishUtils.isAuthFail(e));
      }
    }
  }

  @Test
  public void uploadToSftpFollowsMappingsAndSkipsExcludedPaths() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    WebServerConfig server = myFixture.sftpServer("sftp", remote);
    myFixture.deployTo(server, "/site", "secret");
    myFixture.file("index.html", "<html/>");
    myFixture.file("css/a.css", "a {}");
    myFixture.file("secret/key.txt", "key");

    // secret is excluded by deployTo, so the log must report one excluded and two transferred
    // items, followed by a speed in B/s, KB/s or MB/s.
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.UploadFilesAction", "index.html", "css", "secret"));

    String log = myFixture.transferLog("sftp");
    assertTrue(log, log.matches("(?s).*1 item excluded, 2 items transferred \\(\\d+ [KM]?B/s\\).*"));
    assertEquals("<html/>", Files.readString(new File(remote, "site/index.html").toPath()));
    assertEquals("a {}", Files.readString(new File(remote, "site/css/a.css").toPath()));
    assertFalse(new File(remote, "site/secret").exists());
  }

  @Test
  public void uploadToChosenServerOffersTheDefaultFirst() throws Exception {
    File mountedFolder = myFixture.myTemp.newFolder("mounted");
    File ftpRoot = myFixture.myTemp.newFolder("ftp");
    myFixture.deployTo(DeploymentFixture.mountedServer("mounted", mountedFolder), "/");
    myFixture.deployTo(myFixture.ftpServer("ftp", ftpRoot), "/web");
    myFixture.file("src/a.txt", "a");

    // The chooser offers the FTP server, deployed last and mapped at /web, first. src therefore
    // lands under web/src, and the mounted folder stays empty.
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.UploadFilesWithChooserAction", "src"));
    HostFixture.waitForIdle();

    assertEquals("a", Files.readString(new File(ftpRoot, "web/src/a.txt").toPath()));
    assertFalse(new File(mountedFolder, "src").exists());
  }

  @Test
  public void uploadToMountedFolder() throws Exception {
    File folder = myFixture.myTemp.newFolder("mounted");
    myFixture.deployTo(DeploymentFixture.mountedServer("mounted", folder), "/");
    myFixture.file("a/b/c.txt", "c");

    // Uploading folder a copies its nested tree, so a/b/c.txt appears at the same relative path in
    // the mounted folder.
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.UploadFilesAction", "a"));
    HostFixture.waitForIdle();

    assertEquals("c", Files.readString(new File(folder, "a/b/c.txt").toPath()));
  }

  @Test
  public void downloadAsksBeforeOverwritingLocalFiles() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site");
    Files.createDirectories(new File(remote, "site/docs").toPath());
    Files.writeString(new File(remote, "site/docs/a.txt").toPath(), "remote a");
    Files.writeString(new File(remote, "site/docs/new.txt").toPath(), "new");
    File local = myFixture.file("docs/a.txt", "local a");

    // The first run cancels only the local overwrite dialog and answers 0 to any other, so
    // docs/a.txt keeps "local a".
    DialogWrapper.setTestAnswer(dialog -> dialog instanceof OverwriteLocalWarningDialog ? DialogWrapper.CANCEL_EXIT_CODE : 0);
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.DownloadAction", "docs"));
    HostFixture.waitForIdle();
    assertEquals("local a", Files.readString(local.toPath()));

    // With the answer cleared, the second run overwrites a.txt and also brings new.txt; the
    // transfer log is the failure message if the content differs.
    DialogWrapper.setTestAnswer(null);
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.DownloadAction", "docs"));
    HostFixture.waitForIdle();
    assertEquals(myFixture.transferLog("sftp"), "remote a", Files.readString(local.toPath()));
    assertEquals("new", Files.readString(new File(myFixture.myProjectDir, "docs/new.txt").toPath()));
  }

  @Test
  public void uploadOverARemoteChangeAsksAndFollowsTheAnswer() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    WebServerConfig server = myFixture.sftpServer("sftp", remote);
    PublishConfig config = myFixture.deployTo(server, "/");
    // With CHECK_CONTENT set, the first upload records "v1" as the base revision of a.txt for this
    // server.
    config.setPromptOnRemoteOverwrite(PublishConfig.PromptOnRemoteOverwrite.CHECK_CONTENT);
    File local = myFixture.file("a.txt", "v1");
    File remoteFile = new File(remote, "a.txt");
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.UploadFilesAction", "a.txt"));
    HostFixture.waitForIdle();
    DeploymentRevisionTracker.Revision revision =
      ProjectDeploymentRevisionTracker.getInstance(myFixture.myProject).getBaseRevision(local.getPath(), server);
    assertEquals("v1", new String(revision.content));

    // The remote file now differs from the base revision, so the next upload shows
    // OverwriteRemoteWarningDialog. Answering SKIP leaves the server copy untouched.
    Files.writeString(remoteFile.toPath(), "changed on server");
    Files.writeString(local.toPath(), "v2");
    DialogWrapper.setTestAnswer(dialog -> dialog instanceof OverwriteRemoteWarningDialog ? OverwriteRemoteWarningDialog.SKIP_EXIT_CODE : 0);
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.UploadFilesAction", "a.txt"));
    HostFixture.waitForIdle();
    assertEquals("changed on server", Files.readString(remoteFile.toPath()));

    // Answering OVERWRITE to every dialog replaces the remote content with "v2".
    DialogWrapper.setTestAnswer(dialog -> OverwriteRemoteWarningDialog.OVERWRITE_EXIT_CODE);
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.UploadFilesAction", "a.txt"));
    HostFixture.waitForIdle();
    assertEquals("v2", Files.readString(remoteFile.toPath()));
  }
}
