package com.jetbrains.plugins.webDeployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import standin.HostFixture;
import standin.Launcher;

public class TransferJobsTest {
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  @Test
  public void uploadToSftpFollowsMappingsAndSkipsExcludedPaths() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    WebServerConfig server = myFixture.sftpServer("sftp", remote);
    myFixture.deployTo(server, "/site", "secret");
    myFixture.file("index.html", "<html/>");
    myFixture.file("css/a.css", "a {}");
    myFixture.file("secret/key.txt", "key");

    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.UploadFilesAction", "index.html", "css", "secret"));
    HostFixture.waitForIdle();

    assertEquals("<html/>", Files.readString(new File(remote, "site/index.html").toPath()));
    assertEquals("a {}", Files.readString(new File(remote, "site/css/a.css").toPath()));
    assertFalse(new File(remote, "site/secret").exists());
    String log = myFixture.transferLog("sftp");
    assertTrue(log, log.contains("1 item excluded, 2 items transferred"));
  }
}
