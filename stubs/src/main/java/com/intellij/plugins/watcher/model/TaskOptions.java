// Stand-in for the host's file watcher task settings: what to run, on which files, with which arguments and output.
package com.intellij.plugins.watcher.model;

public class TaskOptions {
  private String myName;
  private String myDescription;
  private String myFileExtension;
  private String myScopeName;
  private String myProgram;
  private String myArguments;
  private String myOutput;
  private String myWorkingDir;

  public void setName(String name) {
    myName = name;
  }

  public void setDescription(String description) {
    myDescription = description;
  }

  public void setFileExtension(String fileExtension) {
    myFileExtension = fileExtension;
  }

  public void setScopeName(String scopeName) {
    myScopeName = scopeName;
  }

  public void setProgram(String program) {
    myProgram = program;
  }

  public void setArguments(String arguments) {
    myArguments = arguments;
  }

  public void setOutput(String output) {
    myOutput = output;
  }

  public void setWorkingDir(String workingDir) {
    myWorkingDir = workingDir;
  }

  public String getName() {
    return myName;
  }

  public String getDescription() {
    return myDescription;
  }

  public String getFileExtension() {
    return myFileExtension;
  }

  public String getScopeName() {
    return myScopeName;
  }

  public String getProgram() {
    return myProgram;
  }

  public String getArguments() {
    return myArguments;
  }

  public String getOutput() {
    return myOutput;
  }

  public String getWorkingDir() {
    return myWorkingDir;
  }
}
