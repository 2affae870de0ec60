/*
 * Opens the deployment settings through their action and presses Test connection twice on an SFTP
 * server that has no stored password. The first password prompt is answered with a wrong value and
 * the second with the right one. The form's password field is read after each try.
 */
package com.jetbrains.plugins.webDeployment;

import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.answerDialogs;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.click;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.field;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.type;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.unansweredDialogs;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import standin.Launcher;

public class ConnectionTestButtonTest {
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  @Test
  public void testConnectionAsksForTheMissingPasswordAndKeepsItOnlyIfItWorks() throws Exception {
    WebServerConfig server = myFixture.sftpServer("sftp", myFixture.myTemp.newFolder("sftp"));
    server.setUrl("http://127.0.0.1");
    // An empty, unsaved password makes each connection test ask for one.
    server.getFileTransferConfig().setPassword("", false);
    myFixture.deployTo(server, "/");
    List<String> shown = new ArrayList<String>();
    // The handlers answer dialogs in the order they appear: the settings dialog first, then one
    // login prompt for each connection test.
    answerDialogs(settings -> {
      click(settings, "Test connection...");
      shown.add(field(settings, "Password:").getText());
      click(settings, "Test connection...");
      shown.add(field(settings, "Password:").getText());
      click(settings, "Cancel");
    }, login -> {
      type(login, "Password:", "wrong");
      click(login, "OK");
    }, login -> {
      type(login, "Password:", DeploymentFixture.PASSWORD);
      click(login, "OK");
    });
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.ConfigureDeploymentAction"));
    assertEquals(0, unansweredDialogs());
    // a refused password is forgotten; an accepted one stays in the form
    assertEquals(List.of("", DeploymentFixture.PASSWORD), shown);
  }
}
