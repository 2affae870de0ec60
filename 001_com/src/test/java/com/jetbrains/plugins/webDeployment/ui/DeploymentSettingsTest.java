/*
 * Drives the deployment settings, options, login and upload-before-run dialogs through
 * SwingDriver, then checks what WebServersConfigManager and PublishConfig hold afterwards. Each
 * test passes answerDialogs one callback per dialog, in the order the dialogs are expected to
 * open, and then runs an action or opens a page through Launcher. setUp points the host's config
 * and system paths into a temporary folder and start() opens the project. start() also records
 * every DEPLOYMENT_CONFIG notice in myHeard. storeServers writes servers, then restarts the host
 * so settings are read back from their files.
 */
package com.jetbrains.plugins.webDeployment.ui;

import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.all;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.answerDialogs;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.click;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.clickAction;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.field;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.labelled;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.type;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.typeInEditedCell;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.unansweredDialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.MasterDetailsComponent;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.UploadBeforeRunTask;
import com.jetbrains.plugins.webDeployment.UploadBeforeRunTaskProvider;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.auth.AuthHelper;

import standin.Host;
import standin.HostFixture;
import standin.Launcher;

public class DeploymentSettingsTest {
  @Rule
  public TemporaryFolder myTemp = new TemporaryFolder();
  private File myProjectDir;
  private Project myProject;
  /**
   * Tags of the DEPLOYMENT_CONFIG notices heard, in order: "config", "options" or "excluded".
   */
  private final List<String> myHeard = new ArrayList<String>();

  @Before
  public void setUp() throws Exception {
    // Set before start() so the host keeps its config and system files inside this test's
    // temporary folder.
    System.setProperty("idea.config.path", myTemp.newFolder("config").getPath());
    System.setProperty("idea.system.path", myTemp.newFolder("system").getPath());
    myProjectDir = myTemp.newFolder("project");
    // The cache folder gives the first test a folder inside the project to add as an excluded
    // path.
    Files.createDirectories(myProjectDir.toPath().resolve("cache"));
    start();
  }

  /**
   * Called again by storeServers after a close, so each open project gets its own listener that
   * writes into the same myHeard list.
   */
  private void start() throws Exception {
    HostFixture.start();
    myProject = HostFixture.openProject(myProjectDir);
    myProject.getMessageBus().connect().subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG,
                                                                           new DeploymentConfigChangeListener() {
      public void deploymentConfigChanged() {
        myHeard.add("config");
      }

      public void optionsChanged() {
        myHeard.add("options");
      }

      public void excludedPathsChanged() {
        myHeard.add("excluded");
      }
    });
  }

  @After
  public void tearDown() throws Exception {
    HostFixture.close();
  }

  @Test
  public void configureDeploymentAddsAServerWithItsMappingsAndExcludedPaths() throws Exception {
    answerDialogs(settings -> {
      clickAction(settings, "Add Server");
      type(settings, "Host:", "example.org");
      type(settings, "Port:", "2222");
      type(settings, "Root path:", "/var/www");
      type(settings, "User name:", "deploy");
      type(settings, "Password:", "secret");
      click(settings, "Save password");
      type(settings, "Web server root URL:", "http://example.org");
      type(settings, "Local path:", myProjectDir.getPath());
      type(settings, "Deployment path on server", "/site");
      type(settings, "Web path on server", "/app");
      // Adds a row to the excluded paths table, filled in with the cache folder on the next line.
      click(settings, "Add local path");
      typeInEditedCell(settings, new File(myProjectDir, "cache").getPath());
      // Copy duplicates the new server; the copy is named "staging (1)" and, as checked below,
      // carries the same transfer settings and mapping.
      clickAction(settings, "Copy");
      click(settings, "OK");
    }, addServer("staging", AccessType.SFTP));
    // The settings dialog is answered first; its "Add Server" click opens the dialog answered by
    // addServer.
    assertEquals(0, Launcher.run(myProject, "action", "WD.ConfigureDeploymentAction"));
    // Zero means every dialog answer was used.
    assertEquals(0, unansweredDialogs());

    List<WebServerConfig> servers = WebServersConfigManager.getInstance().getServers(false);
    assertEquals(2, servers.size());
    // The order of getServers is not relied on, so the index of "staging" is looked up.
    WebServerConfig server = servers.get(servers.get(0).getName().equals("staging") ? 0 : 1);
    // With exactly two servers, 1 - index picks the other one, e.g. index 0 gives 1.
    WebServerConfig copy = servers.get(1 - servers.indexOf(server));
    assertEquals("staging (1)", copy.getName());
    FileTransferConfig config = server.getFileTransferConfig();
    assertEquals(AccessType.SFTP, config.getAccessType());
    // All connection fields joined into one string, so a single assertion covers them.
    assertEquals("example.org:2222/var/www deploy secret",
                 config.getHost() + ":" + config.getPort() + config.getRootFolder() + " " + config.getUserName() + " " + config.getPassword());
    assertEquals(FileTransferConfig.PasswordState.Store, config.getPasswordState());
    assertEquals("http://example.org", server.getUrl());
    assertEquals(config, copy.getFileTransferConfig());

    PublishConfig publishConfig = PublishConfig.getInstance(myProject);
    assertEquals(server.getId(), publishConfig.getDefaultServerIdAndName().first);
    // Both the server and its copy must carry the single mapping typed on the Mappings tab.
    for (WebServerConfig s : servers) {
      List<DeploymentPathMapping> mappings = publishConfig.getPathMappings(s.getId());
      assertEquals(1, mappings.size());
      assertEquals(myProjectDir.getPath() + " /site /app",
                   mappings.get(0).getLocalPath() + " " + mappings.get(0).getDeployPath() + " " + mappings.get(0).getWebPath());
    }
    assertEquals(1, publishConfig.getExcludedPaths(server.getId()).size());
    assertTrue(myHeard.toString(), myHeard.contains("config"));
  }

  @Test
  public void mountedFolderAndItsDeploymentPathComeFromTheFileChoosers() throws Exception {
    File mount = myTemp.newFolder("mount");
    File site = new File(mount, "site");
    assertTrue(site.mkdir());
    Deque<File> chosen = new ArrayDeque<File>(List.of(mount, site));
    // Each chooser call takes the next folder from the queue, mount first and then site.
    FileChooser.setTestAnswer((descriptor, preselected) -> LocalFileSystem.getInstance().findFileByIoFile(chosen.poll()));
    answerDialogs(settings -> {
      clickAction(settings, "Add Server");
      ((ComponentWithBrowseButton)labelled(settings, "Folder:")).getButton().doClick();
      ((ComponentWithBrowseButton)labelled(settings, "Deployment path on server")).getButton().doClick();
      click(settings, "OK");
    }, addServer("mounted", AccessType.MOUNT));
    assertEquals(0, Launcher.run(myProject, "action", "WD.ConfigureDeploymentAction"));
    // An empty queue shows that both browse buttons opened a chooser.
    assertTrue(chosen.isEmpty());
    WebServerConfig server = WebServersConfigManager.getInstance().getServers(false).get(0);
    assertEquals(mount.getPath(), server.getFileTransferConfig().getMountedFolder());
    // The deployment path is stored relative to the mounted folder, so choosing mount/site yields
    // "site".
    assertEquals("site", PublishConfig.getInstance(myProject).getPathMappings(server.getId()).get(0).getDeployPath());
  }

  @Test
  public void cancelLeavesTheConfigurationAsLastApplied() throws Exception {
    storeServers("a");
    answerDialogs(settings -> {
      type(settings, "Host:", "applied.example.org");
      // Apply commits the first host; the later edit and the added server are dropped by Cancel.
      click(settings, "Apply");
      type(settings, "Host:", "changed.example.org");
      clickAction(settings, "Add Server");
      click(settings, "Cancel");
    }, addServer("b", AccessType.FTP));
    assertEquals(0, Launcher.run(myProject, "action", "WD.ConfigureDeploymentAction"));
    List<WebServerConfig> servers = WebServersConfigManager.getInstance().getServers(false);
    assertEquals(1, servers.size());
    assertEquals("applied.example.org", servers.get(0).getFileTransferConfig().getHost());
    // After Cancel, myHeard holds exactly one "config" notice and no other.
    assertEquals(List.of("config"), myHeard);
  }

  @Test
  public void invalidInputIsReportedByTheForms() throws Exception {
    storeServers("a");
    File outside = myTemp.newFolder("outside");
    answerDialogs(settings -> {
      // Port 0 brings up the error label, and a valid port of 22 clears it again.
      type(settings, "Port:", "0");
      assertTrue(shows(settings, "SFTP port is invalid"));
      type(settings, "Port:", "22");
      assertFalse(shows(settings, "SFTP port is invalid"));
      type(settings, "Local path:", outside.getPath());
      assertTrue(shows(settings, outside.getPath() + " is outside the project"));
      // Two Add Server dialogs open here. The first is left with a blank name, and the second gets
      // the name "a" that already exists.
      clickAction(settings, "Add Server");
      clickAction(settings, "Add Server");
      click(settings, "OK");
    }, blankName -> {
      // A blank name keeps OK disabled, so this dialog adds no server.
      assertFalse(SwingDriver.button(blankName, "OK").isEnabled());
      click(blankName, "OK");
    }, addServer("a", AccessType.SFTP));
    assertEquals(0, Launcher.run(myProject, "action", "WD.ConfigureDeploymentAction"));
    List<String> names = new ArrayList<String>();
    for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(false)) names.add(server.getName());
    Collections.sort(names);
    // The duplicate name "a" is stored as "a (1)", next to the original.
    assertEquals(List.of("a", "a (1)"), names);
  }

  @Test
  public void defaultServerFollowsUseAsDefaultRenameAndRemove() throws Exception {
    List<WebServerConfig> stored = storeServers("a", "b");
    answerDialogs(settings -> {
      // The button is disabled here, before any other server is picked.
      assertFalse(SwingDriver.button(settings, "Use this server as default").isEnabled());
      select(settings, "b");
      click(settings, "Use this server as default");
      // Once b is the default, the button is disabled again for it, and only b's node is drawn in
      // bold.
      assertFalse(SwingDriver.button(settings, "Use this server as default").isEnabled());
      assertTrue(node(settings, "b").isDisplayInBold());
      assertFalse(node(settings, "a").isDisplayInBold());
      type(settings, "Name:", "b2");
      click(settings, "OK");
    });
    assertEquals(0, Launcher.run(myProject, "action", "WD.ConfigureDeploymentAction"));
    // The default keeps b's id and picks up the new name b2.
    assertEquals(Pair.create(stored.get(1).getId(), "b2"), PublishConfig.getInstance(myProject).getDefaultServerIdAndName());

    answerDialogs(settings -> {
      select(settings, "b2");
      assertTrue(clickAction(settings, "Remove"));
      click(settings, "OK");
    });
    assertEquals(0, Launcher.run(myProject, "action", "WD.ConfigureDeploymentAction"));
    assertEquals(1, WebServersConfigManager.getInstance().getServers(false).size());
    // Removing the default server clears the default id.
    assertNull(PublishConfig.getInstance(myProject).getDefaultServerIdAndName().first);
  }

  @Test
  public void connectionTabTakesAKeyPairAndKeepsAnInvalidConnectionLimitOut() throws Exception {
    String id = storeServers("a").get(0).getId();
    File key = myTemp.newFile("id_rsa");
    answerDialogs(settings -> {
      // With a key pair, the Password field holds the key's passphrase, so the plain password
      // stays empty as checked at the end.
      click(settings, "Use key pair (OpenSSH or PuTTY)");
      type(settings, "Private key file:", key.getPath());
      type(settings, "Password:", "phrase");
      click(settings, "Save password");
      click(settings, "Advanced options...");
      click(settings, "OK");
    }, advanced -> {
      click(advanced, "Limit concurrent connections:");
      JTextField limit = all(advanced, JTextField.class).get(0);
      // A limit of 0 is rejected with an error message and the dialog stays open, so a valid value
      // can be entered next.
      limit.setText("0");
      click(advanced, "OK");
      assertTrue(shows(advanced, "Invalid maximum number of connections"));
      limit.setText("2");
      click(advanced, "OK");
    });
    assertEquals(0, Launcher.run(myProject, "action", "WD.ConfigureDeploymentAction"));
    assertEquals(0, unansweredDialogs());
    FileTransferConfig config = WebServersConfigManager.getInstance().findServer(id).getFileTransferConfig();
    // Only the second limit, 2, is kept.
    assertEquals(2, config.getAdvancedOptions().getMaxConnections());
    assertTrue(config.isUseKeyPair());
    assertEquals(key.getPath() + " phrase", config.getPrivateKeyFile() + " " + config.getPassphrase());
    assertEquals(FileTransferConfig.PasswordState.Store, config.getPassphraseState());
    assertTrue(StringUtil.isEmpty(config.getPassword()));
  }

  @Test
  public void defaultProjectShowsTabStubs() throws Exception {
    storeServers("a");
    Project defaultProject = ProjectManager.getInstance().getDefaultProject();
    // The settings page is found by its registration id "web.server" and built for the default
    // project, which has no project-level settings.
    Host.Registration registration = HostFixture.registrations().stream()
      .filter(r -> "web.server".equals(r.element().getAttributeValue("id"))).findFirst().get();
    Configurable configurable = (Configurable)HostFixture.create(registration, defaultProject);
    answerDialogs(settings -> {
      select(settings, "a");
      assertTrue(shows(settings, "Mappings are set up in a project"));
      assertTrue(shows(settings, "Excluded paths are set up in a project"));
    });
    // editConfigurable runs on the Swing event thread and returns only when the dialog closes.
    SwingUtilities.invokeAndWait(() -> ShowSettingsUtil.getInstance().editConfigurable(defaultProject, configurable));
    assertEquals(0, unansweredDialogs());
  }

  @Test
  public void optionsPageAppliesToTheProjectsPublishConfig() throws Exception {
    PublishConfig config = PublishConfig.getInstance(myProject);
    // The initial value is kept, so the check below only needs the click to flip it.
    boolean preserveTimestamps = config.isPreserveTimestamps();
    answerDialogs(options -> {
      click(options, "Preserve files timestamps");
      type(options, "Exclude items by name:", "*.log");
      ((JComboBox)labelled(options, "Upload changed files automatically")).setSelectedItem(PublishConfig.AutoUploadState.ALWAYS);
      ((JComboBox)labelled(options, "File transfer log level:")).setSelectedItem(PublishConfig.TraceLevel.DETAILS);
      // remote change notices need a check of the remote file
      JComboBox warn = (JComboBox)labelled(options, "Warn when uploading over newer file:");
      // The notify box is disabled until the warning mode is CHECK_CONTENT.
      AbstractButton notify = SwingDriver.button(options, "Notify about remote changes");
      assertFalse(notify.isEnabled());
      warn.setSelectedItem(PublishConfig.PromptOnRemoteOverwrite.CHECK_CONTENT);
      notify.doClick();
      assertTrue(notify.isSelected());
      // Setting the warning back to NONE also drops the notify choice, so isNotifyRemoteChanges
      // ends false.
      warn.setSelectedItem(PublishConfig.PromptOnRemoteOverwrite.NONE);
      click(options, "Override default permissions on files:");
      type(options, "Octal:", "644");
      // Clicking X adds execute rights for all, so 644 (rw-r--r--) becomes 755 (rwxr-xr-x).
      click(options, "X");
      assertEquals("755", field(options, "Octal:").getText());
      // an invalid mask keeps the server's own permissions
      click(options, "Override default permissions on folders:");
      // The second "Octal:" label belongs to the folder mask; "8" is not an octal digit, so the
      // mask is invalid.
      all(options, JLabel.class).stream().filter(l -> "Octal:".equals(l.getText())).skip(1).findFirst()
        .map(l -> (JTextField)l.getLabelFor()).get().setText("8");
      click(options, "OK");
    });
    // Opens the options page by its id instead of through the server list.
    assertEquals(0, Launcher.run(myProject, "settings", "reference.settings.deploy.options"));
    assertEquals(!preserveTimestamps, config.isPreserveTimestamps());
    assertEquals("*.log", config.getExcludeMask());
    assertEquals(PublishConfig.AutoUploadState.ALWAYS, config.getAutoUploadState());
    assertEquals(PublishConfig.TraceLevel.DETAILS, config.getTraceLevel());
    assertFalse(config.isNotifyRemoteChanges());
    // Written as a Java octal literal to match the 755 typed in the dialog.
    assertEquals(0755, config.getFilePermissions());
    assertEquals(PublishConfig.PRESERVE_PERMISSIONS, config.getFolderPermissions());
    assertTrue(myHeard.toString(), myHeard.contains("options"));
  }

  @Test
  public void loginAsksForThePasswordAndStoresItOnlyWhenSaved() throws Exception {
    String id = storeServers("a").get(0).getId();
    // Three login dialogs are answered in order: the first without saving, the second with saving,
    // and the third cancelled.
    answerDialogs(login -> {
      assertEquals("deploy", field(login, "User name:").getText());
      type(login, "Password:", "once");
      click(login, "OK");
    }, login -> {
      type(login, "Password:", "kept");
      click(login, "Save password");
      click(login, "OK");
    }, login -> click(login, "Cancel"));
    // asked from a background task, as a connection asks
    WebServerConfig target = WebServersConfigManager.getInstance().findServer(id).clone();
    // Runs on a clone, so a password entered without saving stays on the clone only.
    assertTrue(AuthHelper.ensureAuthSpecified(target, myProject));
    // An empty runnable on the event thread returns only after events queued before it have run.
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals("once", target.getFileTransferConfig().getPassword());
    // The stored server still has no password after the unsaved login.
    assertTrue(StringUtil.isEmpty(WebServersConfigManager.getInstance().findServer(id).getFileTransferConfig().getPassword()));

    target = WebServersConfigManager.getInstance().findServer(id).clone();
    assertTrue(AuthHelper.ensureAuthSpecified(target, myProject));
    SwingUtilities.invokeAndWait(() -> { });
    FileTransferConfig stored = WebServersConfigManager.getInstance().findServer(id).getFileTransferConfig();
    // Saving the password writes it back to the stored server and sends a config notice.
    assertEquals("kept", stored.getPassword());
    assertEquals(FileTransferConfig.PasswordState.Store, stored.getPasswordState());
    assertTrue(myHeard.contains("config"));

    target = WebServersConfigManager.getInstance().findServer(id).clone();
    // The password is cleared so a login dialog must open; its Cancel makes ensureAuthSpecified
    // return false.
    target.getFileTransferConfig().setPassword("", false);
    assertFalse(AuthHelper.ensureAuthSpecified(target, myProject));
    assertEquals(0, unansweredDialogs());
  }

  @Test
  public void uploadBeforeRunDialogEditsTheTasksServerAndRoots() throws Exception {
    List<WebServerConfig> servers = storeServers("a", "b");
    File outside = myTemp.newFolder("outside");
    Host.Registration registration = HostFixture.registrations().stream()
      .filter(r -> r.key().equals("com.intellij.stepsBeforeRunProvider")).findFirst().get();
    UploadBeforeRunTaskProvider provider = (UploadBeforeRunTaskProvider)HostFixture.create(registration, myProject);
    UploadBeforeRunTask task = provider.createTask(myProject);
    answerDialogs(dialog -> {
      WebServerCombo combo = all(dialog, WebServerCombo.class).get(0);
      // A config change published while the dialog is open refills the combo, which must still
      // show none plus the two servers.
      ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).deploymentConfigChanged();
      assertEquals("none stays chosen, with no empty-named entry beside it", 3, combo.getComboBox().getItemCount());
      combo.selectServer(WebServersConfigManager.getInstance().findServer(servers.get(1).getId()));
      clickAction(dialog, "Add");
      typeInEditedCell(dialog, outside.getPath());
      // A root outside every mapping of server b shows a warning. It is removed and replaced with
      // the project folder, which is mapped.
      assertTrue(shows(dialog, "No mapping for " + outside.getPath()));
      clickAction(dialog, "Remove");
      clickAction(dialog, "Add");
      typeInEditedCell(dialog, myProjectDir.getPath());
      // Edit mappings opens the settings dialog, answered by the second callback, with the second
      // tab selected.
      click(dialog, "Edit mappings");
      click(dialog, "OK");
    }, settings -> {
      assertEquals(1, all(settings, JTabbedPane.class).get(0).getSelectedIndex());
      click(settings, "Cancel");
    });
    // A one-element array lets the lambda hand back the result of configureTask, which must run on
    // the event thread.
    boolean[] ok = new boolean[1];
    SwingUtilities.invokeAndWait(() -> ok[0] = provider.configureTask(myProject, task));
    assertTrue(ok[0]);
    assertEquals(servers.get(1).getId() + " b", task.getServerId() + " " + task.getServerName());
    // The removed outside root is gone, leaving only the project folder.
    assertEquals(List.of(myProjectDir.getPath()), task.getRoots());
    assertEquals(0, unansweredDialogs());
  }

  /** The Add Server dialog's answer: a name and a type, then OK. */
  private static Consumer<JComponent> addServer(String name, AccessType type) {
    // Used as the answer to the Add Server dialog that the settings dialog opens.
    return dialog -> {
      type(dialog, "Name:", name);
      ((JComboBox)labelled(dialog, "Type:")).setSelectedItem(type);
      click(dialog, "OK");
    };
  }

  /**
   * Stores SFTP servers mapped to the project folder, the first one the default, and starts the
   * host again, so the settings are read back from their files.
   */
  private List<WebServerConfig> storeServers(String... names) throws Exception {
    List<WebServerConfig> servers = new ArrayList<WebServerConfig>();
    Map<String, List<DeploymentPathMapping>> mappings = new HashMap<String, List<DeploymentPathMapping>>();
    for (String name : names) {
      // Each server gets a fresh id from getNextId before anything else is set.
      WebServerConfig server = new WebServerConfig(WebServerConfig.getNextId());
      server.setName(name);
      server.setUrl("http://example.org");
      FileTransferConfig config = server.getFileTransferConfig();
      config.setAccessType(AccessType.SFTP);
      config.setHost("example.org");
      config.setPort(22);
      config.setRootFolder("/");
      config.setUserName("deploy");
      servers.add(server);
      DeploymentPathMapping mapping = new DeploymentPathMapping();
      mapping.setLocalPath(myProjectDir.getPath());
      mapping.setDeployPath("/");
      mapping.setWebPath("/");
      // Every server maps the project folder to "/" for both the deployment path and the web path.
      mappings.put(server.getId(), new ArrayList<DeploymentPathMapping>(List.of(mapping)));
    }
    WebServersConfigManager.getInstance().setServers(servers);
    // The first name given becomes the default server.
    PublishConfig.getInstance(myProject).setDefaultServerIdAndName(servers.get(0).getId(), names[0]);
    PublishConfig.getInstance(myProject).setPathMappings(mappings);
    // Closing and starting the host again means the tests work on settings read back from disk,
    // with a new project and listener.
    HostFixture.close();
    start();
    return servers;
  }

  /**
   * Only visible labels with exactly this text count, so error labels that are hidden again do not
   * match.
   */
  private static boolean shows(Component root, String text) {
    for (JLabel label : all(root, JLabel.class)) {
      if (label.isVisible() && text.equals(label.getText())) return true;
    }
    return false;
  }

  /**
   * Scans only the rows the first JTree shows, so nodes inside collapsed parents are not found. It
   * throws an AssertionError when no row has the name.
   */
  private static MasterDetailsComponent.MyNode node(Component root, String name) {
    JTree tree = all(root, JTree.class).get(0);
    for (int row = 0; row < tree.getRowCount(); row++) {
      MasterDetailsComponent.MyNode node = (MasterDetailsComponent.MyNode)tree.getPathForRow(row).getLastPathComponent();
      if (name.equals(node.getDisplayName())) return node;
    }
    throw new AssertionError("No server " + name);
  }

  private static void select(Component root, String name) {
    JTree tree = all(root, JTree.class).get(0);
    // Selecting the node's path makes the dialog show that server's forms.
    tree.setSelectionPath(new TreePath(node(root, name).getPath()));
  }
}
