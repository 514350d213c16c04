/*
 * Credit authorization servlet whose replies use the LayawayResp top element.
 */
package ncr.realgate.servlet;

public class LayawayAuthorization extends CreditAuthorization {
    protected String getTopElementName() {
        return "LayawayResp";
    }
}
