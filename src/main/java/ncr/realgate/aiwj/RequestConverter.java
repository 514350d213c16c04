/*
 * Contract for turning a raw AIW log record into an input stream for a given application context.
 */
package ncr.realgate.aiwj;

import java.io.IOException;
import java.io.InputStream;

import ncr.realgate.platform.AppContext;

public interface RequestConverter {
    public InputStream convert(AppContext appCtx,byte[] aiwLog) throws IOException;
}
