// Stand-in for the host IDE's FileEditorState: a snapshot of an editor's view state.
package com.intellij.openapi.fileEditor;

/**
 * Empty here, unlike the IDE's interface, which also asks whether two states can be merged.
 */
public interface FileEditorState {
}
