// Stand-in for the host IDE's ProcessCanceledException: thrown when a progress indicator was cancelled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
