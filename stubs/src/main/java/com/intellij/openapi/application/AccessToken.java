// Stand-in for the host IDE's AccessToken: a held lock released by finish().
package com.intellij.openapi.application;

/**
 * Not AutoCloseable, unlike the IDE's token.
 */
public abstract class AccessToken {
  public abstract void finish();
}
