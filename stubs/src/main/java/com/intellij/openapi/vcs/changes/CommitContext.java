// Stand-in for the host IDE's CommitContext: data shared by the handlers of one commit.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.util.UserDataHolderBase;

public class CommitContext extends UserDataHolderBase {
}
