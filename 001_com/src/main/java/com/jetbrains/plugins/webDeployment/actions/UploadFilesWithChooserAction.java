package com.jetbrains.plugins.webDeployment.actions;

/**
 * "Upload to...": asks which server to upload to.
 */
public class UploadFilesWithChooserAction extends UploadFilesAction {
  /**
   * Only the server-choice switch differs; all other behaviour comes from UploadFilesAction.
   */
  @Override
  protected boolean isChooseServer() {
    return true;
  }
}
