// Stand-in for the host debugger's StepAction: how to resume.
package org.jetbrains.debugger;

public enum StepAction {
  CONTINUE, IN, OVER, OUT
}
