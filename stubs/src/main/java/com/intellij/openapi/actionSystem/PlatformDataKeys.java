// Stand-in for the host IDE's PlatformDataKeys: data ids of the UI platform.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.fileEditor.FileEditor;

import java.awt.Component;

public class PlatformDataKeys extends CommonDataKeys {
  public static final DataKey<Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
  public static final DataKey<String> HELP_ID = DataKey.create("helpId");
  public static final DataKey<Boolean> IS_MODAL_CONTEXT = DataKey.create("isModalContext");
  public static final DataKey<FileEditor> FILE_EDITOR = DataKey.create("fileEditor");
}
