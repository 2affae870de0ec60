/*
 * Placeholder tab that shows only a centred text label under a given title and weight. It holds no
 * settings, so it never reports changes, and its apply, reset and applyTo do nothing.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurationException;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
public class DeploymentConfigurableTabStub implements DeploymentConfigurableTab {
  private final String myTitle;
  private final int myWeight;
  private final String myLabel;
  /**
   * Set by createComponent; each call builds a new panel and replaces the previous one.
   */
  private JPanel myContentPane;

  public DeploymentConfigurableTabStub(String title, int weight, String label) {
    myTitle = title;
    myWeight = weight;
    myLabel = label;
  }

  public String getTitle() {
    return myTitle;
  }

  public int getWeight() {
    return myWeight;
  }

  public void applyTo(final WebServerConfig server) {
  }

  public void addItemPresentationChangeListener(DeploymentConfigurableTab.ItemPresentationChangeListener listener,
                                                Disposable parentDisposable) {
  }

  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  public JComponent createComponent() {
    myContentPane = new JPanel(new BorderLayout());
    // The text is the third constructor argument, centred horizontally in the panel's centre
    // region.
    JLabel label = new JLabel(myLabel);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    myContentPane.add(label, BorderLayout.CENTER);
    return myContentPane;
  }

  public boolean isModified() {
    // Always false, so this tab never marks the settings as changed.
    return false;
  }

  public void dispose() {
  }

  public void apply() throws ConfigurationException {
  }

  public void reset() {
  }

  public void disposeUIResources() {
  }
}
