/*
 * Runs the compare and sync actions end to end through Launcher against folder-backed SFTP and FTP
 * servers, then checks what the actions show and do. Each test lays out local project files and
 * deployed copies, runs an action by id and waits for the host to go idle. It then reads the
 * results back from the diff managers' test hooks: the shown diff requests for compare, and the
 * last shown directory-diff table for sync. The rows and states helpers turn that table into
 * sorted maps keyed by path, so a whole outcome compares as one string.
 */
package com.jetbrains.plugins.webDeployment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;

import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.openapi.diff.DiffManager;
import com.intellij.openapi.diff.DiffRequest;
import com.intellij.openapi.diff.DirDiffManager;
import com.intellij.openapi.diff.FileContent;
import com.intellij.openapi.diff.impl.dir.DirDiffTableModel;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.ui.RemoteReadOnlyVirtualFile;

import standin.HostFixture;
import standin.Launcher;

public class CompareSyncJobsTest {
  /**
   * JUnit creates a new fixture instance for each test method.
   */
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  @Test
  public void compareShowsLocalAndDeployedContentsAndBinaryAsReadOnlyFile() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    // Deployed paths sit under /site, so site/a.txt in the server folder is the counterpart of the
    // local a.txt.
    myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site");
    myFixture.file("a.txt", "local text");
    myFixture.file("b.png", "local bytes");
    DeploymentFixture.write(remote, "site/a.txt", "deployed text");
    DeploymentFixture.write(remote, "site/b.png", "deployed bytes");

    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.CompareLocalVsRemoteAction", "a.txt"));
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.CompareLocalVsRemoteAction", "b.png"));
    // Both compare actions must have finished before the shown requests are read.
    HostFixture.waitForIdle();

    // Content 0 is the local side and content 1 the deployed side.
    DiffRequest text = shown("a.txt");
    assertEquals("local text", text.getContents()[0].getDocument().getText());
    assertEquals("deployed text", text.getContents()[1].getDocument().getText());
    assertTrue(text.getContentTitles()[1], text.getContentTitles()[1].contains("/site/a.txt"));
    // A binary file is expected as a FileContent over a read-only remote file rather than as a
    // text document.
    FileContent binary = (FileContent)shown("b.png").getContents()[1];
    assertTrue(binary.getFile() instanceof RemoteReadOnlyVirtualFile);
    assertArrayEquals("deployed bytes".getBytes(), binary.getFile().contentsToByteArray());
  }

  @Test
  public void syncListsNewChangedAndExcludedItemsAndCarriesOutTheChosenOperations() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    // The third argument names web/secret, and the key file under it is expected to be listed as
    // excluded.
    PublishConfig config = myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site", "web/secret");
    // Turned on so that the excluded key.txt appears among the rows; same.txt, identical on both
    // sides, is expected to be left out.
    config.setShowExcludedInSync(true);
    myFixture.file("web/same.txt", "same");
    myFixture.file("web/changed.txt", "local");
    myFixture.file("web/new.txt", "new");
    myFixture.file("web/secret/key.txt", "key");
    DeploymentFixture.write(remote, "site/web/same.txt", "same");
    DeploymentFixture.write(remote, "site/web/changed.txt", "remote version");
    DeploymentFixture.write(remote, "site/web/gone.txt", "gone");
    DeploymentFixture.write(remote, "site/web/secret/key.txt", "other key");

    DirDiffTableModel model = sync("web");
    Map<String, DirDiffTableModel.Row> rows = rows(model);
    assertEquals("{changed.txt=Different, gone.txt=Only in target, new.txt=Only in source, secret/key.txt=Different (excluded)}",
                 states(rows));

    // Per the assertions below, these flag pairs should upload new.txt, replace the local
    // changed.txt with the server's copy, delete gone.txt from the server, and leave the excluded
    // key untouched.
    model.perform(rows.get("new.txt"), true, false);
    model.perform(rows.get("changed.txt"), false, false);
    model.perform(rows.get("gone.txt"), false, true);
    model.perform(rows.get("secret/key.txt"), true, false);
    HostFixture.waitForIdle();

    assertEquals("new", Files.readString(new File(remote, "site/web/new.txt").toPath()));
    assertEquals("remote version", Files.readString(new File(myFixture.myProjectDir, "web/changed.txt").toPath()));
    assertFalse(new File(remote, "site/web/gone.txt").exists());
    assertEquals("other key", Files.readString(new File(remote, "site/web/secret/key.txt").toPath()));
    // Rows that were acted on drop out of the model; the excluded row stays.
    assertEquals("{secret/key.txt=Different (excluded)}", states(rows(model)));
  }

  @Test
  public void syncWithComparesAgainstTheServerChosen() throws Exception {
    File ftp = myFixture.myTemp.newFolder("ftp");
    myFixture.deployTo(myFixture.sftpServer("sftp", myFixture.myTemp.newFolder("sftp")), "/site");
    myFixture.deployTo(myFixture.ftpServer("ftp", ftp), "/");
    myFixture.file("web/a.txt", "a");
    DeploymentFixture.write(ftp, "web/b.txt", "b");

    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.SyncLocalVsRemoteWithAction", "web"));
    HostFixture.waitForIdle();
    HostFixture.waitForIdle();
    // Only the FTP folder holds web/b.txt, so b.txt listed as only in target shows that the
    // comparison ran against FTP and not the SFTP server.
    assertEquals("{a.txt=Only in source, b.txt=Only in target}", states(rows(DirDiffManager.getLastShown())));
  }

  @Test
  public void syncByTimestampComparesSizesAndTimesWithinTheAccuracy() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    PublishConfig config = myFixture.deployTo(myFixture.sftpServer("sftp", remote), "/site");
    config.setCompareModeInSync(DirDiffSettings.CompareMode.TIMESTAMP);
    config.setShowEqualInSync(true);
    // Whole seconds, one minute back: 1,700,000,123,456 ms becomes 1,700,000,063,000, so a server
    // that keeps only whole seconds still matches the local times exactly.
    long time = System.currentTimeMillis() / 1000 * 1000 - 60_000;
    myFixture.file("web/equal.txt", "aaa").setLastModified(time);
    myFixture.file("web/resized.txt", "aaa").setLastModified(time);
    myFixture.file("web/touched.txt", "aaa").setLastModified(time);
    DeploymentFixture.write(remote, "site/web/equal.txt", "bbb").setLastModified(time);
    DeploymentFixture.write(remote, "site/web/resized.txt", "bbbb").setLastModified(time);
    DeploymentFixture.write(remote, "site/web/touched.txt", "aaa").setLastModified(time - 10_000);

    // equal.txt has different text but the same 3-byte size and the same time, so it is Equal;
    // resized.txt is 3 bytes against 4; touched.txt has the same size but is 10 seconds older,
    // beyond the accepted accuracy.
    assertEquals("{equal.txt=Equal, resized.txt=Different, touched.txt=Different}", states(rows(sync("web"))));
  }

  private DiffRequest shown(String fileName) {
    for (DiffRequest request : DiffManager.getShownInTests()) {
      // Matched by window title, which is the absolute path of the local file; the first match
      // wins.
      if (request.getWindowTitle().equals(new File(myFixture.myProjectDir, fileName).getPath())) return request;
    }
    throw new AssertionError(fileName + " not shown");
  }

  private DirDiffTableModel sync(String folder) throws Exception {
    // Runs the plain sync action on the folder and returns the table of the last directory diff
    // shown.
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.SyncLocalVsRemoteAction", folder));
    HostFixture.waitForIdle();
    HostFixture.waitForIdle();
    return DirDiffManager.getLastShown();
  }

  private static Map<String, DirDiffTableModel.Row> rows(DirDiffTableModel model) {
    Map<String, DirDiffTableModel.Row> rows = new TreeMap<String, DirDiffTableModel.Row>();
    // TreeMap keeps the rows ordered by path, and a repeated path keeps only its last row.
    for (DirDiffTableModel.Row row : model.getRows()) rows.put(row.path(), row);
    return rows;
  }

  private static String states(Map<String, DirDiffTableModel.Row> rows) {
    Map<String, String> states = new TreeMap<String, String>();
    for (DirDiffTableModel.Row row : rows.values()) states.put(row.path(), row.state());
    // TreeMap's toString gives the {path=state, ...} form in path order that the assertions spell
    // out.
    return states.toString();
  }
}
