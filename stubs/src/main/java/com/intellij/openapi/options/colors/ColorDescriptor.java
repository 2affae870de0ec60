// Stand-in for the host IDE's ColorDescriptor: a plain colour setting on a colour settings page.
package com.intellij.openapi.options.colors;

public final class ColorDescriptor {
}
