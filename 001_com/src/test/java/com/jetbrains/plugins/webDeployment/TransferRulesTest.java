/*
 * Checks how uploads and downloads apply path mappings, excluded paths and transfer failures,
 * working against a mounted folder or an SFTP remote set up through the DeploymentFixture rule.
 * Each test builds a server and its PublishConfig through the fixture, writes local files, runs an
 * action through Launcher and waits for HostFixture to go idle. It then checks the remote or local
 * tree and the transfer log.
 */
package com.jetbrains.plugins.webDeployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import standin.HostFixture;
import standin.Launcher;

/** The rules uploads and downloads rest on: mappings, exclusions and failures. */
public class TransferRulesTest {
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  /**
   * Runs the upload action on the given paths, expects exit code 0 and waits for the host to go
   * idle before the caller checks results.
   */
  private void upload(String... paths) throws Exception {
    String[] args = new String[paths.length + 1];
    args[0] = "WD.UploadFilesAction";
    // The action id takes slot 0, so upload("web", "notes.txt") runs with ["WD.UploadFilesAction",
    // "web", "notes.txt"].
    System.arraycopy(paths, 0, args, 1, paths.length);
    assertEquals(0, Launcher.run(myFixture.myProject, "action", args));
    HostFixture.waitForIdle();
  }

  @Test
  public void theMostSpecificMappingWinsAndUnmappedFilesAreReported() throws Exception {
    File folder = myFixture.myTemp.newFolder("mounted");
    WebServerConfig server = DeploymentFixture.mountedServer("mounted", folder);
    PublishConfig config = myFixture.deployTo(server, "/");
    // The second mapping's local folder sits inside the first, so web/api/x.php matches both. It
    // must land under /api and not /site/api, which the checks below confirm.
    config.setPathMappings(server.getId(), List.of(DeploymentFixture.mapping(new File(myFixture.myProjectDir, "web").getPath(), "/site"),
                                                   DeploymentFixture.mapping(new File(myFixture.myProjectDir, "web/api").getPath(), "/api")));
    myFixture.file("web/index.html", "i");
    myFixture.file("web/api/x.php", "x");
    myFixture.file("notes.txt", "n");

    upload("web", "notes.txt");

    // index.html matches only the web mapping, so it lands under site/.
    assertEquals("i", Files.readString(new File(folder, "site/index.html").toPath()));
    assertEquals("x", Files.readString(new File(folder, "api/x.php").toPath()));
    assertFalse(new File(folder, "site/api").exists());
    // notes.txt lies under neither mapped folder, so it is left out and named in the log.
    assertTrue(myFixture.transferLog("mounted").contains("No mapping for " + new File(myFixture.myProjectDir, "notes.txt").getPath()));

    // the project folder above both mappings stands for their roots
    new File(folder, "site/index.html").delete();
    upload(myFixture.myProjectDir.getPath());
    assertTrue(new File(folder, "site/index.html").isFile());
  }

  @Test
  public void excludedPathsCoverTheirSubtreesOnly() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    WebServerConfig server = myFixture.sftpServer("sftp", remote);
    PublishConfig config = myFixture.deployTo(server, "/", "build");
    // One exclusion is a local folder and the other a server path. Both are checked below, the
    // local one by upload and the server one by download.
    config.setExcludedPaths(server.getId(), List.of(new ExcludedPath(new File(myFixture.myProjectDir, "build").getPath(), true),
                                                    new ExcludedPath("/logs", false)));
    myFixture.file("build/out.js", "o");
    myFixture.file("buildfile.txt", "b");
    myFixture.file(".git/config", "g");

    upload(myFixture.myProjectDir.getPath());

    // buildfile.txt shares the "build" prefix but is not inside build/, so it is still uploaded.
    assertTrue(new File(remote, "buildfile.txt").isFile());
    assertFalse(new File(remote, "build").exists());
    assertFalse("excluded by the name mask", new File(remote, ".git").exists());

    // Files placed straight on the remote side so the download can be checked against the /logs
    // exclusion.
    Files.createDirectories(new File(remote, "logs").toPath());
    Files.writeString(new File(remote, "logs/today.log").toPath(), "l");
    Files.writeString(new File(remote, "readme.txt").toPath(), "r");
    // Downloading the project folder brings readme.txt back but skips the excluded /logs subtree.
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.DownloadAction", myFixture.myProjectDir.getPath()));
    HostFixture.waitForIdle();
    assertTrue(new File(myFixture.myProjectDir, "readme.txt").isFile());
    assertFalse(new File(myFixture.myProjectDir, "logs").exists());
  }

  @Test
  public void aFailedTransferIsReportedAndTheRestGoesOn() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/");
    myFixture.file("a.txt", "a");
    myFixture.file("b.txt", "b");
    // A directory already sits at the remote path of a.txt, so copying that file fails while b.txt
    // can still go.
    Files.createDirectories(new File(remote, "a.txt/inside").toPath());

    upload("a.txt", "b.txt");

    String log = myFixture.transferLog("sftp");
    assertTrue(log, log.contains("Failed to copy file " + new File(myFixture.myProjectDir, "a.txt").getPath()));
    // One success and one failure give the counts "1 item transferred, 1 item failed".
    assertTrue(log, log.contains("1 item transferred, 1 item failed"));
    assertEquals("b", Files.readString(new File(remote, "b.txt").toPath()));
    // The failed copy leaves the blocking directory in place.
    assertTrue(new File(remote, "a.txt/inside").isDirectory());
  }

  @Test
  public void aMissingRootFolderStopsTheTransferWithTheServersError() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    WebServerConfig server = myFixture.sftpServer("sftp", remote);
    // The root folder does not exist under the remote folder, so the whole upload stops instead of
    // failing file by file.
    server.getFileTransferConfig().setRootFolder("/missing");
    myFixture.deployTo(server, "/");
    myFixture.file("a.txt", "a");

    upload("a.txt");

    String log = myFixture.transferLog("sftp");
    assertTrue(log, log.contains("Upload to sftp failed"));
    // Nothing at all is written to the remote when the root is missing.
    assertEquals(0, remote.list().length);
  }
}
