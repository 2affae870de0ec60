/*
 * Application-level persistent store for the server list and global SFTP options, saved by the
 * platform to webServers.xml in the application config directory. All data sits in one State
 * object. getState hands the serializer cloned servers and options, and the setters and addServer
 * store clones of what they receive. loadState adopts the given State itself, gives an id to any
 * server lacking one, then calls WebServerConfig.fixDuplicatingNames on the list. Among the
 * mutators, only addServer publishes a deployment-config change on the message bus.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ExportableComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.sftp.SftpAdvancedOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@com.intellij.openapi.components.State(name = "WebServers", storages = {@Storage(file = "$APP_CONFIG$/webServers.xml")})
public class WebServersConfigManagerImpl extends WebServersConfigManager implements PersistentStateComponent<WebServersConfigManagerImpl.State>, ExportableComponent {

    private State myState = new State();

    // The plugin verification runs with the injected verifier each time this service is
    // constructed.
    public WebServersConfigManagerImpl(UltimateVerifier verifier) {
        PluginVerifier.verifyUltimatePlugin(verifier);
    }

    @Override
    public State getState() {
        // Builds a fresh State, so later edits to the live list do not affect what the platform is
        // serializing.
        State state = new State();
        for (WebServerConfig server : myState.servers) {
            state.servers.add(server.clone());
        }
        state.mySftpAdvancedOptions = myState.mySftpAdvancedOptions.clone();
        return state;
    }

    @Override
    public void loadState(State state) {
        // Keeps the passed object itself rather than a copy.
        myState = state;
        for (WebServerConfig server : myState.servers) {
            // Ids are filled in before fixDuplicatingNames runs, so each server there already has
            // an id.
            if (StringUtil.isEmpty(server.getId())) {
                server.setId(WebServerConfig.getNextId());
            }
        }
        WebServerConfig.fixDuplicatingNames(myState.servers);
    }

    @Override
    public List<WebServerConfig> getServers(final boolean remoteOnly) {
        // remoteOnly returns a new mutable list holding the stored objects themselves, filtered by
        // needsTransfer. Otherwise the result is a read-only live view of the stored list.
        if (remoteOnly) {
            List<WebServerConfig> transferServers = new ArrayList<WebServerConfig>();
            for (WebServerConfig server : myState.servers) {
                if (server.needsTransfer()) {
                    transferServers.add(server);
                }
            }
            return transferServers;
        }
        return Collections.unmodifiableList(myState.servers);
    }

    @Override
    public void setServers(List<WebServerConfig> servers) {
        // Replaces the whole list with clones of the given servers; no change event is published
        // here.
        myState.servers.clear();
        for (WebServerConfig server : servers) {
            myState.servers.add(server.clone());
        }
    }

    @Override
    @NotNull
    public SftpAdvancedOptions getSftpAdvancedOptions() {
        // Returns a copy, so callers must hand edits back through setSftpAdvancedOptions.
        return myState.mySftpAdvancedOptions.clone();
    }

    @Override
    public void setSftpAdvancedOptions(@NotNull SftpAdvancedOptions options) {
        myState.mySftpAdvancedOptions = options.clone();
    }

    @Override
    public void addServer(WebServerConfig newServer) {
        myState.servers.add(newServer.clone());
        // Listeners subscribed to DEPLOYMENT_CONFIG are notified through a synchronous publisher
        // after the clone is stored.
        ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).deploymentConfigChanged();
    }

    @NotNull
    public File[] getExportFiles() {
        // Names the same webServers options file that the State annotation stores to, for settings
        // export.
        return new File[]{PathManager.getOptionsFile("webServers")};
    }

    @NotNull
    public String getPresentableName() {
        return WDBundle.message("web.servers.exportable.component.name");
    }


    public static class State {
        /**
         * Server entries are written directly under the state element, without a wrapping
         * collection tag.
         */
        @AbstractCollection(surroundWithTag = false)
        public List<WebServerConfig> servers = new ArrayList<WebServerConfig>();

        @Tag("sftpAdvancedGlobalOptions")
        public SftpAdvancedOptions mySftpAdvancedOptions = new SftpAdvancedOptions();
    }
}
