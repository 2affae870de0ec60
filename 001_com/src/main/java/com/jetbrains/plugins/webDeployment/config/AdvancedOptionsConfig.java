/*
 * Per-server transfer options kept as a mutable bean and saved as XML attributes through the
 * annotated getters. The defaults are passive mode on, timestamps NEVER, no connection limit,
 * Clear protection and an empty control encoding; the other flags are off. clone makes a
 * field-by-field copy, which is a full copy here because each field is a primitive, an enum or an
 * immutable String. equals and hashCode use all nine fields, so two configs are equal only when
 * every option matches. Callers can compare a clone with the original to find out whether the user
 * changed anything.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.util.xmlb.annotations.Attribute;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Protocol options of a server beyond host and credentials; which of them apply depends on the
 * access type.
 */
public class AdvancedOptionsConfig implements Cloneable {
  /**
   * When to ask an FTP server for exact modification times: NEVER, only for checks and comparisons
   * (WHEN_NEEDED), or also for every listing (ALWAYS).
   */
  public enum AccurateTimestamps {
    NEVER, WHEN_NEEDED, ALWAYS
  }

  /**
   * The FTPS data channel protection level of the PROT command; the value is the command's letter.
   */
  public enum DataChannelProtectionLevel {
    /**
     * The letters are C, S, E and P, in that order.
     */
    Clear('C'), Safe('S'), Confidential('E'), Private('P');

    private final char myCode;

    DataChannelProtectionLevel(char code) {
      myCode = code;
    }

    /**
     * The char widens to its code, so Private gives 'P', which is 80.
     */
    public int getValue() {
      return myCode;
    }

    @NonNls
    @NotNull
    public String getPresentableValue() {
      // For example "Private (P)", the enum name followed by the command letter.
      return name() + " (" + myCode + ")";
    }
  }

  private boolean myShowHiddenFiles;
  /**
   * Passive mode is the only boolean option that starts out true.
   */
  private boolean myPassiveMode = true;
  private AccurateTimestamps myAccurateTimestamps = AccurateTimestamps.NEVER;
  private int myMaxConnections = Integer.MAX_VALUE;
  private boolean myCompatibilityMode;
  private DataChannelProtectionLevel myDataChannelProtectionLevel = DataChannelProtectionLevel.Clear;
  /**
   * Starts as "" instead of null, but the setter accepts null, which is why equals compares it
   * with Objects.equals.
   */
  private String myControlEncoding = "";
  private boolean myMuteSftpMessages;
  private boolean myForceListCommand;

  /**
   * The attribute name, not the property name, is the key in storage, so renaming it would leave
   * values stored under the old name unread.
   */
  @Attribute("showHiddenFiles")
  public boolean isShowHiddenFiles() {
    return myShowHiddenFiles;
  }

  public void setShowHiddenFiles(boolean showHiddenFiles) {
    myShowHiddenFiles = showHiddenFiles;
  }

  @Attribute("passiveMode")
  public boolean isPassiveMode() {
    return myPassiveMode;
  }

  public void setPassiveMode(boolean passiveMode) {
    myPassiveMode = passiveMode;
  }

  @Attribute("accurateTimestamps")
  public AccurateTimestamps getAccurateTimestamps() {
    return myAccurateTimestamps;
  }

  public void setAccurateTimestamps(AccurateTimestamps accurateTimestamps) {
    myAccurateTimestamps = accurateTimestamps;
  }

  /**
   * Integer.MAX_VALUE means no limit.
   */
  @Attribute("maxConnections")
  public int getMaxConnections() {
    return myMaxConnections;
  }

  public void setMaxConnections(int maxConnections) {
    myMaxConnections = maxConnections;
  }

  @Attribute("compatibilityMode")
  public boolean isCompatibilityMode() {
    return myCompatibilityMode;
  }

  public void setCompatibilityMode(boolean compatibilityMode) {
    myCompatibilityMode = compatibilityMode;
  }

  /**
   * The stored name "dataProtectionLevel" differs from the property name; keep the two apart when
   * editing.
   */
  @Attribute("dataProtectionLevel")
  public DataChannelProtectionLevel getDataChannelProtectionLevel() {
    return myDataChannelProtectionLevel;
  }

  public void setDataChannelProtectionLevel(DataChannelProtectionLevel dataChannelProtectionLevel) {
    myDataChannelProtectionLevel = dataChannelProtectionLevel;
  }

  @Attribute("controlEncoding")
  public String getControlEncoding() {
    return myControlEncoding;
  }

  public void setControlEncoding(String controlEncoding) {
    myControlEncoding = controlEncoding;
  }

  @Attribute("muteSftpMessages")
  public boolean isMuteSftpMessages() {
    return myMuteSftpMessages;
  }

  public void setMuteSftpMessages(boolean muteSftpMessages) {
    myMuteSftpMessages = muteSftpMessages;
  }

  @Attribute("forceListCommand")
  public boolean isForceListCommand() {
    return myForceListCommand;
  }

  public void setForceListCommand(boolean forceListCommand) {
    myForceListCommand = forceListCommand;
  }

  @Override
  public AdvancedOptionsConfig clone() {
    try {
      // The class implements Cloneable, so super.clone does not throw here; the catch only
      // satisfies the checked exception.
      return (AdvancedOptionsConfig)super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final AdvancedOptionsConfig that = (AdvancedOptionsConfig)o;
    // Reference comparison suffices for enum fields; the String field needs Objects.equals because
    // it may be null.
    return myShowHiddenFiles == that.myShowHiddenFiles &&
           myPassiveMode == that.myPassiveMode &&
           myAccurateTimestamps == that.myAccurateTimestamps &&
           myMaxConnections == that.myMaxConnections &&
           myCompatibilityMode == that.myCompatibilityMode &&
           myDataChannelProtectionLevel == that.myDataChannelProtectionLevel &&
           Objects.equals(myControlEncoding, that.myControlEncoding) &&
           myMuteSftpMessages == that.myMuteSftpMessages &&
           myForceListCommand == that.myForceListCommand;
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, so equal configs give equal hashes.
    return Objects.hash(myShowHiddenFiles, myPassiveMode, myAccurateTimestamps, myMaxConnections, myCompatibilityMode,
                        myDataChannelProtectionLevel, myControlEncoding, myMuteSftpMessages, myForceListCommand);
  }
}
