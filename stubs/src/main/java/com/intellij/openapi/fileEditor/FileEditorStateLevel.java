// Stand-in for the host IDE's FileEditorStateLevel: how much of an editor's state to take.
package com.intellij.openapi.fileEditor;

public enum FileEditorStateLevel {
  /**
   * Only FULL here, unlike the IDE, which also has UNDO and NAVIGATION.
   */
  FULL
}
