package org.jetbrains.plugins.scss;

import com.intellij.lang.Language;

/**
 * The brace syntax of Sass (SCSS).
 */
public class SCSSLanguage extends Language {
  public static final SCSSLanguage INSTANCE = new SCSSLanguage();

  private SCSSLanguage() {
    // "SCSS" is the language ID and must be unique among registered languages.
    super("SCSS");
  }
}
