// Stand-in for the modified commons-vfs2 FTPS mode: explicit (AUTH TLS on the plain port) or implicit (TLS from the first byte).
package org.apache.commons.vfs2.provider.ftps;

public enum FtpsMode {
  EXPLICIT, IMPLICIT
}
