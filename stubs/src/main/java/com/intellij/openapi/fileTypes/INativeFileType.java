// Stand-in for the host IDE's INativeFileType: a file type opened by the operating system, not edited in the IDE.
package com.intellij.openapi.fileTypes;

public interface INativeFileType extends FileType {
}
