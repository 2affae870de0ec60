/*
 * Points the service URL property at the URL of a LicenseServerStandIn object, logs in through
 * obtainUserId and prints the reply's code and message. It then sends a request for an action
 * named checkLicense, which has no properties of its own, and prints any exception that request
 * throws. The server is stopped in finally, so it ends even when a call fails.
 */
import com.jetbrains.licenseService.requests.AbstractRequest;
import com.jetbrains.licenseService.requests.ObtainUserIdRequest;
import com.jetbrains.licenseService.responses.ObtainUserIdResponse;
import com.jetbrains.licenseService.util.RpcUtil;
import com.jetbrains.licenseService.util.ServiceConfig;
import standin.LicenseServerStandIn;

/** Logs in and makes one call against the stand-in licence server, and prints what comes back. */
public class LicenseClientExample {
  public static void main(String[] args) throws Exception {
    LicenseServerStandIn server = new LicenseServerStandIn();
    System.setProperty(ServiceConfig.SERVICE_URL_PROPERTY, server.getUrl());
    try {
      ObtainUserIdResponse login = RpcUtil.executeRpc(new ObtainUserIdRequest("user", "secret"));
      System.out.println("login: " + login.getResponseCode() + " " + login.getMessage());
      try {
        RpcUtil.executeRpc(new AbstractRequest<ObtainUserIdResponse>() {
          public String getActionName() {
            return "checkLicense";
          }
        });
      }
      catch (Exception e) {
        System.out.println("checkLicense: " + e);
      }
    }
    finally {
      server.stop();
    }
  }
}
