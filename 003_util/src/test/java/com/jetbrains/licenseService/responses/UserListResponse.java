/*
 * A response bean with a title, an issue date and a collection of nested user-id responses, beside
 * the salt and response code it inherits from AbstractResponse; the marshaller test round-trips it
 * to check dates and nested collections.
 */
package com.jetbrains.licenseService.responses;

import java.util.Collection;
import java.util.Date;

public class UserListResponse extends AbstractResponse {
  private String myTitle;
  private Date myIssued;
  private Collection<ObtainUserIdResponse> myUsers;

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public Date getIssued() {
    return myIssued;
  }

  public void setIssued(Date issued) {
    myIssued = issued;
  }

  public Collection<ObtainUserIdResponse> getUsers() {
    return myUsers;
  }

  public void setUsers(Collection<ObtainUserIdResponse> users) {
    myUsers = users;
  }
}
