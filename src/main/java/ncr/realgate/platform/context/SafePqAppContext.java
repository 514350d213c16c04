/*
 * Combines SafeAppContext's armed, leak-checked connections with the Pq stream and inquiry-output
 * report list. All Pq calls go to a private PqContext, as in PqAppContextImpl. The parameterless
 * instance serves as a prototype, and its newInstance overloads create contexts from a pooled
 * connection or a data source.
 */
package ncr.realgate.platform.context;

import java.io.OutputStream;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.sql.DataSource;
import javax.sql.PooledConnection;

import ncr.realgate.platform.PqAppContext;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;

public class SafePqAppContext extends SafeAppContext
implements PqAppContext {
    
    /**
     * Each context object gets its own report state.
     */
    private PqContext pqContext = new PqContext();

    public SafePqAppContext(int seq, PooledConnection pc, TransactionBase tx, IoWriter iow,
            Snap snap, SystemInfo sinfo, ResourceLookup lkup) {
        super(seq, pc, tx, iow, snap, sinfo, lkup);
    }

    public SafePqAppContext(int seq, DataSource ds, TransactionBase tx, IoWriter iow,
            Snap snap, SystemInfo sinfo, ResourceLookup lkup) {
        super(seq, ds, tx, iow, snap, sinfo, lkup);
    }

    public SafePqAppContext() {
    }

    /**
     * Unlike SafeAppContext.newInstance, this does not copy the prototype's stack-trace setting to
     * the new context.
     */
    public ApplicationContextImpl newInstance(int seq, PooledConnection pc, 
                TransactionBase tx, IoWriter iow, Snap snap, 
                SystemInfo sinfo, ResourceLookup lkup) {
        return new SafePqAppContext(seq, pc, tx, iow, snap, sinfo, lkup); 
    }

    public ApplicationContextImpl newInstance(int seq, DataSource ds, 
            TransactionBase tx, IoWriter iow, Snap snap, 
            SystemInfo sinfo, ResourceLookup lkup) {
        return new SafePqAppContext(seq, ds, tx, iow, snap, sinfo, lkup); 
    }

    public void setPqOutputStream(OutputStream os) {
        pqContext.setPqOutputStream(os);
    }

    public OutputStream getPqOutputStream() {
        return pqContext.getPqOutputStream();
    }
    /**
     * Returns a new or emptied list. It must precede inqOutReport, which otherwise throws
     * NullPointerException.
     */
    public LinkedList createInqOutReports() {
        return pqContext.createInqOutReports();
    }
    public void inqOutReport(ListIterator newReport) {
        pqContext.inqOutReport(newReport);
    }
    /**
     * After this call, inqOutReport fails until createInqOutReports is called again.
     */
    public void clearInqOutReports() {
        pqContext.clearInqOutReports();
    }

}
