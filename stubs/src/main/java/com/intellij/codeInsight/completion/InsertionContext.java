// Stand-in for the host IDE's InsertionContext: where a completion item was inserted.
package com.intellij.codeInsight.completion;

public class InsertionContext {
}
