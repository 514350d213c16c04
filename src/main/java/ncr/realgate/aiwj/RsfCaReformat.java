/*
 * `RsfReformat` variant with the top element `Authorization`. Before the base header is built, it
 * stamps the response's transaction type into the AIW record.
 */
package ncr.realgate.aiwj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import ncr.realgate.platform.CaAppContext;
import ncr.realgate.platform.context.ApplicationContextImpl;

public class RsfCaReformat extends RsfReformat {
    protected String getTopElementName() {
        return new String("Authorization");
    }
    protected void rsfHeader(ByteArrayOutputStream resp,byte[] aiw, ApplicationContextImpl ctx) throws IOException {
        // Writing into `aiw` before `super` copies its first 224 bytes is what makes the new type
        // appear in the header. This changes the caller's array, and `ctx` must be a
        // `CaAppContext`.
        RsfReformatHelper.setTr_type(aiw,((CaAppContext)ctx).getResponse().getTxType());
        super.rsfHeader(resp,aiw,ctx);
    }
}
