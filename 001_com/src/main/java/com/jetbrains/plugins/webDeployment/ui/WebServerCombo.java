/*
 * Shows the deployment servers as a combo box with a side button, each entry wrapped in an `Item`
 * that keeps its validation error. `reset` rebuilds the model from `WebServersConfigManager`,
 * applying the remote-only flag and optional filter, adding the optional none entry, and adding a
 * placeholder when the requested server is missing. Each selection action drops placeholders,
 * refreshes the tooltip and notifies the registered `ChangeListener`s. The button either adds a
 * server or edits the selected one. A message-bus subscription rebuilds the model whenever the
 * deployment configuration changes. `setProject` must run before `reset`, because sorting and
 * rendering use the project and its comparator.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.ListCellRendererWrapper;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebServerCombo extends ComboboxWithBrowseButton {
  /**
   * Assigned only in `setProject`; both `reset` and `removeInvalidItems` sort with it.
   */
  private ItemComparator myComparator;

  private final boolean myRemoteServersOnly;
  /**
   * Tab index passed to `DeploymentConfigurable.show` when editing an existing selection; a newly
   * added server always opens on tab 0.
   */
  private final int myEditServerTab;
  /**
   * When true, `ITEM_NONE` is put into the model on every `reset`, and `removeInvalidItems` keeps
   * it.
   */
  private final boolean myKeepNoneItem;

  @Nullable
  private Condition<WebServerConfig> myWebServerFilter = null;

  /**
   * Target of `fireChanged`, which is called after every combo action and after the button's
   * dialogs close.
   */
  private final EventDispatcher<ChangeListener> myEventDispatcher = EventDispatcher.create(ChangeListener.class);
  private Project myProject;

  public WebServerCombo(boolean remoteServersOnly, int editServerTab, boolean keepNoneItem) {
    super(new ComboBox());
    myRemoteServersOnly = remoteServersOnly;
    myEditServerTab = editServerTab;
    myKeepNoneItem = keepNoneItem;

    final ComboBox comboBox = getComboBox();
    comboBox.setRenderer(new ListCellRendererWrapper<Item>() {
      @Override
      public void customize(JList list, Item value, int index, boolean selected, boolean hasFocus) {
        // The none entry has an empty name, so it is drawn with the bundle's empty-server text
        // instead.
        if (value == null || value == ITEM_NONE) {
          setText(WDBundle.message("empty.server"));
          setToolTipText(null);
        }
        else {
          value.render(this, myProject);
        }
      }
    });

    comboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Order matters: the model is pruned first, so listeners see the final selection and
        // model.
        removeInvalidItems();
        updateTooltip();
        fireChanged();
      }
    });

    getButton().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // With no entry holding a real server, the button offers to add one; otherwise it edits
        // the selected server.
        if (getSomeValidItem() == null) {
          AddServerDialog d = new AddServerDialog(WebServerCombo.this, myRemoteServersOnly);

          if (d.showAndGet()) {
            WebServerConfig server = d.getResult();
            DeploymentConfigurable.show(server, true, myProject, 0);
            // `selectServer` matches by reference, so the server is fetched again by id to get the
            // instance the manager holds, rather than the dialog's result.
            WebServerConfig newSelection = WebServersConfigManager.getInstance().findServer(server.getId());
            if (newSelection != null) {
              selectServer(newSelection);
            }
            fireChanged();
          }
        } else {
          WebServerConfig selection = getSelectedServer();

          DeploymentConfigurable.show(selection, false, myProject, myEditServerTab);

          // When nothing was selected, falls back to the project default server's entry or the
          // last entry holding a real server.
          if (selection == null) {
            Item selectionItem = getSomeValidItem();
            if (selectionItem != null) {
              comboBox.setSelectedItem(selectionItem);
            }
          }
          fireChanged();
        }
      }
    });

    // The connection is tied to this `Disposable`, so disposing the combo ends the subscription; a
    // config change rebuilds the model while keeping the current id and name.
    ApplicationManager.getApplication().getMessageBus().connect(this).subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {
      @Override
      public void optionsChanged() {

      }

      @Override
      public void deploymentConfigChanged() {
        reset(getSelectedIdAndName());
      }

      @Override
      public void excludedPathsChanged() {

      }
    });
  }

  private void fireChanged() {
    myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
  }

  private void updateTooltip() {
    Item item = getSelectedItem();
    if (item != null && !item.isValid()) {
      getComboBox().setToolTipText(item.getErrorMessage());
    } else {
      getComboBox().setToolTipText(null);
    }
  }

  public void setWebServerFilter(@Nullable Condition<WebServerConfig> filter) {
    myWebServerFilter = filter;
  }

  public void setProject(Project project) {
    myProject = project;
    myComparator = new ItemComparator(project);
  }

  public void selectServer(WebServerConfig server) {
    // Matches by reference, not by id; a server not in the model leaves the selection unchanged.
    if (getSelectedServer() == server) return;
    for (int i = 0; i < getComboBox().getModel().getSize(); i++) {
      Item item = (Item) getComboBox().getModel().getElementAt(i);
      if (item.server == server) {
        getComboBox().setSelectedItem(item);
      }
    }
  }

  /**
   * The selection is the item whose server id equals `myServer.first`. For example, a request
   * ("a1", "Prod") with no server "a1" in the list adds a placeholder item named "Prod", with a
   * not-exists error, and selects it.
   */
  public void reset(@Nullable Pair<String, String> myServer) {
    List<Item> servers = new ArrayList<Item>();
    if (myKeepNoneItem) {
      servers.add(ITEM_NONE);
    }
    Item selection = null;

    for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(myRemoteServersOnly)) {
      if (myWebServerFilter != null && !myWebServerFilter.value(server)) continue;
      Item item = new Item(server, true);
      servers.add(item);

      if (myServer != null && server.getId().equals(myServer.first)) {
        selection = item;
      }
    }

    // A null request, or the none entry's own id and name, selects "none" only when that entry
    // exists. Otherwise the model is built with a null selection.
    if (myKeepNoneItem && (myServer == null || (myServer.first == null && StringUtil.isEmpty(myServer.second)))) {
      selection = ITEM_NONE;
    }

    // A request with a null name and no match leaves the combo with no selection.
    if (selection == null && myServer != null && myServer.second != null) {
      servers.add(selection = new Item(myServer.second));
    }

    // Real servers come first, in the order given by `PublishConfig.compareServers`. Entries
    // without a server follow, sorted by name, so `ITEM_NONE` ("") comes before placeholders such
    // as "Prod".
    Collections.sort(servers, myComparator);
    getComboBox().setModel(new CollectionComboBoxModel(servers, selection));
    updateTooltip();
  }

  @Nullable
  private Item getSelectedItem() {
    return (Item) getComboBox().getSelectedItem();
  }

  @Nullable
  public WebServerConfig getSelectedServer() {
    Item selectedItem = getSelectedItem();
    return selectedItem != null ? selectedItem.server : null;
  }

  @Nullable
  public Pair<String, String> getSelectedIdAndName() {
    Item selectedItem = getSelectedItem();
    return selectedItem != null ? selectedItem.getIdAndName() : null;
  }

  @Nullable
  public String getSelectedErrorMessage() {
    Item selectedItem = getSelectedItem();
    return selectedItem != null ? selectedItem.getErrorMessage() : null;
  }

  @Nullable
  private Item getSomeValidItem() {
    Item someValidItem = null;

    for (int i = 0; i < getComboBox().getModel().getSize(); i++) {
      Item item = ((Item) getComboBox().getModel().getElementAt(i));
      if (item.server != null) {
        // The default is read from `PublishConfig` on every loop pass, so `myProject` must already
        // be set.
        if (Comparing.equal(PublishConfig.getInstance(myProject).getDefaultServerIdAndName().first, item.server.getId())) {
          return item;
        }
        someValidItem = item;
      }
    }
    return someValidItem;
  }

  public void addChangeListener(ChangeListener listener) {
    myEventDispatcher.addListener(listener);
  }

  @Override
  public ComboBox getComboBox() {
    return (ComboBox) super.getComboBox();
  }

  /**
   * Runs only when a real server is selected. It then drops placeholder entries, which have a null
   * server, but keeps `ITEM_NONE`, and rebuilds the sorted model with the same selection.
   */
  private void removeInvalidItems() {
    Item selectedItem = (Item) getComboBox().getSelectedItem();

    if (selectedItem == null || selectedItem.server == null) {
      return;
    }

    List<Item> servers = new ArrayList<Item>();

    for (int i = 0; i < getComboBox().getModel().getSize(); i++) {
      Item item = ((Item) getComboBox().getModel().getElementAt(i));
      if (item.server != null || item == ITEM_NONE) {
        servers.add(item);
      }
    }

    Collections.sort(servers, myComparator);
    getComboBox().setModel(new CollectionComboBoxModel(servers, selectedItem));
  }

  private static class Item {
    @Nullable public final WebServerConfig server;
    @Nullable private final String serverName;
    @Nullable private final String errorMessage;

    /**
     * `validateUrl` picks full server validation or file-transfer-only validation; `reset` always
     * passes true.
     */
    public Item(@NotNull WebServerConfig server, boolean validateUrl) {
      this.server = server;
      this.serverName = null;

      errorMessage = validateUrl
                     ? server.validateFast()
                     : server.getFileTransferConfig().validateFast();
    }

    /**
     * Placeholder for a server that was asked for but not found; its error is always set, so
     * `isValid` returns false.
     */
    public Item(@NotNull String serverName) {
      this.server = null;
      this.serverName = serverName;
      this.errorMessage = WDBundle.message("server.not.exists", this.serverName);
    }

    @Nullable
    protected String getErrorMessage() {
      return errorMessage;
    }

    public void render(ListCellRendererWrapper wrapper, Project project) {
      PublishConfig publishConfig = PublishConfig.getInstance(project);
      // The name is XML-escaped because it is embedded in HTML to show the default server in bold.
      if (publishConfig.isDefault(server)) {
        wrapper.setText("<html><b>" + StringUtil.escapeXml(getServerName()) + "</b></html>");
      }
      else {
        wrapper.setText(getServerName());
      }

      if (server == null) {
        wrapper.setIcon(UIUtil.getBalloonWarningIcon());
        wrapper.setToolTipText(getErrorMessage());
      }
      else {
        String error = getErrorMessage();
        // A warning decorator is layered over the transfer-type icon when validation failed, and
        // the error becomes the tooltip.
        Icon icon = server.getFileTransferConfig().getIcon();
        if (error != null) {
          icon = new LayeredIcon(icon, AllIcons.General.WarningDecorator);
        }
        wrapper.setIcon(icon);
        wrapper.setToolTipText(error);
      }
      // Servers configured for this project get a distinct background.
      if (publishConfig.isConfigured(server, true)) {
        wrapper.setBackground(UiConstants.NodeAttributes.MAPPED_BACKGROUND);
      }
    }

    @Override
    public String toString() {
      return getServerName();
    }

    public boolean isValid() {
      return getErrorMessage() == null;
    }

    public Pair<String, String> getIdAndName() {
      return Pair.create(server != null ? server.getId() : null, getServerName());
    }

    @NotNull
    public String getServerName() {
      // For `ITEM_NONE` this returns "", which `reset` treats, together with its null id, as a
      // request for the none entry.
      String serverName = server != null ? server.getName() : this.serverName;
      return serverName;
    }
  }

  private static class ItemComparator implements Comparator<Item> {
    private final PublishConfig myConfig;

    private ItemComparator(Project project) {
      myConfig = PublishConfig.getInstance(project);
    }

    @Override
    public int compare(Item o1, Item o2) {
      // Entries holding a real server always sort before those with a null server, which sort
      // among themselves by name.
      boolean definedServer1 = o1.server != null;
      boolean definedServer2 = o2.server != null;

      if (!definedServer1 && !definedServer2) {
        return o1.getServerName().compareTo(o2.getServerName());
      }
      if (!definedServer1) return 1;
      if (!definedServer2) return -1;

      return myConfig.compareServers(o1.server, o2.server);
    }
  }

  /**
   * Shared sentinel, compared by reference throughout; its null server keeps it out of
   * `getSomeValidItem` and `selectServer`.
   */
  private final static Item ITEM_NONE = new Item("");
}
