/*
 * Serves as the mappings tab of the deployment settings, handing every call to a
 * MappingsConfigurableForm created in the constructor. The tab itself supplies only a fixed title
 * and weight. Both dispose methods do nothing here.
 */
package com.jetbrains.plugins.webDeployment.ui.config.mappings;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTab;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurableTabProvider;
import com.jetbrains.plugins.webDeployment.ui.config.SharedDataHolder;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class MappingsConfigurableTab implements DeploymentConfigurableTab {
  private final MappingsConfigurableForm myForm;

  /**
   * Package-visible so MappingsConfigurableTabProvider can build a stub tab with the same title
   * and weight.
   */
  static final String TITLE = WDBundle.message("deployment.configurable.tab.mappings");
  static final int WEIGHT = 1;
  public static final int INDEX = 1;


  public MappingsConfigurableTab(Project project,
                                 DeploymentConfigurableTabProvider.ServerStateProvider serverStateProvider,
                                 SharedDataHolder sharedData) {
    // The form shares the holder whose mappings and default server the provider loads in reset and
    // writes in apply.
    myForm = new MappingsConfigurableForm(project, serverStateProvider, sharedData, this);
  }

  @Override
  public String getTitle() {
    return TITLE;
  }

  @Override
  public int getWeight() {
    return WEIGHT;
  }

  @Override
  public JComponent createComponent() {
    return myForm.getContentPane();
  }

  @Override
  public boolean isModified() {
    return myForm.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    myForm.apply();
  }

  @Override
  public void applyTo(WebServerConfig server) {
    myForm.applyTo(server);
  }

  @Override
  public void reset() {
    myForm.reset();
  }

  @Override
  public void disposeUIResources() {
  }

  @Override
  public void dispose() {
  }

  @Override
  public void addItemPresentationChangeListener(final ItemPresentationChangeListener listener, Disposable parentDisposable) {
    myForm.addItemPresentationChangeListener(listener, parentDisposable);
  }

  @Nullable
  @Override
  public JComponent getPreferredFocusedComponent() {
    // Declared nullable: the form may report no component to focus.
    return myForm.getPreferredFocusedComponent();
  }
}
