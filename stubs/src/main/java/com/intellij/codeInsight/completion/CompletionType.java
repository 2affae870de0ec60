// Stand-in for the host IDE's CompletionType: basic (names) or smart (by expected type).
package com.intellij.codeInsight.completion;

public enum CompletionType {
  BASIC, SMART
}
