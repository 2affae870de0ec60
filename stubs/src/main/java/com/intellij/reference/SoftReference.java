// Stand-in for the host IDE's SoftReference: a java.lang.ref.SoftReference with a null-safe dereference.
package com.intellij.reference;

import org.jetbrains.annotations.Nullable;

public class SoftReference<T> extends java.lang.ref.SoftReference<T> {
  public SoftReference(T referent) {
    super(referent);
  }

  @Nullable
  public static <T> T dereference(@Nullable java.lang.ref.Reference<T> ref) {
    return ref == null ? null : ref.get();
  }
}
