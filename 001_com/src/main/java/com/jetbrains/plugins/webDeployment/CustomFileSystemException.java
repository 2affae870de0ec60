package com.jetbrains.plugins.webDeployment;

import org.apache.commons.vfs2.FileSystemException;

/**
 * A file system error whose message is already the text for the user; it is not looked up as a
 * VFS message code.
 */
public class CustomFileSystemException extends FileSystemException {
  private final String myMessage;

  public CustomFileSystemException(String message) {
    super(message);
    myMessage = message;
  }

  /**
   * Overridden because the superclass would treat the text as a message code and format it.
   */
  @Override
  public String getMessage() {
    return myMessage;
  }
}
