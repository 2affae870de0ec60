/*
 * Holds two values in final public fields set by the constructor.
 */
package com.jetbrains.licenseService.util;

public class Pair<A, B> {
  public final A fst;
  public final B snd;

  public Pair(A fst, B snd) {
    this.fst = fst;
    this.snd = snd;
  }
}
