// Stand-in for the host IDE's PluginClassLoader: a URLClassLoader that knows the id of the plug-in it loads.
package com.intellij.ide.plugins.cl;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;

import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader extends URLClassLoader {
  private final PluginId myPluginId;

  public PluginClassLoader(@NotNull URL[] urls, ClassLoader parent, @NotNull PluginId pluginId) {
    super(urls, parent);
    myPluginId = pluginId;
  }

  @NotNull
  public PluginId getPluginId() {
    return myPluginId;
  }
}
