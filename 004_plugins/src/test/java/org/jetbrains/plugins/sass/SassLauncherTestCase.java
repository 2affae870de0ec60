package org.jetbrains.plugins.sass;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.intellij.openapi.project.Project;

import standin.HostFixture;
import standin.Launcher;

/**
 * Starts the host with the plug-in's plugin.xml, opens a project folder, and runs launcher commands on files written there.
 */
public abstract class SassLauncherTestCase {
  @Rule
  public TemporaryFolder myTemp = new TemporaryFolder();
  protected Project myProject;
  private File myProjectDir;

  @Before
  public void setUp() throws Exception {
    // Config and system folders live in the temp folder, so tests share no state. They must be set
    // before the host starts.
    System.setProperty("idea.config.path", myTemp.newFolder("config").getPath());
    System.setProperty("idea.system.path", myTemp.newFolder("system").getPath());
    myProjectDir = myTemp.newFolder("project");
    HostFixture.start();
    myProject = HostFixture.openProject(myProjectDir);
  }

  @After
  public void tearDown() throws Exception {
    // The host is closed after every test, and setUp starts a fresh one.
    HostFixture.close();
  }

  /** Writes the file into the project and returns what the launcher command prints for it (and the further arguments). */
  protected String run(String command, String fileName, String text, String... more) throws Exception {
    write(fileName, text);
    // The file name comes first, then the further arguments.
    String[] args = new String[more.length + 1];
    args[0] = fileName;
    System.arraycopy(more, 0, args, 1, more.length);
    return launch(command, args);
  }

  /** The command at the offset where "|" stands in the text (the bar is left out of the file), with further arguments. */
  protected String at(String command, String fileName, String text, String... more) throws Exception {
    String[] args = new String[more.length + 1];
    // The bar's offset is counted before it is removed, so it is the offset of the character after
    // it. "ab|c" writes "abc" with offset 2.
    args[0] = String.valueOf(text.indexOf('|'));
    System.arraycopy(more, 0, args, 1, more.length);
    return run(command, fileName, text.replace("|", ""), args);
  }

  protected void write(String fileName, String text) throws Exception {
    // Creates parent folders for nested paths such as "lib/functions.rb".
    new File(myProjectDir, fileName).getParentFile().mkdirs();
    Files.writeString(new File(myProjectDir, fileName).toPath(), text);
  }

  protected String launch(String command, String... args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The launcher's output is captured as UTF-8. System.out is restored even when the command
    // throws, and a nonzero result fails the test.
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try {
      assertEquals(0, Launcher.run(myProject, command, args));
    }
    finally {
      System.setOut(out);
    }
    // Line separators become "\n" so expectations hold on any platform.
    return bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
  }
}
