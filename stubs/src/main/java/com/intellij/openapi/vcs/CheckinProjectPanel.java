// Stand-in for the host IDE's CheckinProjectPanel: the commit dialog as seen by check-in handlers.
package com.intellij.openapi.vcs;

public interface CheckinProjectPanel {
}
