/*
 * Checks several plug-in features through launcher commands run on files written into the project:
 * how the formatter lays out SCSS, how Ruby-defined Sass functions are found with their doc
 * comments, which element the documentation provider builds for such a function, and which file
 * watcher task options the Sass, SCSS and Compass consumers give. Each test writes its files
 * first, then reads what the command prints.
 */
package org.jetbrains.plugins.sass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.intellij.codeInsight.documentation.DocumentationManager;
import com.intellij.lang.documentation.DocumentationProviderEx;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.css.CssFunction;

import org.jetbrains.plugins.sass.extensions.SassExtension;
import org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfo;
import org.jetbrains.plugins.sass.extensions.SassRubyIntegrationHelper;
import org.jetbrains.plugins.scss.psi.SassScssStylesheetFile;

import standin.Host;
import standin.HostFixture;

public class FormattingExtensionsWatchersTest extends SassLauncherTestCase {
  @Test
  public void formatterIndentsNestedRulesetsAndPutsOneDeclarationALine() throws Exception {
    // A declaration written without a semicolon gets none added (margin: 0, top: 0), while include
    // arguments 1,2 become 1, 2.
    assertEquals(".a {\n  color: red;\n  .b {\n    margin: 0\n  }\n  @include foo(1, 2);\n}\n@media screen {\n  .c {\n    top: 0\n  }\n}\n",
                 run("format", "a.scss", ".a{color : red;   .b {  margin :   0 }\n@include foo(1,2);\n}\n@media screen{.c{top: 0}}\n"));
  }

  @Test
  public void formatterLaysOutNestedPropertiesAndMaps() throws Exception {
    // In the map, the line break stays and the next line gets a four-space indent, and the space
    // before the colon of k2 is kept; the extra spaces after the parenthesis, after the colons and
    // before the comma go.
    assertEquals(".a {\n  font: {\n    family: serif;\n    size: 2px;\n  }\n}\n$map: (k1: v1,\n    k2 : v2);\n",
                 run("format", "a.scss", ".a {\nfont:  {\nfamily:  serif;\n   size: 2px;}}\n$map: ( k1:  v1 ,\nk2 :   v2);\n"));
  }

  @Test
  public void rubyFunctionsOfSassScriptFunctionsAreFoundWithTheirDocumentation() throws Exception {
    // The # comment lines above the def become the function's documentation, one line each.
    write("lib/functions.rb", "module Sass::Script::Functions\n  # Doubles a number.\n  # Gives twice its value.\n  def double(number)\n" +
                              "    number * 2\n  end\nend\n");
    // Copied into a list so the single result can be taken by index.
    List<SassExtensionFunctionInfo> infos = new ArrayList<SassExtensionFunctionInfo>(SassExtension.findExtensionFunctionInfos("double", null, module()));
    assertEquals(1, infos.size());
    assertEquals("double(number)", infos.get(0).getName() + "(" + infos.get(0).getArgumentsString() + ")");
    assertEquals("Doubles a number.\nGives twice its value.", infos.get(0).getDocumentation());
    assertTrue(infos.get(0).getFilePath(), infos.get(0).getFilePath().endsWith("functions.rb"));
    // The documentation command at the caret inside dou|ble prints the same text with a trailing
    // newline.
    assertEquals("Doubles a number.\nGives twice its value.\n", at("documentation", "b.scss", ".b { width: dou|ble(2px); }\n"));

    // Documentation of the completion item: a call of the function made in the file's language, pointing back at the caret's element.
    write("a.scss", ".a { width: d; }\n");
    // The first child node of the parsed a.scss serves as the element the lookup started from.
    PsiElement caret = PsiManager.getInstance(myProject).findFile(LocalFileSystem.getInstance().findFileByPath(myProject.getBasePath() + "/a.scss"))
      .getNode().getChildren()[0].getPsi();
    DocumentationProviderEx provider = null;
    // The last documentationProvider registration found in plugin.xml is the one used.
    for (Host.Registration registration : HostFixture.registrations()) {
      if (registration.key().equals("com.intellij.lang.documentationProvider")) provider = (DocumentationProviderEx)HostFixture.create(registration, myProject);
    }
    // The provider turns the function info into a call in SCSS, written double() with no
    // arguments, and ORIGINAL_ELEMENT_KEY on it leads back to the caret element.
    PsiElement call = provider.getDocumentationElementForLookupItem(PsiManager.getInstance(myProject), infos.get(0), caret);
    assertTrue(call instanceof CssFunction && call.getContainingFile() instanceof SassScssStylesheetFile);
    assertEquals("double()", call.getText());
    assertEquals(caret, call.getUserData(DocumentationManager.ORIGINAL_ELEMENT_KEY).getElement());
  }

  @Test
  public void onlyDefsInsideSassScriptFunctionsAndOutsideClassesCount() throws Exception {
    // Only dash_name counts: in_class sits inside a class, in_sass is in Sass but outside
    // Script::Functions, in_other is in another module, and broken.rb never closes its def.
    write("ext.rb", "module Sass\n  module Script\n    module Functions\n      def dash_name(a, b = 1)\n      end\n" +
                    "      class Helper\n        def in_class(a)\n        end\n      end\n    end\n  end\n  def in_sass(a)\n  end\nend\n" +
                    "module Other\n  def in_other(a)\n  end\nend\n");
    write("broken.rb", "module Sass::Script::Functions\n  def broken(\n");
    // Looking up dash-name finds dash_name, and the default of b is dropped from the argument
    // string, so "a, b = 1" prints as "a, b".
    assertEquals("a, b", SassExtension.findExtensionFunctionInfos("dash-name", null, module()).iterator().next().getArgumentsString());
    for (String name : new String[]{"in_class", "in_sass", "in_other", "broken"}) {
      assertTrue(name, SassExtension.findExtensionFunctionInfos(name, null, module()).isEmpty());
    }
    // With a null module nothing is found.
    assertTrue(SassExtension.findExtensionFunctionInfos("dash_name", null, null).isEmpty());
    assertEquals(false, SassRubyIntegrationHelper.getInstance().isRubyModule(module()));
    // Writing a module file of type RUBY_MODULE under .idea turns isRubyModule from false to true.
    write(".idea/" + module().getName() + ".iml", "<module type=\"RUBY_MODULE\" version=\"4\"/>");
    assertEquals(true, SassRubyIntegrationHelper.getInstance().isRubyModule(module()));
  }

  @Test
  public void watcherConsumersGiveTheTaskOptionsForTheirFileType() throws Exception {
    // The SCSS template runs scss on the file, mapping it to its .css name, in the file's own
    // folder.
    assertEquals("ScssTaskConsumer: SCSS (Compiles .scss files into .css files)\n  files: *.scss in Project Files\n  program: scss\n" +
                 "  arguments: --no-cache --update $FileName$:$FileNameWithoutExtension$.css\n  working dir: $FileDir$\n" +
                 "  output: $FileNameWithoutExtension$.css\n", watchers("a.scss", ".a { b: c; }\n"));
  }

  @Test
  public void partialsGetNoTaskAndCompassOnlyFilesOfACompassProject() throws Exception {
    // A file whose name starts with an underscore gets no task at all.
    assertEquals("", watchers("_partial.sass", ".a\n  b: c\n"));
    // With config.rb in site, main.sass gets the plain Sass task and also the Compass task, whose
    // working dir is site and whose output carries the css_dir public/css.
    write("site/config.rb", "http_path = \"/\"\ncss_dir = \"public/css\"\n");
    String out = watchers("site/sass/main.sass", ".a\n  b: c\n");
    assertTrue(out, out.startsWith("SassTaskConsumer: SASS"));
    assertTrue(out, out.contains("CompassSassTaskConsumer: Compass SASS (Compiles files of a Compass project into .css files)\n" +
                                 "  files: *.sass in Project Files\n  program: compass\n  arguments: compile\n  working dir: " +
                                 new File(myProject.getBasePath(), "site").getPath() + "\n  output: public/css/$FileNameWithoutExtension$.css\n"));
    // Even inside a Compass project a partial gets no task.
    assertEquals("", watchers("site/sass/_partial.sass", ".a\n  b: c\n"));
  }

  /** The task options printed for the file, with the program named as it is when the PATH does not hold it. */
  private String watchers(String path, String text) throws Exception {
    // Cuts everything up to the last slash or backslash on the program line, so a found path such
    // as /usr/bin/scss prints as scss.
    return run("watchers", path, text).replaceAll("(?m)^  program: .*[/\\\\]", "  program: ");
  }

  private Module module() {
    // Takes the first module of the project; the tests treat it as the project's only module.
    return ModuleManager.getInstance(myProject).getModules()[0];
  }
}
