package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

/**
 * What the Sass support knows of Ruby: whether a module is a Ruby module, and whether a completion item stands for a
 * Sass function defined in Ruby.
 */
public class SassRubyIntegrationHelper {
  private static final String RUBY_MODULE_TYPE = "RUBY_MODULE";
  /**
   * One shared instance; the class holds no state.
   */
  private static final SassRubyIntegrationHelper ourInstance = new SassRubyIntegrationHelper();

  @NotNull
  public static SassRubyIntegrationHelper getInstance() {
    return ourInstance;
  }

  /** A module of the Ruby type, as its module file says. */
  public boolean isRubyModule(@NotNull Module module) {
    // Comparing from the constant gives false when the module has no "type" option.
    return RUBY_MODULE_TYPE.equals(module.getOptionValue("type"));
  }

  public boolean isSassExtensionLookupObject(Object object) {
    // False for null.
    return object instanceof SassExtensionFunctionInfo;
  }
}
