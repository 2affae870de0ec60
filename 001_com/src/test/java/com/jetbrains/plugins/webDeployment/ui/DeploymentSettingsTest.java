package com.jetbrains.plugins.webDeployment.ui;

import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.all;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.answerDialogs;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.click;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.clickAction;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.labelled;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.type;
import static com.jetbrains.plugins.webDeployment.ui.SwingDriver.unansweredDialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import standin.HostFixture;
import standin.Launcher;

public class DeploymentSettingsTest {
  @Rule
  public TemporaryFolder myTemp = new TemporaryFolder();
  private File myProjectDir;
  private Project myProject;
  private final List<String> myHeard = new ArrayList<String>();

  @Before
  public void setUp() throws Exception {
    System.setProperty("idea.config.path", myTemp.newFolder("config").getPath());
    System.setProperty("idea.system.path", myTemp.newFolder("system").getPath());
    myProjectDir = myTemp.newFolder("project");
    Files.createDirectories(myProjectDir.toPath().resolve("cache"));
    HostFixture.start();
    myProject = HostFixture.openProject(myProjectDir);
    ApplicationManager.getApplication().getMessageBus().connect().subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG,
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
      type(settings, "Local path:", myProjectDir.getPath());
      type(settings, "Deployment path on server", "/site");
      type(settings, "Web path on server", "/app");
      click(settings, "Add local path");
      JTable excluded = (JTable)all(settings, JTable.class).stream().filter(t -> t.isEditing()).findFirst().get();
      excluded.getCellEditor().getTableCellEditorComponent(excluded, new File(myProjectDir, "cache").getPath(), true, 0, 1);
      excluded.getCellEditor().stopCellEditing();
      click(settings, "OK");
    }, addServer -> {
      type(addServer, "Name:", "staging");
      ((JComboBox)labelled(addServer, "Type:")).setSelectedItem(AccessType.SFTP);
      click(addServer, "OK");
    });
    assertEquals(0, Launcher.run(myProject, "action", "WD.ConfigureDeploymentAction"));
    assertEquals(0, unansweredDialogs());

    List<WebServerConfig> servers = WebServersConfigManager.getInstance().getServers(false);
    assertEquals(1, servers.size());
    WebServerConfig server = servers.get(0);
    FileTransferConfig config = server.getFileTransferConfig();
    assertEquals("staging", server.getName());
    assertEquals(AccessType.SFTP, config.getAccessType());
    assertEquals("example.org:2222/var/www deploy secret",
                 config.getHost() + ":" + config.getPort() + config.getRootFolder() + " " + config.getUserName() + " " + config.getPassword());
    assertEquals(FileTransferConfig.PasswordState.Store, config.getPasswordState());

    PublishConfig publishConfig = PublishConfig.getInstance(myProject);
    assertEquals(server.getId(), publishConfig.getDefaultServerIdAndName().first);
    List<DeploymentPathMapping> mappings = publishConfig.getPathMappings(server.getId());
    assertEquals(1, mappings.size());
    assertEquals("/site /app", mappings.get(0).getDeployPath() + " " + mappings.get(0).getWebPath());
    assertEquals(myProjectDir.getPath(), mappings.get(0).getLocalPath());
    assertEquals(1, publishConfig.getExcludedPaths(server.getId()).size());
    assertTrue(myHeard.toString(), myHeard.contains("config"));
  }
}
