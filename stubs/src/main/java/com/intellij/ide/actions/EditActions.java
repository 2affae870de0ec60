// Stand-in for the host IDE's Cut, Copy, Paste and Delete actions ($Cut, $Copy, $Paste, $Delete): each asks the provider in
// the data context; Paste in a context without one asks the project view's (onto the context's PSI element).
package com.intellij.ide.actions;

import com.intellij.ide.CopyProvider;
import com.intellij.ide.CutProvider;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.PasteProvider;
import com.intellij.ide.projectView.impl.ProjectViewTransferHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

public final class EditActions {
  private EditActions() {
  }

  @NotNull
  public static AnAction cut() {
    return create("Cut", "ctrl X", PlatformDataKeys.CUT_PROVIDER, null, CutProvider::isCutEnabled, CutProvider::performCut);
  }

  @NotNull
  public static AnAction copy() {
    return create("Copy", "ctrl C", PlatformDataKeys.COPY_PROVIDER, null, CopyProvider::isCopyEnabled, CopyProvider::performCopy);
  }

  @NotNull
  public static AnAction paste() {
    return create("Paste", "ctrl V", PlatformDataKeys.PASTE_PROVIDER, new ProjectViewTransferHandler(), PasteProvider::isPasteEnabled, PasteProvider::performPaste);
  }

  @NotNull
  public static AnAction delete() {
    return create("Delete", "DELETE", PlatformDataKeys.DELETE_ELEMENT_PROVIDER, null, DeleteProvider::canDeleteElement, DeleteProvider::deleteElement);
  }

  private static <P> AnAction create(String text, String keyStroke, DataKey<P> key, @Nullable P hostProvider,
                                     BiPredicate<P, DataContext> enabled, BiConsumer<P, DataContext> perform) {
    AnAction action = new AnAction(text) {
      @Override
      public void update(AnActionEvent e) {
        P provider = provider(e.getDataContext());
        e.getPresentation().setEnabled(provider != null && enabled.test(provider, e.getDataContext()));
      }

      @Override
      public void actionPerformed(AnActionEvent e) {
        perform.accept(provider(e.getDataContext()), e.getDataContext());
      }

      private P provider(DataContext dataContext) {
        P provider = key.getData(dataContext);
        // Falling back to a host provider happens only in this stub, and only Paste has one (the
        // project view handler); the IDE's Paste action uses just the data context's provider.
        return provider != null ? provider : hostProvider;
      }
    };
    // The key strokes are fixed here, while in the IDE these actions take their shortcuts from the
    // active keymap.
    action.setShortcutSet(new CustomShortcutSet(new Shortcut(KeyStroke.getKeyStroke(keyStroke))));
    return action;
  }
}
