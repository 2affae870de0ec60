// Stand-in for the host IDE's ProcessingContext: values shared between the steps of one completion.
package com.intellij.util;

public class ProcessingContext {
}
