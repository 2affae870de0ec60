// Stand-in for the host IDE's CommitStepCancelledException: a wizard step stays without a message (the user cancelled).
package com.intellij.ide.wizard;

public class CommitStepCancelledException extends CommitStepException {
  public CommitStepCancelledException() {
    super(null);
  }
}
