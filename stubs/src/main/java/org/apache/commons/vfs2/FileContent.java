// Stand-in for the modified commons-vfs2 FileContent: the served 2.0 interface plus getLastModifiedTime(accurate), which the served providers answer with their one timestamp.
package org.apache.commons.vfs2;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.Map;

import org.apache.commons.vfs2.util.RandomAccessMode;

public interface FileContent {
  FileObject getFile();

  long getSize() throws FileSystemException;

  long getLastModifiedTime() throws FileSystemException;

  void setLastModifiedTime(long modTime) throws FileSystemException;

  boolean hasAttribute(String attrName) throws FileSystemException;

  Map<String, Object> getAttributes() throws FileSystemException;

  String[] getAttributeNames() throws FileSystemException;

  Object getAttribute(String attrName) throws FileSystemException;

  void setAttribute(String attrName, Object value) throws FileSystemException;

  void removeAttribute(String attrName) throws FileSystemException;

  Certificate[] getCertificates() throws FileSystemException;

  InputStream getInputStream() throws FileSystemException;

  OutputStream getOutputStream() throws FileSystemException;

  RandomAccessContent getRandomAccessContent(RandomAccessMode mode) throws FileSystemException;

  OutputStream getOutputStream(boolean bAppend) throws FileSystemException;

  void close() throws FileSystemException;

  FileContentInfo getContentInfo() throws FileSystemException;

  boolean isOpen();

  default long getLastModifiedTime(boolean accurate) throws FileSystemException {
    return getLastModifiedTime();
  }
}
