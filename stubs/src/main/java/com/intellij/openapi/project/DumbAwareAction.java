// Stand-in for the host IDE's DumbAwareAction: an AnAction that is DumbAware.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
}
