/*
 * Looks up plug-in texts by key in the messages.SASSBundle resource bundle, which is loaded once
 * when the class initialises, and fills {0}-style placeholders from params with MessageFormat.
 */
package org.jetbrains.plugins.sass;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Texts of the Sass/SCSS plug-in, from messages/SASSBundle.properties.
 */
public class SASSBundle {
  private static final String BUNDLE = "messages.SASSBundle";
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle(BUNDLE);

  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    return MessageFormat.format(ourBundle.getString(key), params);
  }
}
