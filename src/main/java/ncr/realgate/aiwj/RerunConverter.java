/*
 * Passes the AIW log bytes through unchanged, ignoring the context. `ByteArrayInputStream` wraps
 * the array without copying it.
 */
package ncr.realgate.aiwj;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import ncr.realgate.platform.AppContext;

public class RerunConverter implements RequestConverter {
    public InputStream convert(final AppContext appCtx,byte[] aiwLog) throws IOException {
        return new ByteArrayInputStream(aiwLog);
    }
}
