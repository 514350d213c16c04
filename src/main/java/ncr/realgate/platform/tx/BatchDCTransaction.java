/*
 * Builds a DC transaction and initializes it at once, optionally setting the DCAccessor and
 * DCConfig system properties first.
 */
package ncr.realgate.platform.tx;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;

public class BatchDCTransaction extends DCTransaction {

    public BatchDCTransaction(AppContext env, String accsPath, String confPath) throws DbException {
        // Both properties are set only when both paths are given.
        if (accsPath != null && confPath != null) {
            System.setProperty("DCAccessor", accsPath) ;
            System.setProperty("DCConfig", confPath) ;
        }
        initialize(env);
    }

    public BatchDCTransaction(AppContext env) throws DbException {
        this(env, null, null) ;
    }
    
}
