/*
 * Builds the deployment settings page as a master-details list of WebServerConfig items, each
 * edited in a tabbed form whose tabs come from DeploymentConfigurableTabProvider extensions. Each
 * provider gets one SharedDataHolder for the life of this configurable, and that holder is passed
 * to every provider callback: copy, compare, tab creation, apply, reset, item creation and
 * deletion, and actions. The editor is built lazily in createComponent, and reset, isModified and
 * apply use it directly, so createComponent must run first. Applying writes the items to
 * WebServersConfigManager, lets each provider apply, publishes deploymentConfigChanged on the
 * application message bus, then resets. The last selected tab index is remembered in myTabIndex
 * and reapplied whenever a form is built or the selection changes.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MasterDetailsComponent;
import com.intellij.openapi.ui.NamedConfigurable;
import com.intellij.openapi.ui.NamedItemsListEditor;
import com.intellij.openapi.ui.Namer;
import com.intellij.openapi.util.Cloner;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Computable;
import com.intellij.util.containers.HashMap;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.AddServerDialog;
import com.jetbrains.plugins.webDeployment.ui.PublishOptionsConfigurable;

import gnu.trove.Equality;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeploymentConfigurable implements SearchableConfigurable, Configurable.Composite, Configurable.NoMargin, Configurable.NoScroll {

    private static final Logger LOG = Logger.getInstance(DeploymentConfigurable.class.getName());

    final Project myProject;
    /**
     * Index of the tab last selected in any server form, or -1 when none has been chosen. It is
     * shared by all forms, so switching servers keeps the same tab open.
     */
    int myTabIndex = -1;

    /**
     * Read once from the extension point in the constructor, so providers registered later are not
     * seen by this instance.
     */
    final DeploymentConfigurableTabProvider[] myProviders;

    /**
     * One holder per provider, filled in the constructor and wrapped unmodifiable, so the set of
     * holders never changes after construction.
     */
    private final Map<DeploymentConfigurableTabProvider, SharedDataHolder> mySharedDataHolders;

    private MyNamedItemsListEditor myEditor;
    private Configurable[] myChildren;
    /**
     * Stays true until a reset with a project selects the default server. disposeUIResources sets
     * it back, so each reopening of the page selects the default server again.
     */
    private boolean myIsFirstReset = true;

    /**
     * The project may be null, in which case providers still receive null as their project
     * argument.
     */
    public DeploymentConfigurable(@Nullable Project project) {
        myProject = project;
        myProviders = DeploymentConfigurableTabProvider.EP_NAME.getExtensions();
        final Map<DeploymentConfigurableTabProvider, SharedDataHolder> sharedDataHolders = new HashMap<DeploymentConfigurableTabProvider, SharedDataHolder>();
        for (DeploymentConfigurableTabProvider provider : myProviders) {
            sharedDataHolders.put(provider, new SharedDataHolder());
        }
        mySharedDataHolders = Collections.unmodifiableMap(sharedDataHolders);
    }

    /**
     * Returns null for a provider that was not in myProviders when this instance was constructed.
     */
    final SharedDataHolder getHolder(DeploymentConfigurableTabProvider provider) {
        return mySharedDataHolders.get(provider);
    }

    /**
     * Wires the cloner, equality, namer and node comparator into an editor subclass whose initial
     * items come from WebServersConfigManager.getServers(false).
     */
    private void createEditor() {
        // cloneOf clones the item, then lets each provider copy its own data from the original
        // into the clone, using that provider's holder.
        Cloner<WebServerConfig> cloner = new Cloner<WebServerConfig>() {
            public WebServerConfig cloneOf(WebServerConfig item) {
                final WebServerConfig clone = item.clone();
                for (DeploymentConfigurableTabProvider provider : myProviders) {
                    provider.copyData(myProject, item, clone, getHolder(provider));
                }
                return clone;
            }

            // Takes a clone, gives it a fresh id from getNextId so id lookups such as selectItem
            // tell it apart from the original, then applies the original's form to it so unsaved
            // edits carry over. A ConfigurationException is only logged, and the copy is still
            // returned.
            public WebServerConfig copyOf(WebServerConfig item) {
                final WebServerConfig copy = cloneOf(item);
                copy.setId(WebServerConfig.getNextId());
                final DeploymentConfigurableForm f = (DeploymentConfigurableForm) myEditor.getItemConfigurable(item);
                try {
                    f.applyTo(copy);
                } catch (ConfigurationException e) {
                    LOG.error(e);
                }
                return copy;
            }
        };

        // Compares the names null-safely, then the file transfer configs, then asks each provider
        // in turn. The first mismatch returns false.
        Equality<WebServerConfig> comparer = new Equality<WebServerConfig>() {
            public boolean equals(final WebServerConfig o1, final WebServerConfig o2) {
                if (!Comparing.equal(o1.getName(), o2.getName())) return false;
                if (!o1.getFileTransferConfig().equals(o2.getFileTransferConfig())) return false;

                for (DeploymentConfigurableTabProvider provider : myProviders) {
                    if (!provider.dataIsEqual(myProject, o1, o2, getHolder(provider))) return false;
                }
                return true;
            }
        };

        // Created once per editor. It captures the project's PublishConfig at this point, if a
        // project exists.
        final NodeComparator comparator = new NodeComparator(myProject);

        myEditor = new MyNamedItemsListEditor(new Namer<WebServerConfig>() {
            public String getName(WebServerConfig item) {
                return item.getName();
            }

            public boolean canRename(WebServerConfig item) {
                return true;
            }

            // Besides renaming, this fires a change on the item's form so the change listener
            // added in setUpComponent refreshes the tree. The form may not exist yet, hence the
            // null check.
            public void setName(WebServerConfig item, String name) {
                item.setName(name);
                final DeploymentConfigurableForm f = (DeploymentConfigurableForm) myEditor.getItemConfigurable(item);
                if (f != null) f.fireChanged();
            }
        }, cloner, comparer, WebServersConfigManager.getInstance().getServers(false), comparator) {

            protected UnnamedConfigurable createConfigurable(WebServerConfig item) {
                return new DeploymentConfigurableForm(item) {

                    // Collects one tab per provider, skipping providers that return null, and
                    // sorts the tabs by ascending weight before adding them. For example, weights
                    // 20 and 10 put the weight-10 tab first.
                    protected void setUpComponent() {
                        List<DeploymentConfigurableTab> tabs = new ArrayList<DeploymentConfigurableTab>();
                        for (DeploymentConfigurableTabProvider provider : myProviders) {
                            final DeploymentConfigurableTab tab = provider.createTab(myProject, this, getHolder(provider));
                            if (tab != null) {
                                tabs.add(tab);
                            }
                        }
                        Collections.sort(tabs, new Comparator<DeploymentConfigurableTab>() {
                            public int compare(DeploymentConfigurableTab o1, DeploymentConfigurableTab o2) {
                                return o1.getWeight() - o2.getWeight();
                            }
                        });
                        for (DeploymentConfigurableTab tab : tabs) {
                            addTab(tab);
                        }

                        // Records every tab switch in the outer myTabIndex, so the next form built
                        // or selected opens on the same tab.
                        addTabChangeListener(new ChangeListener() {
                            public void stateChanged(ChangeEvent e) {
                                myTabIndex = getSelectedTabIndex();
                            }
                        });

                        // Restores the tab chosen in a previously shown form, if there is one.
                        if (myTabIndex != -1) {
                            setSelectedTabIndex(myTabIndex);
                        }

                        // A null isBold only refreshes the tree and leaves boldness as it is.
                        // Nothing happens when the item's node is not found or has no
                        // configurable.
                        addItemPresentationChangeListener(new DeploymentConfigurableTab.ItemPresentationChangeListener() {
                            @Override
                            public void presentationChanged(@Nullable Boolean isBold) {
                                MyNode n = findNodeByObject(myRoot, item);
                                if (n != null && n.getConfigurable() != null) {
                                    if (isBold != null) {
                                        n.setDisplayInBold(isBold);
                                    }
                                    runUpdater();
                                }
                            }
                        }, this);

                        addListener(new ChangeListener() {
                            public void stateChanged(ChangeEvent e) {
                                runUpdater();
                            }
                        }, this);

                        // Loads the item's values into the tabs that were just added.
                        reset();
                    }
                };
            }

            @Nls
            public String getDisplayName() {
                return WDBundle.message("deployment.configurable.name");
            }

            // super.apply first writes the forms into the items. Duplicate names are then fixed
            // before storing, so the manager and the providers receive the same final list.
            // Listeners are notified afterwards, and reset rebuilds the UI from the stored state.
            public void apply() throws ConfigurationException {
                super.apply();

                final List<WebServerConfig> servers = getItems();
                WebServerConfig.fixDuplicatingNames(servers);
                WebServersConfigManager.getInstance().setServers(servers);

                for (DeploymentConfigurableTabProvider provider : myProviders) {
                    provider.apply(myProject, servers, getHolder(provider));
                }

                final DeploymentConfigChangeListener publisher = ApplicationManager.getApplication().getMessageBus()
                    .syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG);
                publisher.deploymentConfigChanged();

                reset();
            }

            // Disposes the UI of every current item's form before the providers reset their
            // holders and super.reset rebuilds the tree from the stored items.
            public void reset() {
                for (WebServerConfig item : getCurrentItems()) {
                    final UnnamedConfigurable c = getItemConfigurable(item);
                    if (c != null) {
                        c.disposeUIResources();
                    }
                }
                for (DeploymentConfigurableTabProvider provider : myProviders) {
                    provider.reset(myProject, getHolder(provider));
                }
                super.reset();
            }

            protected String subjDisplayName() {
                return WDBundle.message("web.server");
            }

            // Opens AddServerDialog over the tree. Whatever the dialog returns becomes the new
            // item.
            public WebServerConfig createItem() {
                return new AddServerDialog(myTree, false).showAndReturnResult();
            }

            // Shows the welcome text when no servers exist, otherwise the prompt to select one.
            protected String getEmptySelectionString() {
                return getCurrentItems().isEmpty() ? WDBundle.message("deployment.config.welcome.message") :
                    WDBundle.message("deployment.config.unselected.message");
            }

            // Matches by id rather than by instance, so a config obtained elsewhere, such as
            // PublishConfig.findDefaultServer, selects the editor's own copy. If nothing matches,
            // nothing is selected.
            public void selectItem(WebServerConfig item) {
                for (WebServerConfig server : getCurrentItems()) {
                    if (server.getId().equals(item.getId())) {
                        selectNodeInTree(server);
                        return;
                    }
                }
            }

            // Providers are told about the new item, along with the current list, before super
            // adds its node. The tab index is set to 0 so the new server's form opens on its first
            // tab.
            public void onItemCreated(WebServerConfig newItem) {
                final List<WebServerConfig> items = getCurrentItems();
                for (DeploymentConfigurableTabProvider provider : myProviders) {
                    provider.onItemCreated(myProject, newItem, items, getHolder(provider));
                }
                myTabIndex = 0;
                super.onItemCreated(newItem);
            }

            // The form is disposed before super removes the node. Providers are told afterwards,
            // so the list they receive no longer holds the deleted item.
            protected void onItemDeleted(Object item) {
                final UnnamedConfigurable c = getItemConfigurable((WebServerConfig) item);
                if (c != null) {
                    c.disposeUIResources();
                }
                super.onItemDeleted(item);
                final List<WebServerConfig> items = getCurrentItems();
                for (DeploymentConfigurableTabProvider provider : myProviders) {
                    provider.onItemDeleted(myProject, (WebServerConfig) item, items, getHolder(provider));
                }
            }

            // Providers may append their own actions to the default ones. The selected item is
            // passed as a Computable, so it is read when the action uses it rather than now.
            protected ArrayList<AnAction> createActions(final boolean fromPopup) {
                final ArrayList<AnAction> result = super.createActions(fromPopup);

                for (DeploymentConfigurableTabProvider provider : myProviders) {
                    provider.createActions(fromPopup, myProject, result, new Computable<WebServerConfig>() {
                        public WebServerConfig compute() {
                            return (WebServerConfig) getSelectedItem();
                        }
                    }, TREE_UPDATER, getHolder(provider));
                }
                return result;
            }

            // Applies the remembered tab to the newly selected form before super shows it. Every
            // selected configurable is expected to have a form.
            protected void updateSelection(@Nullable NamedConfigurable configurable) {
                if (configurable != null) {
                    final DeploymentConfigurableForm f =
                        (DeploymentConfigurableForm) getItemConfigurable((WebServerConfig) configurable.getEditableObject());
                    LOG.assertTrue(f != null);
                    if (myTabIndex != -1) {
                        f.setSelectedTabIndex(myTabIndex);
                    }
                }
                super.updateSelection(configurable);
            }

            // A node is shown bold if any provider asks for it. The loop stops at the first
            // provider that does.
            protected void addNode(MyNode nodeToAdd, MyNode parent) {
                final WebServerConfig item = (WebServerConfig) nodeToAdd.getConfigurable().getEditableObject();
                for (DeploymentConfigurableTabProvider provider : myProviders) {
                    if (provider.isDisplayInBold(myProject, item, getHolder(provider))) {
                        nodeToAdd.setDisplayInBold(true);
                        break;
                    }
                }

                super.addNode(nodeToAdd, parent);
            }
        };
        myEditor.setShowIcons(true);
    }

    @Nls
    public String getDisplayName() {
        return WDBundle.message("deployment.configurable.name");
    }

    /**
     * Opens the settings dialog on a fresh DeploymentConfigurable and hands editConfigurable a
     * runnable that drives the editor. For a new server, it registers the item and dispatches a
     * Space key press to the toolbar. It then selects the given server, or the project's default
     * server when none is given. A tabIndex of -1 leaves the tab unchanged.
     */
    public static void show(@Nullable final WebServerConfig server, final boolean newServer, @Nullable final Project project, final int tabIndex) {
        final DeploymentConfigurable configurable = new DeploymentConfigurable(project);
        ShowSettingsUtil.getInstance().editConfigurable(project, configurable, new Runnable() {
            public void run() {
                if (newServer) {
                    configurable.myEditor.onItemCreated(server);
                    configurable.myEditor.getToolbar().dispatchEvent(
                        new KeyEvent(configurable.myEditor.getToolbar(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                            KeyEvent.VK_SPACE, ' '));
                }
                WebServerConfig selection = server;
                if (selection == null && project != null) {
                    selection = PublishConfig.getInstance(project).findDefaultServer();
                }
                if (selection != null) {
                    configurable.myEditor.selectItem(selection);
                    if (tabIndex != -1) {
                        final DeploymentConfigurableForm f =
                            (DeploymentConfigurableForm) configurable.myEditor.getItemConfigurable(
                                (WebServerConfig) configurable.myEditor.getSelectedItem());
                        f.setSelectedTabIndex(tabIndex);
                    }
                }
            }
        });
    }

    @NotNull
    public String getId() {
        return "web.server";
    }

    /**
     * Returning null supplies no search action for an option.
     */
    public Runnable enableSearch(String option) {
        return null;
    }

    public String getHelpTopic() {
        return "reference.settings.deployment";
    }

    /**
     * The editor is created on the first call and reused afterwards, including after
     * disposeUIResources, which does not clear it.
     */
    public JComponent createComponent() {
        if (myEditor == null) {
            createEditor();
        }
        return myEditor.createComponent();
    }

    /**
     * Provider data kept outside the servers is checked first, and any provider reporting a change
     * returns true before the editor is consulted.
     */
    public boolean isModified() {
        for (DeploymentConfigurableTabProvider provider : myProviders) {
            if (provider.isNonServerDataModified(myProject, getHolder(provider))) return true;
        }
        return myEditor.isModified();
    }

    /**
     * The default server is selected only on the first reset after construction or disposal, and
     * only when a project exists. Later resets keep the user's selection.
     */
    public void reset() {
        myEditor.reset();
        if (myIsFirstReset && myProject != null) {
            myIsFirstReset = false;
            final WebServerConfig defaultServer = PublishConfig.getInstance(myProject).findDefaultServer();
            if (defaultServer != null) {
                myEditor.selectItem(defaultServer);
            }
        }
    }

    public void apply() throws ConfigurationException {
        myEditor.apply();
    }

    public void disposeUIResources() {
        myIsFirstReset = true;
        if (myEditor != null) {
            myEditor.disposeUIResources();
        }
    }

    /**
     * Built once and cached. It holds a single PublishOptionsConfigurable when a project exists,
     * and no children otherwise.
     */
    public Configurable[] getConfigurables() {
        if (myChildren == null) {
            myChildren = myProject != null ? new Configurable[]{new PublishOptionsConfigurable(myProject)} : new Configurable[0];
        }
        return myChildren;
    }


    /**
     * Makes onItemCreated and getItemConfigurable public so the outer class and show can call
     * them. It also adds a pluggable node comparator and empty-tree text.
     */
    static abstract class MyNamedItemsListEditor extends NamedItemsListEditor<WebServerConfig> {
        private final Comparator<MyNode> myComparator;

        protected MyNamedItemsListEditor(Namer<WebServerConfig> namer, Cloner<WebServerConfig> cloner,
                                         Equality<WebServerConfig> comparer, List<WebServerConfig> items, Comparator<MyNode> comparator) {
            super(namer, null, cloner, comparer, items);
            myComparator = comparator;
            getTree().getEmptyText().setText(WDBundle.message("deployment.not.configured"));
        }

        public void onItemCreated(WebServerConfig newItem) {
            super.onItemCreated(newItem);
        }

        public UnnamedConfigurable getItemConfigurable(WebServerConfig item) {
            return super.getItemConfigurable(item);
        }

        /**
         * Runs TREE_UPDATER only while the tree has a selected node that carries a configurable.
         */
        protected void runUpdater() {
            if (myTree.getSelectionPath() != null) {
                final MyNode node = ((MyNode) myTree.getSelectionPath().getLastPathComponent());
                if (node != null && node.getConfigurable() != null) {
                    TREE_UPDATER.run();
                }
            }
        }

        /**
         * Falls back to the base ordering when no comparator was given.
         */
        protected Comparator<MyNode> getNodeComparator() {
            return myComparator == null ? super.getNodeComparator() : myComparator;
        }
    }

    /**
     * Places every node that is not a server after the server nodes.
     */
    private static class NodeComparator implements Comparator<MasterDetailsComponent.MyNode> {

        private final PublishConfig myConfig;

        private NodeComparator(@Nullable Project project) {
            myConfig = project == null ? null : PublishConfig.getInstance(project);
        }


        /**
         * When neither node is a server, they are ordered by display name, ignoring case. A
         * non-server node sorts after a server node. Two servers are ordered by
         * PublishConfig.compareServers when a project exists, otherwise by a case-sensitive name
         * comparison.
         */
        public int compare(MasterDetailsComponent.MyNode o1, MasterDetailsComponent.MyNode o2) {
            final Object object1 = o1.getConfigurable().getEditableObject();
            final Object object2 = o2.getConfigurable().getEditableObject();
            WebServerConfig server1 = (object1 instanceof WebServerConfig) ? (WebServerConfig) object1 : null;
            WebServerConfig server2 = (object2 instanceof WebServerConfig) ? (WebServerConfig) object2 : null;

            if (server1 == null && server2 == null) {
                return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
            }
            if (server1 == null) return 1;
            if (server2 == null) return -1;
            if (myConfig != null) {
                return myConfig.compareServers(server1, server2);
            }
            return server1.getName().compareTo(server2.getName());
        }
    }

    /**
     * Keeps only the entries whose key is the id of a current server, and drops null values. For
     * example, {a:1, b:2} with servers whose ids are b and c gives {b:2}. The result is a new
     * HashMap, so the input map is left unchanged.
     */
    public static <E> Map<String, E> filterExistingServers(Map<String, E> elements, List<WebServerConfig> currentServers) {
        final Map<String, E> result = new java.util.HashMap<String, E>();
        for (WebServerConfig server : currentServers) {
            final E e = elements.get(server.getId());
            if (e != null) {
                result.put(server.getId(), e);
            }
        }
        return result;
    }
}
