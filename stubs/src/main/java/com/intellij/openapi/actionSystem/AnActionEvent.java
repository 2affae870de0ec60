// Stand-in for the host IDE's AnActionEvent: the data context, place and presentation an action is updated and performed with.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.InputEvent;

public class AnActionEvent {
  private final InputEvent myInputEvent;
  private final DataContext myDataContext;
  private final String myPlace;
  private final Presentation myPresentation;

  public AnActionEvent(@Nullable InputEvent inputEvent, @NotNull DataContext dataContext, @NotNull String place,
                       @NotNull Presentation presentation) {
    myInputEvent = inputEvent;
    myDataContext = dataContext;
    myPlace = place;
    myPresentation = presentation;
  }

  /** An event carrying a copy of the action's template presentation. */
  @NotNull
  public static AnActionEvent createFromAnAction(@NotNull AnAction action, @Nullable InputEvent inputEvent, @NotNull String place,
                                                 @NotNull DataContext dataContext) {
    return new AnActionEvent(inputEvent, dataContext, place, action.getTemplatePresentation().clone());
  }

  @Nullable
  public InputEvent getInputEvent() {
    return myInputEvent;
  }

  @NotNull
  public DataContext getDataContext() {
    return myDataContext;
  }

  @NotNull
  public String getPlace() {
    return myPlace;
  }

  @NotNull
  public Presentation getPresentation() {
    return myPresentation;
  }

  @Nullable
  public Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }

  @Nullable
  public <T> T getData(@NotNull DataKey<T> key) {
    return key.getData(myDataContext);
  }

  @NotNull
  public <T> T getRequiredData(@NotNull DataKey<T> key) {
    T data = getData(key);
    if (data == null) throw new IllegalStateException("No " + key.getName() + " in the data context");
    return data;
  }
}
