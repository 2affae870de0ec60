/*
 * Builds the tabbed settings editor for one web server configuration and keeps its tabs in step.
 * createComponent always adds the connection tab first, then calls the setUpComponent hook, where
 * subclasses can add more tabs through addTab. Modification checks, applying and resetting loop
 * over every tab in insertion order. The ServerStateProvider methods and the icon delegate to the
 * connection tab's WebServerConfigForm, found at list index 0. Tabs are registered as disposable
 * children of the form, so disposing the form disposes them too.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.options.newEditor.OptionsEditor;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Iconable;
import com.intellij.ui.TabbedPaneWrapper;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.WebServerConfigForm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeploymentConfigurableForm implements UnnamedConfigurable, Iconable, Disposable,
                                            DeploymentConfigurableTabProvider.ServerStateProvider {

  /**
   * Created with this form as parent disposable; pane indices match positions in myTabs because
   * addTab appends to both together.
   */
  private TabbedPaneWrapper myTabbedPaneWrapper;
  private final List<DeploymentConfigurableTab> myTabs = new ArrayList<>();
  private final WebServerConfig myServer;

  public DeploymentConfigurableForm(WebServerConfig server) {
    myServer = server;
    myTabbedPaneWrapper = new TabbedPaneWrapper(this);
  }

  public void addTab(DeploymentConfigurableTab tab) {
    myTabs.add(tab);
    // Registering under this form means Disposer.dispose(this) in disposeUIResources also disposes
    // the tab.
    Disposer.register(this, tab);
    // The tab's component is created once per addTab call and framed by a 5-pixel empty border.
    myTabbedPaneWrapper.addTab(tab.getTitle(), new TabWrapper(tab.createComponent()));
  }

  @Override
  public Icon getIcon(@Iconable.IconFlags int flags) {
    WebServerConfigForm serverForm = getServerForm();
    // Before createComponent no tab exists, so the icon falls back to the one of the server's file
    // transfer config.
    return serverForm == null ? myServer.getFileTransferConfig().getIcon() : serverForm.getIcon(flags);
  }


  public JComponent createComponent() {
    // Must stay the first tab: getServerForm casts myTabs.get(0) to ServerTab.
    addTab(new ServerTab(myServer));


    setUpComponent();
    return myTabbedPaneWrapper.getComponent();
  }

  /**
   * Hook called after the connection tab is added and before the pane component is returned; empty
   * here.
   */
  protected void setUpComponent() {
  }

  /**
   * Like the other ServerStateProvider methods below, this needs createComponent to have run,
   * since getServerForm returns null while no tab exists.
   */
  @Override
  public WebServerConfig compute() {
    return getServerForm().getCurrentState();
  }

  @Override
  public void updatePassword(WebServerConfig server) {
    getServerForm().updatePassword(server);
  }

  @Override
  public String getServerId() {
    return myServer.getId();
  }

  @Override
  public String getServerName() {
    return myServer.getName();
  }

  @Override
  public void addListener(final ChangeListener l, Disposable parentDisposable) {
    getServerForm().addListener(new WebServerConfigForm.Listener() {
      @Override
      public void changed(WebServerConfig effective) {
        // The event source is the effective config reported by the form, so listeners can read the
        // edited state from it.
        l.stateChanged(new ChangeEvent(effective));
      }
    }, parentDisposable);
  }

  public void fireChanged() {
    getServerForm().fireChanged();
  }


  public boolean isModified() {
    for (DeploymentConfigurableTab tab : myTabs) {
      // Stops at the first modified tab; an empty tab list yields false.
      if (tab.isModified()) return true;
    }
    return false;
  }

  public void apply() throws ConfigurationException {
    // Writes into the config given at construction, through applyTo rather than each tab's own
    // apply.
    applyTo(myServer);
  }


  public void applyTo(WebServerConfig server) throws ConfigurationException {
    for (DeploymentConfigurableTab tab : myTabs) {
      // Tabs are applied in insertion order; a ConfigurationException from one tab leaves later
      // tabs unapplied.
      tab.applyTo(server);
    }
  }

  public void reset() {
    for (DeploymentConfigurableTab tab : myTabs) {
      tab.reset();
    }
  }

  @Override
  public void dispose() {
  }

  public void disposeUIResources() {
    // Disposes the pane wrapper and the registered tabs first; each tab then releases its UI
    // through disposeUIResources.
    Disposer.dispose(this);
    for (DeploymentConfigurableTab tab : myTabs) {
      tab.disposeUIResources();
    }
  }

  public void addItemPresentationChangeListener(DeploymentConfigurableTab.ItemPresentationChangeListener listener,
                                                Disposable parentDisposable) {
    for (DeploymentConfigurableTab tab : myTabs) {
      tab.addItemPresentationChangeListener(listener, parentDisposable);
    }
  }

  // The connection tab is always added first, see createComponent()
  @Nullable
  private WebServerConfigForm getServerForm() {
    if (myTabs.isEmpty()) return null;
    // A tab added through addTab before createComponent would sit at index 0 and make this cast
    // throw ClassCastException.
    return ((ServerTab)myTabs.get(0)).getForm();
  }


  private static class TabWrapper extends JPanel {

    public TabWrapper(@NotNull JComponent component) {
      super(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      add(component, BorderLayout.CENTER);
    }
  }

  /**
   * Adapts the connection settings form to the tab interface; every call goes to one lazily
   * created WebServerConfigForm.
   */
  private static class ServerTab implements DeploymentConfigurableTab {

    private final WebServerConfig myServer;
    @Nullable
    private WebServerConfigForm myForm;

    public ServerTab(WebServerConfig server) {
      myServer = server;
    }

    public String getTitle() {
      return WDBundle.message("deployment.configurable.tab.connection");
    }
    public int getWeight() {
      return 0;
    }

    public JComponent createComponent() {
      return getForm().createComponent();
    }

    public boolean isModified() {
      return getForm().isModified();
    }

    public void apply() throws ConfigurationException {
      getForm().apply();
    }

    public void applyTo(WebServerConfig server) {
      getForm().applyTo(server);
    }

    public void reset() {
      getForm().reset();
    }

    public void disposeUIResources() {
      getForm().disposeUIResources();
    }

    public void dispose() {
    }

    @NotNull
    public WebServerConfigForm getForm() {
      if (myForm == null) {
        // Created on first use, with the current options editor from the data context as parent
        // component, then reused by every later call.
        myForm = new WebServerConfigForm(myServer, (Component) OptionsEditor.KEY.getData(DataManager.getInstance().getDataContext()));
      }
      return myForm;
    }

    /**
     * Ignores the listener, so the connection tab never reports presentation changes.
     */
    public void addItemPresentationChangeListener(DeploymentConfigurableTab.ItemPresentationChangeListener listener, Disposable parentDisposable) {
    }

    @Nullable
    public JComponent getPreferredFocusedComponent() {
      return getForm().getPreferredFocusedComponent();
    }
  }

  public void addTabChangeListener(ChangeListener l) {
    myTabbedPaneWrapper.addChangeListener(l);
  }


  public int getSelectedTabIndex() {
    return myTabbedPaneWrapper.getSelectedIndex();
  }

  public void setSelectedTabIndex(int tabIndex) {
    myTabbedPaneWrapper.setSelectedIndex(tabIndex);
  }

  @Nullable
  public JComponent getPreferredFocusedComponent(int tabIndex) {
    // tabIndex is a position in myTabs, which matches the pane index; an out-of-range index throws
    // IndexOutOfBoundsException.
    return myTabs.get(tabIndex).getPreferredFocusedComponent();
  }
}
