/*
 * Defines the single file type for .sass files, bound to SASSLanguage, with its description taken
 * from SASSBundle and its icon from SassIcons.
 */
package org.jetbrains.plugins.sass;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.SassIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * .sass files.
 */
public class SASSFileType extends LanguageFileType {
  public static final SASSFileType SASS = new SASSFileType();

  /**
   * Private, so SASS stays the only instance.
   */
  private SASSFileType() {
    super(SASSLanguage.INSTANCE);
  }

  @NotNull
  public String getName() {
    return "SASS";
  }

  @NotNull
  public String getDescription() {
    return SASSBundle.message("sass.file.type.description");
  }

  @NotNull
  public String getDefaultExtension() {
    return "sass";
  }

  public Icon getIcon() {
    return SassIcons.Sass;
  }
}
