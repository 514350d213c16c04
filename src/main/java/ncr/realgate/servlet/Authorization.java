/*
 * Extends CreditAuthorization so that initEnvironment looks up "<servlet name>/TopElement" in
 * envCtx, passing "AuthorizationResp", and getTopElementName returns the resulting value.
 */
package ncr.realgate.servlet;

import javax.servlet.ServletException;

/**
 * 
 * <code>Authorization</code>
 * 
 */
public class Authorization extends CreditAuthorization {
  
  protected String topElement;
    
  protected String getTopElementName() {
    return topElement;
  }

  protected void initEnvironment() throws ServletException {
    super.initEnvironment();
    String nm = getServletName();
    topElement = lookup(envCtx, nm + "/TopElement",
        "AuthorizationResp");
    if (getDebugLevel() > 0) {
      System.out.println(nm + "/TopElement = <" + topElement + ">");
    }
  }
  
}
