// Stand-in for the host IDE's DumbAware marker: usable while indexes are built (this host builds none).
package com.intellij.openapi.project;

public interface DumbAware {
}
