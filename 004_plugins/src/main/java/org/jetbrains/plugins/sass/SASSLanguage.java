/*
 * Holds the single SASSLanguage instance, registered under the id "SASS"; the constructor is
 * private.
 */
package org.jetbrains.plugins.sass;

import com.intellij.lang.Language;

/**
 * The indented Sass syntax.
 */
public class SASSLanguage extends Language {
  public static final SASSLanguage INSTANCE = new SASSLanguage();

  private SASSLanguage() {
    super("SASS");
  }
}
