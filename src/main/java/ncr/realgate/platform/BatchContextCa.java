/*
 * BatchContext that also carries one ResponseBase through set, get and destroy. The shorter
 * constructors fill in debug level 5, a snap under /tmp and a trace to standard output.
 */
package ncr.realgate.platform;

import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

public class BatchContextCa extends BatchContext implements CaAppContext {

  private ResponseBase response = null;

  public BatchContextCa() {
    this(5);
  }

  public BatchContextCa(int debugLevel) {
    this(debugLevel,new Snap("/tmp","TestCon"));
  }

  public BatchContextCa(int debugLevel,Snap snap) {
    // No IoWriter is supplied along this path.
    this(debugLevel,snap,new Trace(System.out),null);
  }

  public BatchContextCa(int debugLevel,Snap snap,Trace trace,
                        IoWriter ioWriter) {
    super(debugLevel,snap,trace,ioWriter);
  }

  public void setResponse(ResponseBase rsp){
    // Checked only when assertions are enabled.
    assert rsp!=null;
    response = rsp;
  }

  public ResponseBase getResponse() {
    assert response!=null;
    return response;
  }

  /**
   * Creates nothing: returns the response given to setResponse.
   */
  public ResponseBase createResponse(){
    return getResponse();
  }

  public void destroyResponse() {
    response = null;
  }

}
