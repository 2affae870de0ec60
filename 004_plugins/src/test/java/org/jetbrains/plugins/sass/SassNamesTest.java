/*
 * Tests name features on project files through launcher commands: completion at a caret marked by
 * |, Go to Symbol by name, resolving the reference at a caret, the inspection of names declared
 * only in files that are not imported, and CSS value checks. Most tests write LIBRARY as the
 * partial _lib.scss, which a.scss imports as "lib", and expect its declarations at fixed offsets.
 */
package org.jetbrains.plugins.sass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Completion, Go to Symbol, references, the inspection and the CSS value checks on Sass and SCSS files of a project.
 */
public class SassNamesTest extends SassLauncherTestCase {
  private static final String LIBRARY = "$base: 1px;\n@mixin frame($w) { b: $w; }\n%box { c: d; }\n@function twice($n) { @return $n * 2; }\n";

  @Test
  public void declaredNamesCompleteFromTheFileItsImportsAndTheBuiltInFunctions() throws Exception {
    write("_lib.scss", LIBRARY);
    write("other.sass", "$far: 2\n");
    String main = "@import \"lib\";\n$near: 3;\n.a {\n  w: VALUE;\n}\n";
    assertEquals("base\n", at("complete", "a.scss", main.replace("VALUE", "$b|")));
    // $far comes from other.sass, which is not imported, so it is offered but marked implicitly
    // imported.
    assertEquals("far implicitly imported\n", at("complete", "a.scss", main.replace("VALUE", "$f|")));
    assertEquals("twice($n)\n", at("complete", "a.scss", main.replace("VALUE", "twi|")));
    // Built-in functions are offered with their parameter lists.
    assertTrue(at("complete", "a.scss", main.replace("VALUE", "lig|")).contains("lighten($color, $amount)\n"));
    write("lib/functions.rb", "module Sass::Script::Functions\n  def double(number)\n    number * 2\n  end\nend\n");
    // A function from lib/functions.rb is offered with its Ruby parameter names.
    assertEquals("double(number)\n", at("complete", "a.scss", main.replace("VALUE", "dou|")));
    assertEquals("frame($w)\n", at("complete", "a.scss", main.replace("w: VALUE;", "@include fr|")));
    assertEquals("box\n", at("complete", "a.scss", main.replace("w: VALUE;", "@extend %b|")));
    // With a further argument the launcher applies that item and prints the file; the include
    // gains empty parentheses.
    assertEquals("@import \"lib\";\n.a { @include frame() }", at("complete", "a.scss", "@import \"lib\";\n.a { @include fr| }", "frame"));
  }

  @Test
  public void languageWordsComplete() throws Exception {
    assertEquals("@media\n", at("complete", "a.scss", "@me|"));
    assertEquals("with\nwithout\n", at("complete", "a.scss", "@at-root (wi|) { a { b: c; } }"));
    // Applying with inserts "with: " inside the parentheses.
    assertEquals("@at-root (with: ) { a { b: c; } }", at("complete", "a.scss", "@at-root (wi|) { a { b: c; } }", "with"));
    assertEquals("media\n", at("complete", "a.scss", "@at-root (with: me|) { a { b: c; } }"));
    assertEquals("weight\n", at("complete", "a.scss", ".b { font: { wei|: bold; } }"));
    assertTrue(at("complete", "a.scss", ".b { colo|: red; }").startsWith("color\ncolor-adjust\n"));
    assertTrue(at("complete", "a.scss", ".b {\n  colo|\n}").startsWith("color\ncolor-adjust\n"));
    assertTrue(at("complete", "a.scss", ".c { sp| { x: y; } }").contains("\nspan\n"));
    assertEquals("default\ndynamic\n", at("complete", "a.scss", "$v: 1 !d|;"));
    // Applying global leaves a space before the semicolon.
    assertEquals("$v: 1 !global ;", at("complete", "a.scss", "$v: 1 !g|;", "global"));
    assertEquals("optional\n", at("complete", "a.scss", ".a { @extend %p !o|; }"));
  }

  @Test
  public void gotoSymbolFindsMixinsFunctionsVariablesAndPlaceholders() throws Exception {
    write("_lib.scss", LIBRARY);
    write("b.sass", "=frame\n  a: b\n");
    // Symbols from both syntaxes are listed with their file and offset; the Sass mixin frame in
    // b.sass, at 0, has no parameters.
    assertEquals("frame($w) _lib.scss:12\nframe b.sass:0\n", launch("symbol", "frame"));
    assertEquals("twice($n) _lib.scss:55\n", launch("symbol", "twice"));
    assertEquals("$base _lib.scss:0\n", launch("symbol", "$base"));
    assertEquals("%box _lib.scss:40\n", launch("symbol", "%box"));
  }

  @Test
  public void referencesResolveToDeclarationsAndImportsToFiles() throws Exception {
    write("_lib.scss", LIBRARY);
    String main = "@import \"lib\";\n@import \"compass\";\n.a { w: $base twice(1); @include frame(1px); @extend %box; }\n";
    assertEquals("$base -> _lib.scss:0\n", at("resolve", "a.scss", main.replace("$base", "$ba|se")));
    assertEquals("twice(1) -> _lib.scss:55\n", at("resolve", "a.scss", main.replace("twice", "tw|ice")));
    assertEquals("@include frame(1px) -> _lib.scss:12\n", at("resolve", "a.scss", main.replace("frame", "fr|ame")));
    assertEquals("%box -> _lib.scss:40\n", at("resolve", "a.scss", main.replace("%box", "%b|ox")));
    assertEquals("lib -> _lib.scss\n", at("resolve", "a.scss", main.replace("\"lib", "\"l|ib")));
    // An unresolved import lists its quick fixes: configuring Compass and creating the partial
    // _compass.scss.
    assertEquals("compass unresolved, fix: Configure Compass, fix: Create file _compass.scss\n", at("resolve", "a.scss", main.replace("\"compass", "\"co|mpass")));
  }

  @Test
  public void inspectionReportsNamesFoundOnlyInFilesThatAreNotImported() throws Exception {
    write("_lib.scss", LIBRARY);
    write("other.scss", "$far: 2;\n@mixin remote { a: b; }\n");
    // $far is at 28 and remote at 58; $base and twice come from the imported _lib.scss and are not
    // reported.
    assertEquals("28 '$far' 'far' is found by name only: the file that declares it is not imported\n" +
                 "58 'remote' 'remote' is found by name only: the file that declares it is not imported\n",
                 run("inspect", "a.scss", "@import \"lib\";\n.a { margin: $far $base twice(1); @include remote; }\n"));
  }

  @Test
  public void builtInFunctionsAreIndexedForCompletionGotoSymbolAndResolve() throws Exception {
    // Built-in functions come from an indexed sass_functions.scss, so they show up in symbol
    // search and in resolve, and mix draws no inspection warning.
    assertTrue(launch("symbol", "darken").startsWith("darken($color, $amount) sass_functions.scss:"));
    assertTrue(at("resolve", "a.sass", ".a\n  b: mi|x(red, blue)\n").startsWith("mix(red, blue) -> sass_functions.scss:"));
    assertEquals("", run("inspect", "a.sass", ".a\n  color: mix(red, blue)\n"));
  }

  @Test
  public void cssValueChecksAcceptSassValuesAndNestedPropertyNames() throws Exception {
    // Variables, interpolation and & pass as values. bogus at 32 is flagged, and weight at 39 is
    // an unknown property at rule level, yet inside the font: block the same name passes.
    assertEquals("32 'bogus' Invalid value of color\n39 'weight' Unknown property weight\n",
                 run("inspect", "a.scss", "$x: red;\n.a { color: $x; color: bogus; weight: 1px; font: { weight: 1px; } margin: #{$x} & 1px; }\n"));
    // Only blocky at 98 is reported; the valid declarations before it are not.
    assertEquals("98 'blocky' Invalid value of display\n", run("inspect", "b.scss", ".a { display: flex; position: relative; float: left; " +
                                                                "clear: both; border: 1px solid red; display: blocky; }\n"));
  }

  @Test
  public void aLocalVariableOfAMixinIsOfferedOnlyInsideItAndAGlobalOneEverywhere() throws Exception {
    String text = "@mixin m {\n  $local: 1;\n  $glob: 2 !global;\n  a: INSIDE;\n}\n.a { b: OUTSIDE; }\n";
    // $local is offered only inside the mixin, while $glob, declared with !global inside it, is
    // offered outside as well.
    assertEquals("local\n", at("complete", "a.scss", text.replace("INSIDE", "$l|").replace("OUTSIDE", "1")));
    assertEquals("", at("complete", "a.scss", text.replace("INSIDE", "1").replace("OUTSIDE", "$l|")));
    assertEquals("glob\n", at("complete", "a.scss", text.replace("INSIDE", "1").replace("OUTSIDE", "$g|")));
  }

  @Test
  public void importsTryPartialsAndBothSyntaxesButKeepAWrittenExtension() throws Exception {
    write("_p.scss", "");
    write("q.scss", "");
    write("_q.scss", "");
    write("r.sass", "");
    write("r.scss", "");
    // An import without underscore or extension finds _p.scss from both SCSS and Sass.
    assertEquals("p -> _p.scss\n", at("resolve", "a.scss", "@import \"|p\";"));
    assertEquals("p -> _p.scss\n", at("resolve", "a.sass", "@import |p\n"));
    String both = at("resolve", "a.scss", "@import \"|q\";");
    // When q.scss and _q.scss both exist, both targets are reported and nothing else.
    assertTrue(both, both.contains("q -> q.scss\n") && both.contains("q -> _q.scss\n") && both.split("\n").length == 2);
    String plain = at("resolve", "a.scss", "@import \"|r\";");
    assertTrue(plain, plain.contains("r -> r.sass\n") && plain.contains("r -> r.scss\n"));
    // A written extension picks exactly that file.
    assertEquals("r.sass -> r.sass\n", at("resolve", "a.scss", "@import \"|r.sass\";"));
  }

  @Test
  public void indexKeysAreNamesWithoutDollarOrPercent() throws Exception {
    write("a.scss", "$x: 1;\n%x { a: b; }\n");
    // x finds both the placeholder at 7 and the variable at 0, since neither index keeps the $ or
    // %; $x narrows to the variable, and $$x finds nothing in a.scss.
    assertEquals("%x a.scss:7\n$x a.scss:0\n", launch("symbol", "x"));
    assertEquals("$x a.scss:0\n", launch("symbol", "$x"));
    assertFalse(launch("symbol", "$$x").contains("a.scss"));
  }
}
