// Stand-in for the host IDE's KeyDescriptor: the externalizer of a map key (keys compare with equals/hashCode).
package com.intellij.util.io;

public interface KeyDescriptor<T> extends DataExternalizer<T> {
}
