/*
 * Checks the plug-in's registrations and the services behind them: creating each plugin.xml
 * registration, the colour keys the highlighter gives tokens, the colour settings page, the node
 * kinds parsed from Sass and SCSS, brace pairing, and Sass embedded in HTML. Most checks run a
 * launcher command on a written file and search its printed lines.
 */
package org.jetbrains.plugins.sass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

import standin.Host;
import standin.HostFixture;

public class SassJobsTest extends SassLauncherTestCase {
  @Test
  public void everyRegistrationIsCreatedFromPluginXml() throws Exception {
    Set<String> points = new HashSet<String>();
    for (Host.Registration registration : HostFixture.registrations()) {
      // Creating every registration is itself the check, since an exception from any one fails the
      // test; the set then shows that the six listed extension points appear.
      HostFixture.create(registration, myProject);
      points.add(registration.key());
    }
    assertTrue(points.toString(), points.containsAll(Set.of("com.intellij.fileType", "com.intellij.lang.parserDefinition",
                                                            "com.intellij.lang.syntaxHighlighter", "com.intellij.colorSettingsPage",
                                                            "com.intellij.lang.braceMatcher", "com.intellij.embeddedTokenTypesProvider")));
  }

  @Test
  public void highlightingGivesEachTokenItsColourKeys() throws Exception {
    String out = run("highlight", "a.sass", "$x: 1px !default\n=m\n  color: red\n.a\n  +m\n  b: #{$x} !important\n" +
                                            "a:hover, p::before\n  &:focus\n    display: flex\n");
    // Each expected line gives offset, token type, text and colour keys, with the CSS key before
    // the Sass one where both exist. Offsets count in the source above, so the = that opens the
    // mixin is at 17, just after "$x: 1px !default" and its newline.
    for (String line : new String[]{"0 VARIABLE '$x' [SASS_VARIABLE]", "4 CSS_NUMBER '1px' [CSS.NUMBER, SASS_NUMBER]",
                                    "8 DEFAULT '!default' [CSS.IMPORTANT, SASS_DEFAULT]", "17 EQUALS '=' [CSS.KEYWORD, SASS_KEYWORD]",
                                    "22 PROPERTY_NAME 'color' [CSS.PROPERTY_NAME, SASS_PROPERTY_NAME]",
                                    "29 PROPERTY_VALUE 'red' [CSS.PROPERTY_VALUE, SASS_PROPERTY_VALUE]", "38 INCLUDE '+' [CSS.KEYWORD, SASS_KEYWORD]",
                                    "46 INTERPOLATION_PREFIX '#{' [SASS_INTERPOLATION]", "52 CSS_IMPORTANT '!important' [CSS.IMPORTANT, SASS_IMPORTANT]",
                                    "65 CSS_PSEUDO 'hover' [SASS_PSEUDO]", "75 CSS_PSEUDO 'before' [SASS_PSEUDO]", "86 CSS_PSEUDO 'focus' [SASS_PSEUDO]",
                                    "105 PROPERTY_VALUE 'flex' [CSS.PROPERTY_VALUE, SASS_PROPERTY_VALUE]"}) {
      // The appended newline stops a line from matching only the start of a longer one.
      assertTrue(out, out.contains(line + "\n"));
    }
  }

  @Test
  public void colorsPageHighlightsItsDemoTextWithItsAttributes() throws Exception {
    ColorSettingsPage page = null;
    for (Host.Registration registration : HostFixture.registrations()) {
      if (registration.key().equals("com.intellij.colorSettingsPage")) page = (ColorSettingsPage)HostFixture.create(registration, myProject);
    }
    assertEquals("Sass/SCSS", page.getDisplayName());
    Set<TextAttributesKey> used = new HashSet<TextAttributesKey>();
    Lexer lexer = page.getHighlighter().getHighlightingLexer();
    // Runs the page's own highlighting lexer over its demo text and gathers every colour key given
    // to any token.
    for (lexer.start(page.getDemoText()); lexer.getTokenType() != null; lexer.advance()) {
      for (TextAttributesKey key : page.getHighlighter().getTokenHighlights(lexer.getTokenType())) used.add(key);
    }
    Set<String> sassAttributes = new HashSet<String>();
    for (AttributesDescriptor descriptor : page.getAttributeDescriptors()) {
      // Because && binds tighter than ||, this picks Variable plus every descriptor starting with
      // ! except !important; each must be used by some demo token.
      if (descriptor.getDisplayName().equals("Variable") || descriptor.getDisplayName().startsWith("!") && !descriptor.getDisplayName().equals("!important")) {
        assertTrue(descriptor.getDisplayName(), used.contains(descriptor.getKey()));
        sassAttributes.add(descriptor.getDisplayName());
      }
    }
    // Exactly these four Sass attributes must exist on the page.
    assertEquals(Set.of("Variable", "!default", "!global", "!optional"), sassAttributes);
  }

  @Test
  public void sassFileParsesIntoRulesetsDeclarationsAndDirectives() throws Exception {
    // Each node with its offsets must appear somewhere in the tree; for example, =m($a) with its
    // nested font: block spans 14..41, and its parameter list spans 16..20.
    String out = run("tree", "a.sass", "$x: 1 !global\n=m($a)\n  font:\n    size: $a\n.a\n  +m(2px)\n  @extend %p\n  @if $x\n    b: c\n");
    for (String node : new String[]{"VARIABLE_DECLARATION(0,13)", "GLOBAL(6,13) '!global'", "MIXIN(14,41)", "PARAMETER_LIST(16,20)",
                                    "PROPERTY_RULESET(23,41)", "CSS_RULESET(42,85)", "INCLUDE(47,54)", "CSS_ARGUMENT_LIST(49,54)",
                                    "EXTEND(57,67)", "PLACEHOLDER_SELECTOR(65,67)", "IF_STATEMENT(70,85)", "CSS_DECLARATION(81,85)"}) {
      assertTrue(out, out.contains(node));
    }
  }

  @Test
  public void scssFileParsesIntoTheSameKindsOfNodes() throws Exception {
    String out = run("tree", "a.scss", "$x: 1;\n@mixin m($a) { font: { size: $a; } }\n.a { @include m(2px); b: c; }\n");
    // SCSS puts SCSS_FILE and SCSS_STYLESHEET at the root but the same inner node kinds as Sass.
    assertTrue(out, out.startsWith("SCSS_FILE(0,74)\n  SCSS_STYLESHEET(0,74)\n"));
    for (String node : new String[]{"VARIABLE_DECLARATION(0,5)", "MIXIN(7,43)", "PROPERTY_RULESET(22,41)", "CSS_RULESET(44,73)",
                                    "INCLUDE(49,64)", "CSS_DECLARATION(66,70)"}) {
      assertTrue(out, out.contains(node));
    }
  }

  @Test
  public void braceMatcherPairsBracesBracketsParenthesesAndInterpolation() throws Exception {
    // Each line pairs an opener's offset with its closer's, in order of the closing offset. The )
    // at 22 has no opener and is listed as unmatched, while the outer braces 2..24 still pair.
    assertEquals("INTERPOLATION_PREFIX 9 - INTERPOLATION_SUFFIX 13\n" +
                 "CSS_LBRACKET 14 - CSS_RBRACKET 16\n" +
                 "CSS_LPAREN 8 - CSS_RPAREN 17\n" +
                 "CSS_LBRACE 19 - CSS_RBRACE 20\n" +
                 "unmatched CSS_RPAREN 22\n" +
                 "CSS_LBRACE 2 - CSS_RBRACE 24\n",
                 run("braces", "a.scss", "a { b: f(#{$x}[1]) {} ) }"));
  }

  @Test
  public void sassBlockEmbeddedInAnotherFileParsesAsSass() throws Exception {
    // Offsets are in the whole HTML file, and the embedded stylesheet spans 25..35, from the
    // newline after the style tag up to the closing tag.
    String out = run("tree", "page.html", "<html><style lang=\"sass\">\na\n  b: c\n</style></html>");
    assertTrue(out, out.startsWith("SASS_STYLESHEET(25,35)\n"));
    assertTrue(out, out.contains("      CSS_SELECTOR_LIST(26,27)\n"));
    assertTrue(out, out.contains("        CSS_DECLARATION(30,34)\n"));
  }
}
