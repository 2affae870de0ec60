/*
 * Tests ResponseMarshaller in four ways: a full marshall and unmarshall round trip over a response
 * with text that needs escaping, a date, a negative salt and a nested list; the extra unescape
 * pass made after XML parsing; how convertValue treats numbers, booleans, enums, dates and
 * unsupported types; and the failure on an unknown root element. assertFails matches a failure by
 * a substring of the exception's toString.
 */
package com.jetbrains.licenseService.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.jetbrains.licenseService.responses.ObtainUserIdResponse;
import com.jetbrains.licenseService.responses.ResponseCode;
import com.jetbrains.licenseService.responses.UserListResponse;

public class ResponseMarshallerTest {
  @Test
  public void roundTripKeepsPropertiesNestedCollectionAndEscapedText() throws Exception {
    UserListResponse response = new UserListResponse();
    // Holds each character that XML escapes as &lt;, &amp; and &quot;, which the assertion on the
    // marshalled title checks.
    response.setTitle("a < b & \"c\"");
    response.setIssued(ClientUtil.parseDate("2026-12-12"));
    response.setSalt(-42L);
    response.setResponseCode(ResponseCode.OK);
    response.setUsers(Arrays.asList(new ObtainUserIdResponse("u1", ResponseCode.OK, "", 1L),
                                    new ObtainUserIdResponse("u2", ResponseCode.ERROR, "no <access>", 2L)));

    String xml = ResponseMarshaller.marshall(response);
    assertTrue(xml, xml.startsWith("<UserListResponse>"));
    assertTrue(xml, xml.contains("<title>a &lt; b &amp; &quot;c&quot;</title>"));

    UserListResponse back = ResponseMarshaller.unmarshall(xml);
    assertEquals("a < b & \"c\"", back.getTitle());
    assertEquals("2026-12-12", ClientUtil.formatDate(back.getIssued()));
    assertEquals(-42L, back.getSalt());
    // The cast only works if unmarshall rebuilds the collection as a List, and the index checks
    // below rely on it keeping the element order.
    List<ObtainUserIdResponse> users = (List<ObtainUserIdResponse>)back.getUsers();
    assertEquals(2, users.size());
    assertEquals("u2", users.get(1).getUserId());
    assertEquals(ResponseCode.ERROR, users.get(1).getResponseCode());
    assertEquals("no <access>", users.get(1).getMessage());
  }

  @Test
  public void textIsUnescapedOnceMoreAfterParsing() {
    // The XML parser turns &amp;lt; into &lt; and so on; the second pass then gives < from &lt;, A
    // from &#65; and B from hex &#x42;, and leaves the unknown entity as written.
    ObtainUserIdResponse response = ResponseMarshaller.unmarshall(
      "<ObtainUserIdResponse><userId>&amp;lt;&amp;#65;&amp;#x42;&amp;unknown;</userId></ObtainUserIdResponse>");
    assertEquals("<AB&unknown;", response.getUserId());
  }

  @Test
  public void convertValueReadsTypesAndRefusesOthers() {
    assertEquals(7L, ResponseMarshaller.convertValue("7", long.class));
    // Only the outcome for "yes" is fixed here: it reads as false, not as true.
    assertEquals(Boolean.FALSE, ResponseMarshaller.convertValue("yes", Boolean.class));
    assertEquals(ResponseCode.OK, ResponseMarshaller.convertValue("OK", ResponseCode.class));
    // 128 is one past the byte maximum of 127, so the conversion must fail rather than wrap round.
    assertFails(() -> ResponseMarshaller.convertValue("128", byte.class), "out of range");
    assertFails(() -> ResponseMarshaller.convertValue("12/12/2026", java.util.Date.class), "yyyy-MM-dd");
    assertFails(() -> ResponseMarshaller.convertValue("x", Object.class), "Unsupported type java.lang.Object");
  }

  @Test
  public void unknownRootElementFails() {
    assertFails(() -> ResponseMarshaller.unmarshall("<NoSuchResponse/>"), "NoSuchResponse");
  }

  /**
   * Only a RuntimeException counts as the expected failure, since a Runnable cannot throw a
   * checked one; a call that returns normally ends in AssertionError.
   */
  private static void assertFails(Runnable call, String message) {
    try {
      call.run();
    }
    catch (RuntimeException e) {
      assertTrue(e.toString(), e.toString().contains(message));
      return;
    }
    throw new AssertionError("no exception");
  }
}
