/*
 * Settings page that edits the project's publish options through a PublishOptionsConfigForm bound
 * to PublishConfig. createComponent, reset, isModified and apply each fetch the config anew
 * through PublishConfig.getInstance. apply also announces the change on the project message bus,
 * so subscribers to the deployment-config topic can react.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PublishOptionsConfigurable implements SearchableConfigurable {
  private JPanel myContentPane;
  private PublishOptionsConfigForm myForm;
  private final Project myProject;

  public PublishOptionsConfigurable(final Project project) {
    myProject = project;
    // The UI is built here in the constructor, so myForm exists before setShowMessage and before
    // any call the settings framework makes; the message is shown only for a real project, not the
    // default one.
    $$$setupUI$$$();

    myForm.setShowMessage(!project.isDefault());
  }

  public JComponent createComponent() {
    return myContentPane;
  }

  public boolean isModified() {
    return myForm.isModified(PublishConfig.getInstance(myProject));
  }

  /**
   * The form's values are written into the config before optionsChanged is published, so
   * subscribers read the new settings.
   */
  public void apply() throws ConfigurationException {
    myForm.applyTo(PublishConfig.getInstance(myProject));
    myProject.getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG)
      .optionsChanged();
  }

  public void reset() {
    myForm.resetFrom(PublishConfig.getInstance(myProject));
  }

  public void disposeUIResources() {
  }

  @Nls
  public String getDisplayName() {
    return WDBundle.message("publish.options.configurable.name");
  }

  @NotNull
  public String getHelpTopic() {
    return "reference.settings.deploy.options";
  }

  /**
   * The id reuses the help topic string.
   */
  @NotNull
  public String getId() {
    return getHelpTopic();
  }

  /**
   * Returning null means selecting a search hit needs no extra navigation inside this page.
   */
  public Runnable enableSearch(final String option) {
    return null;
  }

  /**
   * A single-cell grid whose only child, the form, can grow and shrink in both directions.
   */
  private void $$$setupUI$$$() {
    myContentPane = new JPanel();
    myContentPane.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myForm = new PublishOptionsConfigForm();
    myContentPane.add(myForm.$$$getRootComponent$$$(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}
