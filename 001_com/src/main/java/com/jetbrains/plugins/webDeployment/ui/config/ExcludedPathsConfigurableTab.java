/*
 * Serves as the excluded-paths tab of the deployment settings, handing nearly every call to an
 * ExcludedPathsConfigurableForm created once in the constructor. The tab itself supplies only a
 * fixed title and weight. Modification checks, apply, reset, per-server apply and presentation
 * listeners all go straight to the form. Both dispose methods do nothing here.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import javax.swing.JComponent;

public class ExcludedPathsConfigurableTab implements DeploymentConfigurableTab {
  private final ExcludedPathsConfigurableForm myForm;

  /**
   * Package-visible so the provider can build a stub tab with the same title and weight when there
   * is no real project.
   */
  static final String TITLE = WDBundle.message("excluded.paths.title");
  static final int WEIGHT = 2;

  public ExcludedPathsConfigurableTab(Project project, DeploymentConfigurableTabProvider.ServerStateProvider serverStateProvider, SharedDataHolder sharedData) {
    // The form is given the same shared data holder that the provider fills in reset and reads in
    // apply, together with this tab.
    myForm = new ExcludedPathsConfigurableForm(project, serverStateProvider, sharedData, this);
  }

  public String getTitle() {
    return TITLE;
  }

  public int getWeight() {
    return WEIGHT;
  }

  public void applyTo(WebServerConfig server) {
    myForm.applyTo(server);
  }

  public void addItemPresentationChangeListener(final ItemPresentationChangeListener listener, Disposable parentDisposable) {
    myForm.addItemPresentationChangeListener(listener, parentDisposable);
  }

  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  public void disposeUIResources() {
  }

  public void dispose() {
  }

  public JComponent createComponent() {
    return myForm.getContentPane();
  }

  public boolean isModified() {
    return myForm.isModified();
  }

  public void apply() throws ConfigurationException {
    // Any ConfigurationException raised by the form reaches the caller unchanged.
    myForm.apply();
  }

  public void reset() {
    myForm.reset();
  }
}
