/*
 * Declares two message bus topics, one for deployment configuration changes and one for server
 * tree content.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.util.messages.Topic;

public interface WebDeploymentTopics {
  Topic<DeploymentConfigChangeListener> DEPLOYMENT_CONFIG =
    Topic.create("deployment config", DeploymentConfigChangeListener.class);
  Topic<ServerTreeContentListener> SERVER_TREE = Topic.create("server tree content", ServerTreeContentListener.class);
}
