/*
 * Supplies the SASS page of the editor color settings: its title, icon, the options a user can
 * recolor, and a sample stylesheet that the settings preview paints with SASSSyntaxHighlighter.
 * The platform reads the page through the getters, and none of them keeps per-instance state,
 * since every value comes from a static field, a bundle lookup, or a newly built highlighter. The
 * keys listed as options are SassScssHighlightingColors keys, the same keys the highlighter
 * assigns to tokens. Recoloring an option in the settings therefore changes the matching tokens
 * both in the preview and in SASS files.
 */
package org.jetbrains.plugins.sass.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.psi.css.CssBundle;

import icons.SassIcons;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.SASSBundle;

public class SASSColorsPage implements ColorSettingsPage {
  private static final String DEMO_TEXT =
          "/* Some loud comment here */\n" +
                  "// And silent one\n" +
                  "\n" +
                  "$padding: 1% !default\n" +
                  "@import variables\n" +
                  "\n" +
                  "=large-text\n" +
                  "  :font\n" +
                  "    :family Arial\n" +
                  "    :size 20px\n" +
                  "    :weight bold\n" +
                  "  :color #ff0000\n" +
                  "\n" +
                  "#main a:visited span[lang=\"en\"]\n" +
                  "  @extend .shadow !optional\n" +
                  "  +large-text\n" +
                  "  p.info\n" +
                  "    color: #00ddcc\n" +
                  "  :width 97% !important\n" +
                  "\n" +
                  "@mixin with-shadow($color: black)\n" +
                  "  box-shadow: $color, 1px, 2px, 3px\n" +
                  "\n" +
                  ".shadowBlock\n" +
                  "  @include with-shadow(blue)\n" +
                  "\n" +
                  "$grid-width: 40px\n" +
                  "$gutter-width: 10px\n" +
                  "\n" +
                  "@function grid-width($n)\n" +
                  "$grid-width: 10px !global\n" +
                  "  @return $n * $grid-width + ($n - 1) * $gutter-width\n" +
                  "\n" +
                  "@for $i from 1 through 3\n" +
                  "  .item-#{$i} \n" +
                  "    width: 2em * $i\n" +
                  "\n" +
                  "@font-face\n" +
                  "  font-family: DroidSans\n" +
                  "  src: url(DroidSans.ttf)\n" +
                  "  unicode-range: U+000-5FF, U+1e00-1fff, U+2000-2300";

  /**
   * Each entry pairs a label with the key it edits. The first group takes SASS-specific labels
   * from SASSBundle, and the rest reuse CSS labels from CssBundle while still pointing at
   * SassScssHighlightingColors keys. The page lists the entries in array order.
   */
  private static final AttributesDescriptor[] ATTRS = {
          new AttributesDescriptor(SASSBundle.message("color.settings.sass.variable"), SassScssHighlightingColors.VARIABLE),
          new AttributesDescriptor(SASSBundle.message("color.settings.sass.mixin"), SassScssHighlightingColors.MIXIN),
          new AttributesDescriptor(SASSBundle.message("color.settings.sass.interpolation"), SassScssHighlightingColors.INTERPOLATION),
          new AttributesDescriptor(SASSBundle.message("color.settings.sass.extend"), SassScssHighlightingColors.EXTEND),
          new AttributesDescriptor(SASSBundle.message("color.settings.sass.default"), SassScssHighlightingColors.DEFAULT),
          new AttributesDescriptor(SASSBundle.message("color.settings.sass.global"), SassScssHighlightingColors.GLOBAL),
          new AttributesDescriptor(SASSBundle.message("color.settings.sass.optional"), SassScssHighlightingColors.OPTIONAL),

          new AttributesDescriptor(CssBundle.message("css.bad.character"), SassScssHighlightingColors.BAD_CHARACTER),
          new AttributesDescriptor(CssBundle.message("css.braces"), SassScssHighlightingColors.BRACES),
          new AttributesDescriptor(CssBundle.message("css.brackets"), SassScssHighlightingColors.BRACKETS),
          new AttributesDescriptor(CssBundle.message("css.colon"), SassScssHighlightingColors.COLON),
          new AttributesDescriptor(CssBundle.message("css.color"), SassScssHighlightingColors.COLOR),
          new AttributesDescriptor(CssBundle.message("css.comma"), SassScssHighlightingColors.COMMA),
          new AttributesDescriptor(CssBundle.message("css.comment"), SassScssHighlightingColors.COMMENT),
          new AttributesDescriptor(CssBundle.message("css.dot"), SassScssHighlightingColors.DOT),
          new AttributesDescriptor(CssBundle.message("css.function"), SassScssHighlightingColors.FUNCTION),
          new AttributesDescriptor(CssBundle.message("css.identifier"), SassScssHighlightingColors.IDENTIFIER),
          new AttributesDescriptor(CssBundle.message("css.id.selector"), SassScssHighlightingColors.ID_SELECTOR),
          new AttributesDescriptor(CssBundle.message("css.important"), SassScssHighlightingColors.IMPORTANT),
          new AttributesDescriptor(CssBundle.message("css.keyword"), SassScssHighlightingColors.KEYWORD),
          new AttributesDescriptor(CssBundle.message("css.number"), SassScssHighlightingColors.NUMBER),
          new AttributesDescriptor(CssBundle.message("css.operation.sign"), SassScssHighlightingColors.OPERATORS),
          new AttributesDescriptor(CssBundle.message("css.parenthesis"), SassScssHighlightingColors.PARENTHESES),
          new AttributesDescriptor(CssBundle.message("css.property.name"), SassScssHighlightingColors.PROPERTY_NAME),
          new AttributesDescriptor(CssBundle.message("css.property.value"), SassScssHighlightingColors.PROPERTY_VALUE),
          new AttributesDescriptor(CssBundle.message("css.pseudo.selector"), SassScssHighlightingColors.PSEUDO),
          new AttributesDescriptor(CssBundle.message("css.semicolon"), SassScssHighlightingColors.SEMICOLON),
          new AttributesDescriptor(CssBundle.message("css.string"), SassScssHighlightingColors.STRING),
          new AttributesDescriptor(CssBundle.message("css.tag.name"), SassScssHighlightingColors.TAG_NAME),
          new AttributesDescriptor(CssBundle.message("css.unicode.range"), SassScssHighlightingColors.UNICODE_RANGE),
          new AttributesDescriptor(CssBundle.message("css.url"), SassScssHighlightingColors.URL)
  };

  /**
   * This map is created empty and nothing ever adds to it. Demo text tags therefore map to no
   * keys, and the preview's colors come only from the lexer-based highlighter.
   */
  private static final Map<String, TextAttributesKey> ADDITIONAL_HIGHLIGHT_DESCRIPTORS = new HashMap<String, TextAttributesKey>();
  /**
   * A zero-length array means the page offers no plain color options, only the text attribute
   * options in ATTRS.
   */
  private static final ColorDescriptor[] COLORS = new ColorDescriptor[0];

  /**
   * Returns the shared empty map rather than null, so callers get an empty lookup.
   */
  @Nullable
  public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    return ADDITIONAL_HIGHLIGHT_DESCRIPTORS;
  }

  /**
   * The title is read from SASSBundle on each call, so it follows the bundle's current locale
   * text.
   */
  @NotNull
  public String getDisplayName() {
    return SASSBundle.message("color.settings.sass.name");
  }

  @NotNull
  public Icon getIcon() {
    return SassIcons.Sass;
  }

  /**
   * Returns the shared static array itself, so callers must treat it as read-only; a write would
   * change the page for every instance.
   */
  @NotNull
  public AttributesDescriptor[] getAttributeDescriptors() {
    return ATTRS;
  }

  @NotNull
  public ColorDescriptor[] getColorDescriptors() {
    return COLORS;
  }

  /**
   * Builds a fresh highlighter on each call. Its token-to-key maps are static, so every instance
   * colors tokens the same way.
   */
  @NotNull
  public SyntaxHighlighter getHighlighter() {
    return new SASSSyntaxHighlighter();
  }

  @NotNull
  public String getDemoText() {
    return DEMO_TEXT;
  }
}
