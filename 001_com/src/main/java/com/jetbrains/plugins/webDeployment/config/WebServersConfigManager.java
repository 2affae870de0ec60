/*
 * Abstract access point to the configured deployment servers and the global SFTP advanced options,
 * obtained as an application service through getInstance. Subclasses supply the storage.
 * findServer is built only on getServers(false) and searches it linearly by id.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.config.sftp.SftpAdvancedOptions;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WebServersConfigManager {

    public abstract void setServers(List<WebServerConfig> servers);

    public abstract List<WebServerConfig> getServers(boolean remoteOnly);

    public abstract void addServer(WebServerConfig server);

    @Nullable
    public WebServerConfig findServer(String id) {
        // A null or empty id returns null without touching the server list.
        if (StringUtil.isEmpty(id)) {
            return null;
        }
        List<WebServerConfig> serverList = getServers(false);
        // The first server whose id equals the given one wins, so with duplicate ids the earliest
        // in list order is returned.
        for (WebServerConfig server : serverList) {
            if (id.equals(server.getId())) {
                return server;
            }
        }
        return null;
    }

    @NotNull
    public abstract SftpAdvancedOptions getSftpAdvancedOptions();

    public abstract void setSftpAdvancedOptions(@NotNull SftpAdvancedOptions options);

    @NotNull
    public static WebServersConfigManager getInstance() {
        // Looks up the registered implementation through the platform service registry.
        return ServiceManager.getService(WebServersConfigManager.class);
    }
}
