/*
 * Drives the create-web-project wizard end to end. runWizard installs a dialog answer that hands
 * the wizard to a test's script, starts the action through Launcher and waits for idle. The script
 * then clicks, types and browses through the steps with the SwingDriver helpers. next and back
 * return the id of the step shown after the click, so a test can record the path taken and see
 * when a step refuses to advance. After Finish, the tests check downloaded files, the opened
 * project's module roots, the resource-root list files and the saved deployment settings.
 */
package com.jetbrains.plugins.webDeployment;

import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.all;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.button;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.click;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.labelled;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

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
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.actions.createproject.AddServerStep;
import com.jetbrains.plugins.webDeployment.actions.createproject.ChooseRemotePathStep;
import com.jetbrains.plugins.webDeployment.actions.createproject.ChooseServerStep;
import com.jetbrains.plugins.webDeployment.actions.createproject.ChooseWebPathStep;
import com.jetbrains.plugins.webDeployment.actions.createproject.FileChooserStep;
import com.jetbrains.plugins.webDeployment.actions.createproject.PublishOptionsStep;
import com.jetbrains.plugins.webDeployment.actions.createproject.SpecifyLocalPathStep;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import standin.HostFixture;
import standin.Launcher;

/** The create-project-from-server wizard, opened by its action and worked as a user would. */
public class CreateProjectWizardTest {
  @Rule
  public DeploymentFixture myFixture = new DeploymentFixture();

  @Before
  public void setUp() {
    // Set before every test and cleared in tearDown so it does not reach later tests in the same
    // JVM.
    System.setProperty("platform.prefix", "WebStorm");
  }

  @After
  public void tearDown() {
    System.clearProperty("platform.prefix");
  }

  @Test
  public void projectFromSftpServerDownloadsMarksRootsAndKeepsTheMappingAndOptions() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    // Each remote file holds its own relative path as text, so a downloaded file shows where it
    // came from.
    for (String path : new String[]{"site/index.html", "site/css/a.css", "site/cache/c.tmp", "other/x.txt"}) {
      Files.createDirectories(new File(remote, path).getParentFile().toPath());
      Files.writeString(new File(remote, path).toPath(), path);
    }
    WebServerConfig server = myFixture.sftpServer("sftp", remote);
    server.setUrl("http://example.org");
    // Registered before the wizard runs; the project's default server and path mapping are
    // expected to point at this server.
    WebServersConfigManager.getInstance().addServer(server);
    File target = new File(myFixture.myTemp.getRoot(), "shop");

    runWizard(wizard -> {
      // In order: pick the FTP/SFTP scenario, give the project name and location, keep the default
      // options, set auto upload, skip the HTTP check, choose the root, excluded and resource
      // folders on the server, and set the web path.
      click(wizard.getContentPane(), WDBundle.message("create.web.project.scenario.FtpSftpServer"));
      next(wizard);
      // On this step, field 0 is the project name and field 1 its location.
      field(wizard, 0).setText("Shop");
      field(wizard, 1).setText(target.getPath());
      click(step(wizard), WDBundle.message("create.web.project.use.default.options"));
      next(wizard);
      ((JComboBox<?>)labelled(step(wizard), "Upload changed files automatically")).setSelectedItem(PublishConfig.AutoUploadState.ALWAYS);
      next(wizard);
      click(step(wizard), "Don't check HTTP connection to server");
      next(wizard);
      browse(wizard, "/site", WDBundle.message("create.web.project.remote.root.button"));
      // cache is excluded and css becomes a resource root, both inside the chosen /site root.
      browse(wizard, "/site/cache", WDBundle.message("excluded.from.index.action.text"));
      browse(wizard, "/site/css", WDBundle.message("resource.root.action.title"));
      next(wizard);
      field(wizard, 0).setText("/shop");
      click(wizard.getContentPane(), "Finish");
    });

    // /site maps to the project root, so site/index.html lands as index.html, and other/x.txt,
    // outside the root, is not downloaded.
    assertEquals("site/index.html", Files.readString(new File(target, "index.html").toPath()));
    assertEquals("site/css/a.css", Files.readString(new File(target, "css/a.css").toPath()));
    assertFalse(new File(target, "x.txt").exists());
    // The excluded folder is still downloaded; exclusion shows up only in the module's exclude
    // URLs.
    assertTrue(new File(target, "cache/c.tmp").isFile());
    Project project = openProject(target);
    assertEquals("Shop", project.getName());
    Module module = ModuleManager.getInstance(project).getModules()[0];
    assertEquals("Shop", module.getName());
    assertEquals(List.of("file://" + new File(target, "cache").getPath()), module.getExcludeUrls());
    // Resource roots are read back from the file the wizard writes into the project folder.
    assertEquals("file://" + new File(target, "css").getPath(),
                 Files.readString(new File(target, "idea_temp_RemoteResourceRootsList").toPath()));
    PublishConfig config = PublishConfig.getInstance(project);
    assertEquals(server.getId(), config.findDefaultServer().getId());
    DeploymentPathMapping mapping = config.getPathMappings(server.getId()).get(0);
    assertEquals(target.getPath(), mapping.getLocalPath());
    assertEquals("/site", mapping.getDeployPath());
    assertEquals("/shop", mapping.getWebPath());
    assertEquals(PublishConfig.AutoUploadState.ALWAYS, config.getAutoUploadState());
    // Creating a file through the VFS and waiting for idle checks that the ALWAYS auto-upload
    // choice took effect.
    LocalFileSystem.getInstance().findFileByPath(target.getPath()).createChildData(this, "new.txt");
    HostFixture.waitForIdle();
    assertTrue(new File(remote, "site/new.txt").isFile());
  }

  @Test
  public void nextFollowsTheScenarioAndAFolderProjectKeepsItsMarkedRoots() throws Exception {
    File folder = myFixture.myTemp.newFolder("site");
    // Empty folders for the chooser tree to list as direct children of its root.
    for (String path : new String[]{"test", "build", "web"}) Files.createDirectories(new File(folder, path).toPath());
    List<Object> steps = new ArrayList<Object>();

    runWizard(wizard -> {
      click(wizard.getContentPane(), WDBundle.message("create.web.project.scenario.LocalServer"));
      steps.add(next(wizard));
      field(wizard, 0).setText(folder.getPath());
      steps.add(next(wizard));
      type(step(wizard), "Name:", "local");
      type(step(wizard), "Web server root URL:", "http://localhost");
      steps.add(next(wizard));
      // Back from the web path step lands on the server chooser, not on the add-server step, as
      // the expected list shows.
      steps.add(back(wizard));
      // Two more Backs return to the scenario page before the next scenario is picked.
      back(wizard);
      back(wizard);
      click(wizard.getContentPane(), WDBundle.message("create.web.project.scenario.MountedServer"));
      steps.add(next(wizard));
      click(step(wizard), WDBundle.message("create.web.project.use.default.options"));
      steps.add(next(wizard));
      steps.add(next(wizard));
      back(wizard);
      back(wizard);
      back(wizard);
      click(wizard.getContentPane(), WDBundle.message("create.web.project.scenario.NoServer"));
      steps.add(next(wizard));
      field(wizard, 0).setText(folder.getPath());
      mark(wizard, "test", WDBundle.message("test.sources.action.title"));
      mark(wizard, "build", WDBundle.message("excluded.action.title"));
      mark(wizard, "web", WDBundle.message("resource.root.action.title"));
      click(wizard.getContentPane(), "Finish");
    });

    // The recorded step ids in click order, including the one reached by Back.
    assertEquals(List.of(FileChooserStep.ID_LOCAL_SERVER, AddServerStep.ID, ChooseWebPathStep.ID, ChooseServerStep.ID,
                         SpecifyLocalPathStep.ID, PublishOptionsStep.ID, AddServerStep.ID, FileChooserStep.ID_NO_SERVER), steps);
    Module module = ModuleManager.getInstance(openProject(folder)).getModules()[0];
    assertEquals(List.of("file://" + new File(folder, "build").getPath()), module.getExcludeUrls());
    // The test folder is expected as a source folder recorded with the value true.
    assertEquals(Map.of("file://" + new File(folder, "test").getPath(), true), module.getSourceFolders());
    assertEquals("file://" + new File(folder, "web").getPath(),
                 Files.readString(new File(folder, "idea_temp_LocalResourceRootsList").toPath()));
  }

  @Test
  public void stepsStayUntilTheirInputIsValid() throws Exception {
    File remote = myFixture.myTemp.newFolder("sftp");
    Files.createDirectories(new File(remote, "www/cache").toPath());
    int port = myFixture.sftpServer("running", remote).getFileTransferConfig().getPort();
    List<Object> steps = new ArrayList<Object>();
    List<Boolean> nextEnabled = new ArrayList<Boolean>();
    // A one-element array, because the lambda may capture only effectively final locals but must
    // still hand the label text out.
    String[] state = new String[1];

    runWizard(wizard -> {
      click(wizard.getContentPane(), WDBundle.message("create.web.project.scenario.FtpSftpServer"));
      next(wizard);
      // A relative location is refused, so Next stays on the local path step.
      field(wizard, 1).setText("relative/dir");
      steps.add(next(wizard));
      field(wizard, 1).setText(new File(myFixture.myTemp.getRoot(), "new").getPath());
      next(wizard);
      // The second Next reaches the add-server step, which the recorded id confirms.
      steps.add(next(wizard));
      type(step(wizard), "Name:", "sftp");
      ((JComboBox<?>)labelled(step(wizard), "Type:")).setSelectedItem(AccessType.LOCAL);
      // With the Local type and no further input, the step is refused and stays.
      steps.add(next(wizard));
      ((JComboBox<?>)labelled(step(wizard), "Type:")).setSelectedItem(AccessType.SFTP);
      type(step(wizard), "Host:", "127.0.0.1");
      type(step(wizard), "Port:", String.valueOf(port));
      type(step(wizard), "User name:", DeploymentFixture.USER);
      type(step(wizard), "Password:", "wrong");
      type(step(wizard), "Web server root URL:", "http://example.org");
      // With the wrong password the step stays, so the connection is checked before the step is
      // left.
      steps.add(next(wizard));
      type(step(wizard), "Password:", DeploymentFixture.PASSWORD);
      // With the right password, Next reaches the remote path chooser.
      steps.add(next(wizard));
      browse(wizard, "/www/cache", WDBundle.message("excluded.from.index.action.text"));
      // An excluded folder with no root chosen yet leaves Next disabled.
      nextEnabled.add(button(wizard.getContentPane(), "Next >").isEnabled());
      browse(wizard, "/www", WDBundle.message("create.web.project.remote.root.button"));
      // /other lies outside the /www root, and the summary label below is expected to leave it
      // out.
      browse(wizard, "/other", WDBundle.message("excluded.from.index.action.text"));
      // /www/cache is marked again after the root is chosen, and Next is then enabled.
      browse(wizard, "/www/cache", WDBundle.message("excluded.from.index.action.text"));
      nextEnabled.add(button(wizard.getContentPane(), "Next >").isEnabled());
      // Scans the step's labels for the one that summarizes the chosen root and excluded folders.
      for (JLabel label : all(step(wizard), JLabel.class)) {
        if (label.getText() != null && label.getText().startsWith("Project root:")) state[0] = label.getText();
      }
    });

    assertEquals(List.of(SpecifyLocalPathStep.ID, AddServerStep.ID, AddServerStep.ID, AddServerStep.ID, ChooseRemotePathStep.ID), steps);
    assertEquals(List.of(false, true), nextEnabled);
    assertEquals("Project root: /www; " + WDBundle.message("excluded.from.index.action.text") + ": /www/cache", state[0]);
    // The server entered in the wizard is saved with the name and port typed in.
    WebServerConfig added = WebServersConfigManager.getInstance().getServers(false).get(0);
    assertEquals("sftp", added.getName());
    assertEquals(port, added.getFileTransferConfig().getPort());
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
    // The action must exit with 0; waiting for idle lets the work it queued run before the test
    // reads files and projects.
    assertEquals(0, Launcher.run(myFixture.myProject, "action", "WD.CreateWebProjectAction"));
    HostFixture.waitForIdle();
  }

  private static Container step(AbstractWizardEx wizard) {
    // Looks up the current step on each call, so the result reflects any page change made by the
    // last click.
    return wizard.getCurrentStepObject().getComponent();
  }

  /** The step's text fields in layout order. */
  private static JTextField field(AbstractWizardEx wizard, int index) {
    // Indexes follow the current step's layout; an index past the last field throws.
    return all(step(wizard), JTextField.class).get(index);
  }

  /** Clicks Back; the id of the step shown then. */
  private static Object back(AbstractWizardEx wizard) {
    click(wizard.getContentPane(), "< Back");
    // When the step refuses to move, the returned id is unchanged, which is how tests see that
    // input was rejected.
    return wizard.getCurrentStepObject().getStepId();
  }

  /** Selects the folder in the chooser's tree and clicks the mark button. */
  private static void mark(AbstractWizardEx wizard, String name, String button) {
    JTree tree = all(step(wizard), JTree.class).get(0);
    Object root = tree.getModel().getRoot();
    // Only direct children of the tree root are searched; with no match the button is still
    // clicked and the selection stays as it was.
    for (int i = 0; i < tree.getModel().getChildCount(root); i++) {
      Object child = tree.getModel().getChild(root, i);
      // The tree's nodes are VirtualFile objects; a later match replaces an earlier selection.
      if (((VirtualFile)child).getName().equals(name)) tree.setSelectionPath(new TreePath(new Object[]{root, child}));
    }
    click(step(wizard), button);
  }

  /** Clicks Next; the id of the step shown then. */
  private static Object next(AbstractWizardEx wizard) {
    click(wizard.getContentPane(), "Next >");
    return wizard.getCurrentStepObject().getStepId();
  }

  /** Types the path into the server browser's path field and clicks the button. */
  private static void browse(AbstractWizardEx wizard, String path, String button) {
    // Field 0 on the server browsing step is the path field that is typed into.
    field(wizard, 0).setText(path);
    click(step(wizard), button);
  }

  private static Project openProject(File dir) {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      // Compared as exact path strings, so dir must be in the same form as the project's base
      // path.
      if (dir.getPath().equals(project.getBasePath())) return project;
    }
    throw new AssertionError("No open project in " + dir);
  }
}
