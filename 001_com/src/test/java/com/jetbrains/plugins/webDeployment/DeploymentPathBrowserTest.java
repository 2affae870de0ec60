/*
 * Checks that a mapping's deployment path can be picked in a browser of the server's folders. The
 * test starts an SFTP server over a folder holding site/index.html, queues answers for the
 * settings dialog and the browser dialog that the settings dialog opens, runs the configure action
 * through the Launcher and then reads the stored mapping. waitForChild keeps dispatching events
 * until the tree shows the folder's child.
 */
package com.jetbrains.plugins.webDeployment;

import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.all;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.answerDialogs;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.click;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.labelled;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.unansweredDialogs;
import static org.junit.Assert.assertEquals;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;

import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTree;
import com.jetbrains.plugins.webDeployment.ui.remotebrowser.ServerTreeNode;

import standin.Launcher;

public class DeploymentPathBrowserTest {
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  @Test
  public void mappingsDeploymentPathIsChosenInTheServerBrowser() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    DeploymentFixture.write(remote, "site/index.html", "<html/>");
    WebServerConfig server = myFixture.sftpServer("sftp", remote);
    PublishConfig config = myFixture.deployTo(server, "/");
    // Answers are used in the order the dialogs appear: the settings dialog presses the browse
    // button of the labelled field, which opens the browser answered second, and only then presses
    // Apply to store the chosen path.
    answerDialogs(settings -> {
      ((ComponentWithBrowseButton)labelled(settings, "Deployment path on server")).getButton().doClick();
      click(settings, "Apply");
    }, browser -> {
      ServerTree tree = all(browser, ServerTree.class).get(0);
      DefaultMutableTreeNode site = waitForChild((DefaultMutableTreeNode)tree.getModel().getRoot(), "site");
      tree.setSelectionPath(new TreePath(site.getPath()));
      click(browser, "OK");
    });
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.ConfigureDeploymentAction"));
    // Every queued answer has to be used, which shows that both dialogs were shown.
    assertEquals(0, unansweredDialogs());
    // Selecting the site node under the server root "/" gives the path "/site".
    assertEquals("/site", config.getPathMappings(server.getId()).get(0).getDeployPath());
  }

  /**
   * Dispatches the events of the event thread, on which dialogs are answered, until the folder's child is loaded
   * (null after ten seconds).
   */
  private static DefaultMutableTreeNode waitForChild(DefaultMutableTreeNode folder, String name) {
    DefaultMutableTreeNode[] found = new DefaultMutableTreeNode[1];
    // The secondary loop keeps dispatching events while this method blocks, so the tree can load
    // its children and the timer can fire on the event thread.
    SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    long deadline = System.currentTimeMillis() + 10000;
    // Checks every 20 ms; once ten seconds have passed the loop exits and found stays null.
    Timer timer = new Timer(20, e -> {
      if (System.currentTimeMillis() > deadline) loop.exit();
      for (int i = 0; i < folder.getChildCount(); i++) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)folder.getChildAt(i);
        if (child.getUserObject() instanceof ServerTreeNode && ((ServerTreeNode)child.getUserObject()).getFileName().equals(name)) {
          found[0] = child;
          loop.exit();
        }
      }
    });
    timer.start();
    loop.enter();
    // Stopped after the loop exits so the check does not keep running.
    timer.stop();
    return found[0];
  }
}
