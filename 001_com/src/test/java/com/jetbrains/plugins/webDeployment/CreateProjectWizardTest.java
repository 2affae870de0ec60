package com.jetbrains.plugins.webDeployment;

import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.all;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.intellij.ide.wizard.AbstractWizardEx;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import standin.HostFixture;
import standin.Launcher;

/** The create-project-from-server wizard (WD-6), opened by its action and worked as a user would. */
public class CreateProjectWizardTest {
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  @Before
  public void setUp() {
    System.setProperty("platform.prefix", "WebStorm");
  }

  @After
  public void tearDown() {
    System.clearProperty("platform.prefix");
  }

  @Test
  public void projectFromSftpServerDownloadsMarksRootsAndKeepsTheMapping() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    for (String path : new String[]{"site/index.html", "site/css/a.css", "site/cache/c.tmp", "other/x.txt"}) {
      Files.createDirectories(new File(remote, path).getParentFile().toPath());
      Files.writeString(new File(remote, path).toPath(), path);
    }
    WebServerConfig server = myFixture.sftpServer("sftp", remote);
    server.setUrl("http://example.org");
    WebServersConfigManager.getInstance().addServer(server);
    File target = new File(myFixture.myTemp.getRoot(), "shop");

    runWizard(wizard -> {
      click(wizard.getContentPane(), WDBundle.message("create.web.project.scenario.FtpSftpServer"));
      next(wizard);
      field(wizard, 0).setText("Shop");
      field(wizard, 1).setText(target.getPath());
      next(wizard);
      click(step(wizard), "Don't check HTTP connection to server");
      next(wizard);
      browse(wizard, "/site", WDBundle.message("create.web.project.remote.root.button"));
      browse(wizard, "/site/cache", WDBundle.message("excluded.from.index.action.text"));
      browse(wizard, "/site/css", WDBundle.message("resource.root.action.title"));
      next(wizard);
      field(wizard, 0).setText("/shop");
      click(wizard.getContentPane(), "Finish");
    });

    assertEquals("site/index.html", Files.readString(new File(target, "index.html").toPath()));
    assertEquals("site/css/a.css", Files.readString(new File(target, "css/a.css").toPath()));
    assertFalse(new File(target, "x.txt").exists());
    assertTrue(new File(target, "cache/c.tmp").isFile());
    Project project = openProject(target);
    assertEquals("Shop", project.getName());
    Module module = ModuleManager.getInstance(project).getModules()[0];
    assertEquals("Shop", module.getName());
    assertEquals(List.of("file://" + new File(target, "cache").getPath()), module.getExcludeUrls());
    assertEquals("file://" + new File(target, "css").getPath(),
                 Files.readString(new File(target, "idea_temp_RemoteResourceRootsList").toPath()));
    PublishConfig config = PublishConfig.getInstance(project);
    assertEquals(server.getId(), config.findDefaultServer().getId());
    DeploymentPathMapping mapping = config.getPathMappings(server.getId()).get(0);
    assertEquals(target.getPath(), mapping.getLocalPath());
    assertEquals("/site", mapping.getDeployPath());
    assertEquals("/shop", mapping.getWebPath());
  }

  /** Works the wizard the action opens; other dialogs get OK. */
  private void runWizard(Consumer<AbstractWizardEx> answer) throws Exception {
    DialogWrapper.setTestAnswer(dialog -> {
      if (dialog instanceof AbstractWizardEx) {
        answer.accept((AbstractWizardEx)dialog);
        return DialogWrapper.CANCEL_EXIT_CODE;
      }
      return DialogWrapper.OK_EXIT_CODE;
    });
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.CreateWebProjectAction"));
    HostFixture.waitForIdle();
  }

  private static Container step(AbstractWizardEx wizard) {
    return wizard.getCurrentStepObject().getComponent();
  }

  /** The step's text fields in layout order. */
  private static JTextField field(AbstractWizardEx wizard, int index) {
    return all(step(wizard), JTextField.class).get(index);
  }

  private static void next(AbstractWizardEx wizard) {
    click(wizard.getContentPane(), "Next >");
  }

  /** Types the path into the server browser's path field and clicks the button. */
  private static void browse(AbstractWizardEx wizard, String path, String button) {
    field(wizard, 0).setText(path);
    click(step(wizard), button);
  }

  private static Project openProject(File dir) {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      if (dir.getPath().equals(project.getBasePath())) return project;
    }
    throw new AssertionError("No open project in " + dir);
  }
}
