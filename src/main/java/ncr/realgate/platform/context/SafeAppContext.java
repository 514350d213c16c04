/*
 * Application context that wraps every connection from ApplicationContextImpl through
 * JdbcManager.arm and serves as JdbcManager's own listener. It logs leaked resources and, at high
 * debug levels, duplicate closes through the context's IoWriter. Closing a connection first clears
 * JdbcManager's tracking and then lets the superclass end the transaction. Contexts made with
 * newInstance copy the prototype's stack-trace setting.
 */
package ncr.realgate.platform.context;

import java.sql.Connection;

import javax.sql.DataSource;
import javax.sql.PooledConnection;

import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;

public class SafeAppContext extends ApplicationContextImpl
implements JdbcManager.ResourceErrorEventListener {

    /**
     * Built from the inherited spmItem during field initialization, which runs after the
     * superclass constructor, so it sees the value that constructor left.
     */
    private JdbcManager jdbcManager = new JdbcManager(spmItem, this);
    public SafeAppContext() {
    }

    public SafeAppContext(int seq, PooledConnection pc, TransactionBase tx, IoWriter iow,
            Snap snap, SystemInfo sinfo, ResourceLookup lkup) {
        super(seq, pc, tx, iow, snap, sinfo, lkup);
    }
    
    public SafeAppContext(int seq, DataSource ds, TransactionBase tx, IoWriter iow, Snap snap,
            SystemInfo sinfo, ResourceLookup lkup) {
        super(seq, ds, tx, iow, snap, sinfo, lkup);
    }

    /**
     * Only the stack-trace flag is copied; each new context has its own JdbcManager.
     */
    public ApplicationContextImpl newInstance(int seq, PooledConnection pc, TransactionBase tx, 
            IoWriter iow, Snap snap, SystemInfo sinfo, ResourceLookup lkup) {
        SafeAppContext sa = new SafeAppContext(seq, pc, tx, iow, snap, sinfo, lkup);
        sa.setRequiredStackTrace(getRequiredStackTrace());
        return sa;
    }

    public ApplicationContextImpl newInstance(int seq, DataSource ds, TransactionBase tx, 
            IoWriter iow, Snap snap, SystemInfo sinfo, ResourceLookup lkup) {
        SafeAppContext sa = new SafeAppContext(seq, ds, tx, iow, snap, sinfo, lkup);
        sa.setRequiredStackTrace(getRequiredStackTrace());
        return sa;
    }
    
    /**
     * Any string other than "true", ignoring case, turns stack traces off; null also gives false.
     */
    public void setRequiredStackTrace(String newValue) {
        jdbcManager.setRequiredStackTrace(Boolean.valueOf(newValue).booleanValue());
    }
    
    /**
     * Returns "true" or "false", which round-trips through setRequiredStackTrace.
     */
    public String getRequiredStackTrace() {
        return String.valueOf(jdbcManager.getRequiredStackTrace());
    }
    
    /**
     * Each call arms the superclass connection again; the wrapper is not cached here.
     */
    public Connection getConnection() {
        Connection c = super.getConnection();
        return jdbcManager.arm(c);
    }

    /**
     * Tracking is cleared before the superclass commits or rolls back and closes the connection.
     */
    public void closeConnection(boolean commitable) {
        jdbcManager.clearConnection();
        super.closeConnection(commitable);
    }
    
    /**
     * The result of JdbcManager.checkResource is discarded; this method always returns true.
     */
    public boolean checkResource(String app) {
        jdbcManager.checkResource(app);
        return true;
    }
    
    /**
     * An empty snapshot is written when no stack was captured, so the array holds no null element.
     */
    public void leak(String app, String name, Throwable stack) {
        writeIoW(' ', app, "DB", 
                name+" not closed", new Snap.SnapInfo[] {
                stack == null ? Snap.getEmptyInfo() : writeSnap(name, stack), });
    }
    
    /**
     * Logged only when getDebugLevel() is above 3, for example 4; at 3 or below, duplicate closes
     * are silent.
     */
    public void duplicate(String app, String name, Throwable stack) {
        if (getDebugLevel() > 3) {
            writeIoW(' ', app, "DB", 
                    name+" duplecate close call", new Snap.SnapInfo[] {
                    stack == null ? Snap.getEmptyInfo() : writeSnap(name, stack), });
        }
    }
}
