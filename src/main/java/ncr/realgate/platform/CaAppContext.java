/*
 * Contract for contexts that hold one response object between set, get and destroy calls.
 */
package ncr.realgate.platform;

public interface CaAppContext {

  public void setResponse(ResponseBase rsp);

  public ResponseBase getResponse();

  public ResponseBase createResponse();

  public void destroyResponse();
}
