/*
 * Drives the web components plug-in end to end: each test writes HTML files into a temporary
 * project and asks Launcher for the attributes offered at a tag, a tag's declaration, or a file's
 * injections, then compares the printed lines. setUp writes lib/polymer.html, which includes
 * polymer.js, before the host starts, so any page can reach Polymer by importing it. The project
 * is opened on the first run call, after the test has written its files, and stays open for the
 * rest of that test.
 */
package com.intellij.webcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.intellij.openapi.project.Project;

import standin.HostFixture;
import standin.Launcher;

public class WebComponentsTest {
  /**
   * An import of lib/polymer.html, so a page that starts with it counts as including Polymer.
   */
  private static final String POLYMER = "<link rel=\"import\" href=\"lib/polymer.html\">\n";

  @Rule
  public TemporaryFolder myTemp = new TemporaryFolder();
  private File myProjectDir;
  private Project myProject;

  @Before
  public void setUp() throws Exception {
    // Both properties are set before HostFixture.start, which places the host's config and system
    // folders inside the per-test temporary folder.
    System.setProperty("idea.config.path", myTemp.newFolder("config").getPath());
    System.setProperty("idea.system.path", myTemp.newFolder("system").getPath());
    myProjectDir = myTemp.newFolder("project");
    write("lib/polymer.html", "<script src=\"polymer.js\"></script>");
    write("lib/polymer.js", "window.Polymer = function() {};");
    HostFixture.start();
  }

  @After
  public void tearDown() throws Exception {
    HostFixture.close();
  }

  @Test
  public void customElementGetsItsDeclaredAttributesAndDeclaration() throws Exception {
    write("x-card.html", "<polymer-element name=\"x-base\" attributes=\"color\"></polymer-element>\n" +
                         "<polymer-element name=\"x-card\" attributes=\"title size\" extends=\"x-base\"></polymer-element>\n" +
                         "<dom-module id=\"x-list\"><template></template></dom-module>\n" +
                         "<script>Polymer({is: 'x-list', properties: {items: Array, 'selected': {type: Number}}});</script>");
    write("page.html", "<x-card></x-card><x-list></x-list><x-other></x-other>");
    // x-card should list its own attributes, color inherited from x-base through extends, and is
    // and class; x-list takes items and selected from the Polymer call in its script.
    assertTrue(attributes("page.html", "<x-card").containsAll(List.of("title", "size", "is", "color", "class")));
    assertTrue(attributes("page.html", "<x-list").containsAll(List.of("items", "selected", "is")));
    // x-other is declared nowhere, so it gets no descriptor and prints no attribute lines.
    assertEquals(List.of(), attributes("page.html", "<x-other"));
    // The declaration line gives the file, a position in parentheses and the text of the declaring
    // attribute.
    assertTrue(run("declaration", "page.html", "<x-card").matches(".*x-card\\.html \\(\\d+,\\d+\\) name=\"x-card\"\n"));
    assertTrue(run("declaration", "page.html", "<x-list").endsWith(" id=\"x-list\"\n"));
    assertEquals("No declaration of x-other\n", run("declaration", "page.html", "<x-other"));
  }

  @Test
  public void declarationTagsGetTheirOwnAttributes() throws Exception {
    write("decl.html", "<polymer-element></polymer-element><dom-module></dom-module><element name=\"x-a\"></element>");
    List<String> polymerElement = attributes("decl.html", "<polymer-element");
    // A required attribute that the tag lacks is printed with the marks required and missing.
    assertTrue(polymerElement.toString(), polymerElement.containsAll(List.of("name (required, missing)", "constructor", "noscript", "attributes")));
    assertTrue(polymerElement.stream().anyMatch(line -> line.startsWith("extends = ") && line.contains(" div ") && line.contains(" span ") && line.contains(" section ")));
    assertTrue(attributes("decl.html", "<dom-module").contains("id (required, missing)"));
    List<String> element = attributes("decl.html", "<element");
    assertTrue(element.contains("name (required)"));
    // noscript is offered on polymer-element but not on element.
    assertFalse(element.contains("noscript"));
    assertTrue(run("declaration", "decl.html", "<element").endsWith(" <element name=\"x-a\"></element>\n"));
  }

  @Test
  public void templateGetsItsAttributesAndUnresolvedWithPolymer() throws Exception {
    write("plain.html", "<template></template>");
    write("polymer.html", POLYMER + "<template></template>");
    assertEquals(List.of("id", "repeat", "if", "bind", "ref"), attributes("plain.html", "<template"));
    // Once Polymer is included, unresolved is expected twice in the list.
    assertEquals(List.of("id", "repeat", "if", "bind", "ref", "unresolved", "unresolved"), attributes("polymer.html", "<template"));
  }

  @Test
  public void polymerPagesGetLayoutAttributes() throws Exception {
    write("lib/layout.html", "<style>[layout][horizontal] { display: flex; } html /deep/ [wrap] { flex-wrap: wrap; }</style>");
    write("page.html", POLYMER + "<link rel=\"import\" href=\"lib/layout.html\"><div></div><style></style>");
    // Attribute names come from the bracketed selectors in the imported layout file, including the
    // one after /deep/.
    assertEquals(List.of("unresolved", "layout", "horizontal", "wrap"), attributes("page.html", "<div"));
    assertEquals(List.of("unresolved", "no-shim", "shim-shadowdom", "layout", "horizontal", "wrap"), attributes("page.html", "<style"));
    write("plain.html", "<link rel=\"import\" href=\"lib/layout.html\"><div></div>");
    // Without Polymer no layout attribute is offered, even though layout.html is imported.
    assertEquals(List.of(), attributes("plain.html", "<div"));
  }

  @Test
  public void contentSelectIsInjectedAsCss() throws Exception {
    String text = "<template><content select=\"h2, .title\"></content><div select=\"p\"></div></template>";
    write("x.html", text);
    int start = text.indexOf("h2");
    // The select value h2, .title is 10 characters long, so the range ends 10 past its start; the
    // select on div is expected not to be injected.
    assertEquals("CSS (" + start + "," + (start + 10) + ") h2, .title\n", run("injections", "x.html"));
  }

  @Test
  public void extendsChainIsFollowedOnceThroughACycle() throws Exception {
    write("chain.html", "<polymer-element name=\"x-a\" attributes=\"a1\" extends=\"x-b\"></polymer-element>\n" +
                        "<polymer-element name=\"x-b\" attributes=\"b1 b2\" extends=\"x-c\"></polymer-element>\n" +
                        "<polymer-element name=\"x-c\" attributes=\"c1\" extends=\"x-a\"></polymer-element>\n" +
                        "<x-a></x-a>");
    List<String> attributes = attributes("chain.html", "<x-a>");
    assertTrue(attributes.containsAll(List.of("a1", "b1", "b2", "c1")));
    // The cycle x-a, x-b, x-c, x-a must yield a1 only once, so the walk has to stop at an element
    // it has already seen.
    assertEquals(1, attributes.stream().filter("a1"::equals).count());
  }

  @Test
  public void polymerIsFoundThroughNestedIncludesOnly() throws Exception {
    write("comp/x.html", "<link rel=\"import\" href=\"../lib/polymer.html\">");
    write("nested.html", "<link rel=\"import\" href=\"comp/x.html\"><div></div>");
    write("other.html", "<script src=\"lib/other.js\"></script><div></div>");
    // Polymer reached through comp/x.html counts, while other.js reaches none.
    assertEquals(List.of("unresolved"), attributes("nested.html", "<div"));
    assertEquals(List.of(), attributes("other.html", "<div"));
  }

  @Test
  public void includedLayoutFileWinsOverTheFirstInTheProject() throws Exception {
    write("a/layout.html", "<style>[alpha] {}</style>");
    write("b/layout.html", "<style>[beta] {}</style>");
    write("included.html", POLYMER + "<link rel=\"import\" href=\"b/layout.html\"><div></div>");
    write("other.html", POLYMER + "<div></div>");
    // The page that imports b/layout.html gets beta; a page importing no layout file gets alpha
    // from a/layout.html.
    assertEquals(List.of("unresolved", "beta"), attributes("included.html", "<div"));
    assertEquals(List.of("unresolved", "alpha"), attributes("other.html", "<div"));
  }

  @Test
  public void tagNamesAreComparedAsTheCodeDoes() throws Exception {
    write("x.html", POLYMER + "<polymer-element name=\"x-card\" attributes=\"title\"></polymer-element>\n" +
                    "<X-CARD></X-CARD><LINK href=\"x\"><CONTENT SELECT=\"h2\"></CONTENT>");
    // the index holds the declared name as written, so another case of it declares nothing
    assertEquals(List.of("unresolved"), attributes("x.html", "<X-CARD"));
    // no-shim is offered on "link" only, while the injector matches "content" and "select" in any case
    assertEquals(List.of("unresolved"), attributes("x.html", "<LINK"));
    assertTrue(run("injections", "x.html").startsWith("CSS "));
  }

  private void write(String path, String text) throws Exception {
    File file = new File(myProjectDir, path);
    // Creates folders such as lib or comp as needed.
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), text);
  }

  /** The attribute lines the launcher prints for the tag starting with tagStart. */
  private List<String> attributes(String path, String tagStart) throws Exception {
    String output = run("attributes", path, tagStart);
    // Empty output gives an empty list rather than a list with one blank line.
    return output.isEmpty() ? List.of() : Arrays.asList(output.split("\n"));
  }

  /** Runs a launcher command on a file; a tag start given after it becomes the offset just inside that tag. */
  private String run(String command, String path, String... tagStart) throws Exception {
    if (myProject == null) myProject = HostFixture.openProject(myProjectDir);
    String text = Files.readString(new File(myProjectDir, path).toPath());
    // For "<x-card" in "<x-card></x-card>", indexOf gives 0 and the offset 1, which falls inside
    // the tag name; a tag start that is absent gives -1 + 1 = 0.
    String[] args = tagStart.length == 0 ? new String[]{path} : new String[]{path, String.valueOf(text.indexOf(tagStart[0]) + 1)};
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // Launcher prints to System.out, so output is captured for the call, and the old stream is
    // restored in finally even when the command throws.
    System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
    try {
      Launcher.run(myProject, command, args);
    }
    finally {
      System.setOut(out);
    }
    return captured.toString(StandardCharsets.UTF_8);
  }
}
