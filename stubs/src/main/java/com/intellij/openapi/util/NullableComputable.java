// Stand-in for the host IDE's NullableComputable: a computation that may return null.
package com.intellij.openapi.util;

public interface NullableComputable<T> extends Computable<T> {
}
