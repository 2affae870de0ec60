/*
 * Tests that start the host without the deployment fixture. Each test gets its own config and
 * system folders and a project holding a.txt, and tearDown closes the host. The first test creates
 * every registration the host knows for the opened project and checks that some known keys are
 * among them. The second runs an upload action in the same process and checks that standard error
 * has no licence message. The third runs the Launcher in a separate JVM and expects exit code 1
 * with that message.
 */
package com.jetbrains.plugins.webDeployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.intellij.openapi.project.Project;

import standin.Host;
import standin.HostFixture;
import standin.Launcher;

public class PluginLoadTest {
  /**
   * Part of the licence message: the in-process test expects it to be absent, the separate-JVM
   * test expects it in the output.
   */
  private static final String LICENCE_MESSAGE = "is incompatible with the current edition";

  @Rule
  public TemporaryFolder myTemp = new TemporaryFolder();
  private File myProjectDir;

  @Before
  public void setUp() throws Exception {
    // Set before any host starts; the child JVM of the last test gets the same paths through -D
    // options.
    System.setProperty("idea.config.path", myTemp.newFolder("config").getPath());
    System.setProperty("idea.system.path", myTemp.newFolder("system").getPath());
    myProjectDir = myTemp.newFolder("project");
    Files.writeString(new File(myProjectDir, "a.txt").toPath(), "text");
  }

  @After
  public void tearDown() throws Exception {
    HostFixture.close();
  }

  @Test
  public void everyRegistrationIsCreatedFromPluginXml() throws Exception {
    HostFixture.start();
    Project project = HostFixture.openProject(myProjectDir);
    Set<String> keys = new HashSet<String>();
    for (Host.Registration registration : HostFixture.registrations()) {
      // Each registration must create a non-null instance for the opened project; the keys are
      // gathered so the check below can require the known ones.
      assertNotNull(registration.toString(), HostFixture.create(registration, project));
      keys.add(registration.key());
    }
    // containsAll allows more registrations than these five but fails if any of them is missing.
    assertTrue(keys.toString(), keys.containsAll(Set.of("WD.UploadCurrentRemoteFileAction", "RemoteHostViewPopupMenu",
                                                        "com.intellij.toolWindow", "com.intellij.projectConfigurable",
                                                        "com.jetbrains.plugins.webDeployment.deploymentConfigurableTabProvider")));
  }

  @Test
  public void unitTestModeSkipsTheLicenceCheck() throws Exception {
    HostFixture.start();
    Project project = HostFixture.openProject(myProjectDir);
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // Standard error is captured with autoflush and restored in finally, even if the run throws.
    System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
    try {
      // no server is configured, so the action is disabled (3) after the check has passed
      assertEquals(3, Launcher.run(project, "action", "WD.UploadFilesAction", "a.txt"));
    }
    finally {
      System.setErr(err);
    }
    assertFalse(captured.toString(StandardCharsets.UTF_8).contains(LICENCE_MESSAGE));
  }

  @Test
  public void launcherStopsAtTheLicenceCheck() throws Exception {
    String java = new File(System.getProperty("java.home"), "bin/java").getPath();
    // A fresh JVM with the same class path and the test's config and system paths, headless so no
    // display is needed; stderr is merged into stdout so a single read gets all the output.
    Process process = new ProcessBuilder(java, "-Djava.awt.headless=true",
                                         "-Didea.config.path=" + System.getProperty("idea.config.path"),
                                         "-Didea.system.path=" + System.getProperty("idea.system.path"),
                                         "-cp", System.getProperty("java.class.path"), "standin.Launcher",
                                         myProjectDir.getPath(), "action", "WD.UploadFilesAction", "a.txt")
      .redirectErrorStream(true).start();
    // Reads to end of stream before waitFor, so the child cannot block on a full output pipe.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The output is the failure message, so a wrong exit code shows what the child printed.
    assertEquals(output, 1, process.waitFor());
    assertTrue(output, output.contains(LICENCE_MESSAGE));
  }
}
