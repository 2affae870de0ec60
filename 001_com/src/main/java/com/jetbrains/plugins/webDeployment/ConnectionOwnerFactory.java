/*
 * Builds connection owners that keep an optional project and an optional component. Questions and
 * messages run through WaitForProgressToShow.runOrInvokeAndWaitAboveProgress, so a dialog can open
 * while a progress is showing. The hash that decides which connections are shared comes from the
 * project's object identity. Disposables handed in are tied to the project, or to the application
 * when the owner has no project.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.CommonBundle;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.util.WaitForProgressToShow;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connection owners ask their questions in dialogs over the project or the component, and tie
 * connection pools to the project's lifetime (or the application's when there is no project).
 */
public class ConnectionOwnerFactory {
  /**
   * Instances come only from the static factories.
   */
  private ConnectionOwnerFactory() {
  }

  @NotNull
  public static ConnectionOwner createConnectionOwner(@Nullable Project project) {
    return new DialogConnectionOwner(project, null);
  }

  @NotNull
  public static ConnectionOwner createConnectionOwner(@Nullable Component component) {
    return new DialogConnectionOwner(null, component);
  }

  @NotNull
  public static ConnectionOwner createConnectionOwner(@Nullable Project project, @Nullable Component component) {
    return new DialogConnectionOwner(project, component);
  }

  /**
   * Either field may be null; dialogs fall back on the project whenever the component alone cannot
   * be used.
   */
  private static class DialogConnectionOwner implements ConnectionOwner {
    @Nullable private final Project myProject;
    @Nullable private final Component myComponent;

    private DialogConnectionOwner(@Nullable Project project, @Nullable Component component) {
      myProject = project;
      myComponent = component;
    }

    @Override
    public boolean promptYesNo(@NotNull final String question, @NotNull final String title, @Nullable ProgressIndicator indicator) {
      // The anonymous runnable cannot assign a local, so the answer goes through a Ref; it starts
      // as false, so an unset answer counts as no.
      final Ref<Boolean> result = new Ref<Boolean>(false);
      WaitForProgressToShow.runOrInvokeAndWaitAboveProgress(new Runnable() {
        @Override
        public void run() {
          // The component is the dialog parent only when there is no project and a component is
          // given; otherwise the project is used, even when it is null.
          final int answer = myProject == null && myComponent != null
                             ? Messages.showYesNoDialog(myComponent, question, title, Messages.getQuestionIcon())
                             : Messages.showYesNoDialog(myProject, question, title, Messages.getQuestionIcon());
          // Any answer other than YES, such as closing the dialog, becomes false.
          result.set(answer == Messages.YES);
        }
      });
      return result.get();
    }

    @Override
    public void showMessage(@NotNull final String title, @NotNull final String message, @Nullable WebServerConfig server,
                            @Nullable ProgressIndicator indicator, @Nullable final DialogWrapper.DoNotAskOption dontShowAgain) {
      WaitForProgressToShow.runOrInvokeAndWaitAboveProgress(new Runnable() {
        @Override
        public void run() {
          // Only the project parents this dialog, even when a component is set. It has a single OK
          // button at index 0, and dontShowAgain lets the user switch the message off.
          Messages.showDialog(myProject, message, title, new String[]{CommonBundle.getOkButtonText()}, 0,
                              Messages.getInformationIcon(), dontShowAgain);
        }
      });
    }

    /**
     * Owners of one project share a hash, so they share connections.
     */
    @Nullable
    @Override
    public String getHash() {
      // The value depends on the Project object's identity, not its name: two owners made for the
      // same Project give the same hex string, and owners without a project have no hash.
      return myProject == null ? null : Integer.toHexString(System.identityHashCode(myProject));
    }

    @Override
    public void registerDisposable(@Nullable Disposable disposable) {
      // A null disposable is ignored.
      if (disposable == null) return;
      // The parent is the project when there is one, so the disposable is disposed with it;
      // without a project it lives as long as the application.
      Disposer.register(myProject != null ? myProject : ApplicationManager.getApplication(), disposable);
    }

    @Nullable
    @Override
    public Project getProjectForDialogCreation() {
      return myProject;
    }

    @Nullable
    @Override
    public Component getComponentForDialogCreation() {
      return myComponent;
    }
  }
}
