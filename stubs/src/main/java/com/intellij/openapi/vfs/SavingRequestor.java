// Stand-in for the host IDE's SavingRequestor: marks a requestor that writes a file because a document is saved.
package com.intellij.openapi.vfs;

public interface SavingRequestor {
}
