package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurationException;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * One tab of a server's deployment settings. A higher weight places the tab further right; the
 * connection tab has 0.
 */
public interface DeploymentConfigurableTab extends Disposable {
  /**
   * The text shown on the tab.
   */
  String getTitle();

  int getWeight();

  JComponent createComponent();

  boolean isModified();

  /**
   * May refuse the current state by throwing ConfigurationException; applyTo has no such way out.
   */
  void apply() throws ConfigurationException;

  /**
   * Writes the tab's current state into the given server config.
   */
  void applyTo(WebServerConfig server);

  void reset();

  void disposeUIResources();

  /**
   * The listener is told when the tab's edits change how the server is shown, for example as the
   * default.
   */
  void addItemPresentationChangeListener(ItemPresentationChangeListener listener, Disposable parentDisposable);

  @Nullable
  JComponent getPreferredFocusedComponent();

  interface ItemPresentationChangeListener {
    /**
     * isBold: whether the server is now shown in bold (as the default), null if unknown.
     */
    void presentationChanged(@Nullable Boolean isBold);
  }
}
