/*
 * Runs the launcher's tree command on small Sass and SCSS sources and checks the printed PSI tree.
 * Each node line shows its type and its start and end offsets in the file, and leaves also show
 * their text. Some tests compare the whole tree; others only look for given nodes with their
 * offsets, or for the absence of PsiErrorElement. Offsets count every character of the text as
 * written, newlines and indent included, so a changed source string moves every expected number
 * after it.
 */
package org.jetbrains.plugins.sass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The grammar rules the Sass parser rests on, on whole trees as the launcher prints them.
 */
public class SassGrammarTest extends SassLauncherTestCase {
  @Test
  public void indentationClosesBlocks() throws Exception {
    // Indentation alone ends blocks: ruleset b closes at 14 after "c: d", e: f at 17 belongs to a
    // again, and g: h at 22 has no indent, so it sits at top level after a's ruleset, which ends
    // at 21. A declaration block starts at its first indent (2), not at the name.
    assertEquals("""
                 SASS_FILE(0,27)
                   SASS_STYLESHEET(0,27)
                     CSS_RULESET_LIST(0,27)
                       CSS_RULESET(0,21)
                         CSS_SELECTOR_LIST(0,1)
                           CSS_SELECTOR(0,1)
                             CSS_SIMPLE_SELECTOR(0,1)
                               CSS_IDENT(0,1) 'a'
                         DECLARATION_BLOCK(2,21)
                           CSS_RULESET(4,14)
                             CSS_SELECTOR_LIST(4,5)
                               CSS_SELECTOR(4,5)
                                 CSS_SIMPLE_SELECTOR(4,5)
                                   CSS_IDENT(4,5) 'b'
                             DECLARATION_BLOCK(6,14)
                               CSS_DECLARATION(10,14)
                                 CSS_IDENT(10,11) 'c'
                                 CSS_COLON(11,12) ':'
                                 CSS_TERM_LIST(13,14)
                                   CSS_TERM(13,14)
                                     CSS_IDENT(13,14) 'd'
                           CSS_DECLARATION(17,21)
                             CSS_IDENT(17,18) 'e'
                             CSS_COLON(18,19) ':'
                             CSS_TERM_LIST(20,21)
                               CSS_TERM(20,21)
                                 CSS_IDENT(20,21) 'f'
                       CSS_DECLARATION(22,26)
                         CSS_IDENT(22,23) 'g'
                         CSS_COLON(23,24) ':'
                         CSS_TERM_LIST(25,26)
                           CSS_TERM(25,26)
                             CSS_IDENT(25,26) 'h'
                 """, run("tree", "a.sass", "a\n  b\n    c: d\n  e: f\ng: h\n"));
  }

  @Test
  public void colonFollowedBySpaceMakesADeclarationOtherwiseASelector() throws Exception {
    // b:hover with no space after the colon is a selector carrying a CSS_PSEUDO, so b at 4 opens a
    // ruleset. b: hover at 23, with the space, is a declaration whose value is hover.
    assertEquals("""
                 SASS_FILE(0,32)
                   SASS_STYLESHEET(0,32)
                     CSS_RULESET_LIST(0,32)
                       CSS_RULESET(0,31)
                         CSS_SELECTOR_LIST(0,1)
                           CSS_SELECTOR(0,1)
                             CSS_SIMPLE_SELECTOR(0,1)
                               CSS_IDENT(0,1) 'a'
                         DECLARATION_BLOCK(2,31)
                           CSS_RULESET(4,20)
                             CSS_SELECTOR_LIST(4,11)
                               CSS_SELECTOR(4,11)
                                 CSS_SIMPLE_SELECTOR(4,11)
                                   CSS_IDENT(4,5) 'b'
                                   CSS_PSEUDO(5,11)
                                     CSS_COLON(5,6) ':'
                                     CSS_IDENT(6,11) 'hover'
                             DECLARATION_BLOCK(12,20)
                               CSS_DECLARATION(16,20)
                                 CSS_IDENT(16,17) 'c'
                                 CSS_COLON(17,18) ':'
                                 CSS_TERM_LIST(19,20)
                                   CSS_TERM(19,20)
                                     CSS_IDENT(19,20) 'd'
                           CSS_DECLARATION(23,31)
                             CSS_IDENT(23,24) 'b'
                             CSS_COLON(24,25) ':'
                             CSS_TERM_LIST(26,31)
                               CSS_TERM(26,31)
                                 CSS_IDENT(26,31) 'hover'
                 """, run("tree", "a.sass", "a\n  b:hover\n    c: d\n  b: hover\n"));
  }

  @Test
  public void scssStatementEndingBeforeABraceIsADeclaration() throws Exception {
    // In SCSS, text that ends at a brace is a selector and text that ends at a semicolon is a
    // declaration. So b:hover holds the pseudo at 7..13, while c:d (16..19) and e:f (25..28) are
    // declarations even with no space after the colon.
    String tree = run("tree", "a.scss", "a {\n  b:hover { c:d; }\n  e:f;\n}\n");
    assertTrue(tree, tree.contains("CSS_PSEUDO(7,13)"));
    assertTrue(tree, tree.contains("CSS_DECLARATION(16,19)"));
    assertTrue(tree, tree.contains("CSS_DECLARATION(25,28)"));
  }

  @Test
  public void nestedSelectorMayStartWithACombinator() throws Exception {
    // A nested selector may begin with >, + or ~; + .sep at 24 becomes a CSS_SELECTOR whose first
    // child is the CSS_PLUS token. The formatter keeps each combinator at the start of its nested
    // selector.
    String tree = run("tree", "a.sass", ".list\n  > li\n    a: b\n  + .sep\n    a: b\n  ~ p\n    a: b\n");
    assertTrue(tree, !tree.contains("PsiErrorElement") && tree.contains("CSS_SELECTOR(24,30)\n                CSS_PLUS(24,25) '+'"));
    assertEquals(".list {\n  > li {\n    a: b\n  }\n  + .sep {\n    a: b\n  }\n  ~ p {\n    a: b\n  }\n}\n",
                 run("format", "a.scss", ".list { > li { a: b } + .sep { a: b } ~ p { a: b } }\n"));
  }

  @Test
  public void unterminatedStringEndsAtItsLineEnd() throws Exception {
    // An unclosed quote ends with its line: the string "open spans 14..19, without the newline,
    // and +m(#fff) on the next line still parses as an include at 22..30.
    String tree = run("tree", "a.sass", ".x\n  content: \"open\n  +m(#fff)\n");
    assertTrue(tree, tree.contains("CSS_STRING(14,19) '\"open'") && tree.contains("INCLUDE(22,30)"));
  }

  @Test
  public void urlArgumentKeepsItsVariablesAndInterpolations() throws Exception {
    // Inside url(...) a variable stays a VARIABLE (12..14 and 27..29) and only the literal rest
    // becomes CSS_URL. So url(#{$i}.png) gives .png at 30..34, and url(a.png) gives a.png at
    // 45..50.
    String tree = run("tree", "a.sass", ".x\n  a: url($i)\n  b: url(#{$i}.png)\n  c: url(a.png)\n");
    assertTrue(tree, !tree.contains("PsiErrorElement") && tree.contains("VARIABLE(12,14) '$i'") && tree.contains("VARIABLE(27,29) '$i'") &&
                     tree.contains("CSS_URL(30,34) '.png'") && tree.contains("CSS_URL(45,50) 'a.png'"));
  }

  @Test
  public void interpolationJoinsSelectorsAndPropertyNames() throws Exception {
    // The interpolation #{$b} joins the preceding a- into one simple selector, 0..8, and #{$p}
    // followed by -size forms one property name. Each variable appears as a VARIABLE node around a
    // VARIABLE token.
    assertEquals("""
                 SASS_FILE(0,27)
                   SASS_STYLESHEET(0,27)
                     CSS_RULESET_LIST(0,27)
                       CSS_RULESET(0,26)
                         CSS_SELECTOR_LIST(0,8)
                           CSS_SELECTOR(0,8)
                             CSS_SIMPLE_SELECTOR(0,8)
                               CSS_CLASS(0,3)
                                 CSS_PERIOD(0,1) '.'
                                 CSS_IDENT(1,3) 'a-'
                               INTERPOLATION(3,8)
                                 INTERPOLATION_PREFIX(3,5) '#{'
                                 CSS_TERM_LIST(5,7)
                                   CSS_TERM(5,7)
                                     VARIABLE(5,7)
                                       VARIABLE(5,7) '$b'
                                 INTERPOLATION_SUFFIX(7,8) '}'
                         DECLARATION_BLOCK(9,26)
                           CSS_DECLARATION(11,26)
                             INTERPOLATION(11,16)
                               INTERPOLATION_PREFIX(11,13) '#{'
                               CSS_TERM_LIST(13,15)
                                 CSS_TERM(13,15)
                                   VARIABLE(13,15)
                                     VARIABLE(13,15) '$p'
                               INTERPOLATION_SUFFIX(15,16) '}'
                             CSS_IDENT(16,21) '-size'
                             CSS_COLON(21,22) ':'
                             CSS_TERM_LIST(23,26)
                               CSS_TERM(23,26)
                                 CSS_NUMBER(23,26) '1px'
                 """, run("tree", "a.sass", ".a-#{$b}\n  #{$p}-size: 1px\n"));
  }

  @Test
  public void operatorsNestByPriority() throws Exception {
    // * binds tighter than +, + tighter than ==, and == tighter than and, so the value groups as
    // ((1 + (2 * 3)) == 7) and $y.
    assertEquals("""
                 SASS_FILE(0,26)
                   SASS_STYLESHEET(0,26)
                     CSS_RULESET_LIST(0,26)
                       VARIABLE_DECLARATION(0,25)
                         VARIABLE(0,2)
                           VARIABLE(0,2) '$x'
                         CSS_COLON(2,3) ':'
                         CSS_TERM_LIST(4,25)
                           CSS_TERM(4,25)
                             EXPRESSION(4,25)
                               EXPRESSION(4,18)
                                 EXPRESSION(4,13)
                                   CSS_NUMBER(4,5) '1'
                                   CSS_PLUS(6,7) '+'
                                   EXPRESSION(8,13)
                                     CSS_NUMBER(8,9) '2'
                                     CSS_ASTERISK(10,11) '*'
                                     CSS_NUMBER(12,13) '3'
                                 EQQ(14,16) '=='
                                 CSS_NUMBER(17,18) '7'
                               AND(19,22) 'and'
                               VARIABLE(23,25)
                                 VARIABLE(23,25) '$y'
                 """, run("tree", "a.sass", "$x: 1 + 2 * 3 == 7 and $y\n"));
  }

  @Test
  public void brokenInputGetsErrorElements() throws Exception {
    // The unclosed #{ gets an empty error at 11, the end of its line, and parsing resumes at
    // @each. Since no variable follows @each, "in a" is wrapped in a "variable expected" error,
    // and empty "in expected" and "list expected" errors follow at 23, the end of the file.
    assertEquals("""
                 SASS_FILE(0,23)
                   SASS_STYLESHEET(0,23)
                     CSS_RULESET_LIST(0,23)
                       CSS_RULESET(0,11)
                         CSS_SELECTOR_LIST(0,1)
                           CSS_SELECTOR(0,1)
                             CSS_SIMPLE_SELECTOR(0,1)
                               CSS_IDENT(0,1) 'a'
                         DECLARATION_BLOCK(2,11)
                           CSS_DECLARATION(4,11)
                             CSS_IDENT(4,5) 'b'
                             CSS_COLON(5,6) ':'
                             CSS_TERM_LIST(7,11)
                               CSS_TERM(7,11)
                                 INTERPOLATION(7,11)
                                   INTERPOLATION_PREFIX(7,9) '#{'
                                   CSS_TERM_LIST(9,11)
                                     CSS_TERM(9,11)
                                       VARIABLE(9,11)
                                         VARIABLE(9,11) '$x'
                                 PsiErrorElement:unclosed interpolation(11,11) ''
                       EACH_STATEMENT(12,22)
                         EACH(12,17) '@each'
                         PsiErrorElement:variable expected(18,22)
                           CSS_IDENT(18,20) 'in'
                           CSS_IDENT(21,22) 'a'
                         PsiErrorElement:in expected(23,23) ''
                         PsiErrorElement:list expected(23,23) ''
                 """, run("tree", "a.sass", "a\n  b: #{$x\n@each in a\n"));
  }


}
