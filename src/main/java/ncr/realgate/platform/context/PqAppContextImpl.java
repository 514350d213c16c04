/*
 * Application context that adds a Pq output stream and an inquiry-output report list to
 * ApplicationContextImpl, forwarding every such call to a private PqContext. The parameterless
 * instance acts as a prototype. Its newInstance overloads build a working context from either a
 * PooledConnection or a DataSource. Each context built that way gets its own fresh PqContext, so
 * report state is not shared between contexts.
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

public class PqAppContextImpl extends ApplicationContextImpl 
implements PqAppContext {

    /**
     * One PqContext per context object; it holds both the stream and the report list.
     */
    private PqContext pqContext = new PqContext();
    /**
     * Package-private; other code obtains instances through newInstance on a prototype.
     */
    PqAppContextImpl(int seq, PooledConnection pc, TransactionBase tx, IoWriter iow,
            Snap snap, SystemInfo sinfo, ResourceLookup lkup) {
        super(seq, pc, tx, iow, snap, sinfo, lkup);
    }
    PqAppContextImpl(int seq, DataSource ds, TransactionBase tx, IoWriter iow, Snap snap,
            SystemInfo sinfo, ResourceLookup lkup) {
        super(seq, ds, tx, iow, snap, sinfo, lkup);
    }

    public PqAppContextImpl() {
    }

    /**
     * The two overloads differ only in the connection source passed to the superclass constructor.
     */
    public ApplicationContextImpl newInstance(int seq, PooledConnection pc, TransactionBase tx, 
            IoWriter iow, Snap snap, SystemInfo sinfo, ResourceLookup lkup) {
        return new PqAppContextImpl(seq, pc, tx, iow, snap, sinfo, lkup);
    }

    public ApplicationContextImpl newInstance(int seq, DataSource ds, TransactionBase tx, IoWriter iow, Snap snap,
            SystemInfo sinfo, ResourceLookup lkup) {
        return new PqAppContextImpl(seq, ds, tx, iow, snap, sinfo, lkup);
    }

    public void setPqOutputStream(OutputStream os) {
        pqContext.setPqOutputStream(os);
    }

    public OutputStream getPqOutputStream() {
        return pqContext.getPqOutputStream();
    }

    /**
     * Must be called before inqOutReport. A second call empties and returns the same list object.
     */
    public LinkedList createInqOutReports() {
        return pqContext.createInqOutReports();
    }

    /**
     * Appends all remaining elements of the iterator; it throws NullPointerException if no list
     * has been created.
     */
    public void inqOutReport(ListIterator newReport) {
        pqContext.inqOutReport(newReport);
    }
    
    /**
     * Discards the list, so inqOutReport fails until createInqOutReports is called again.
     */
    public void clearInqOutReports() {
        pqContext.clearInqOutReports();
    }

}
