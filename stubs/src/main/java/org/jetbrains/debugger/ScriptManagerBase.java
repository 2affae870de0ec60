// Stand-in for the host debugger's ScriptManagerBase: keeps the sources of scripts, loading each one on first use.
package org.jetbrains.debugger;

import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ScriptManagerBase<S extends Script> {
  private final Map<S, String> mySources = new ConcurrentHashMap<>();

  @NotNull
  protected abstract Promise<String> loadScriptSource(@NotNull S script);

  @NotNull
  public Promise<String> getSource(@NotNull final S script) {
    String source = mySources.get(script);
    if (source != null) {
      return Promise.resolve(source);
    }
    return loadScriptSource(script).then(new Function<String, String>() {
      @Override
      public String fun(String loaded) {
        setSource(script, loaded);
        return loaded;
      }
    });
  }

  /**
   * A null source drops the kept one, so the next getSource loads it again.
   */
  public void setSource(@NotNull S script, @Nullable String source) {
    if (source == null) {
      mySources.remove(script);
    }
    else {
      mySources.put(script, source);
    }
  }
}
