/*
 * Registers .scss as a language file type of SCSSLanguage, with a localized description from
 * SASSBundle and the SassIcons.Sass icon.
 */
package org.jetbrains.plugins.scss;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.SassIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSBundle;

/**
 * .scss files.
 */
public class SCSSFileType extends LanguageFileType {
  /**
   * The private constructor makes this the only instance.
   */
  public static final SCSSFileType SCSS = new SCSSFileType();

  private SCSSFileType() {
    super(SCSSLanguage.INSTANCE);
  }

  @NotNull
  public String getName() {
    return "SCSS";
  }

  @NotNull
  public String getDescription() {
    return SASSBundle.message("scss.file.type.description");
  }

  @NotNull
  public String getDefaultExtension() {
    return "scss";
  }

  public Icon getIcon() {
    return SassIcons.Sass;
  }
}
