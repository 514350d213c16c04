/*
 * Application context that adds two log outputs to ApplicationContextImpl. writeIoW forwards to
 * the inherited IoWriter, and writeUserLog writes to a UserLog. Both constructors find the log
 * directory through the ResourceLookup key "iowPath", with "/var/tmp" as the default, and name the
 * file "NSPLOG" under the server ID. The newInstance methods let a template made with the
 * no-argument constructor build fully set-up contexts from either a PooledConnection or a
 * DataSource.
 */
package ncr.realgate.platform.context;

import javax.sql.DataSource;
import javax.sql.PooledConnection;

import ncr.realgate.platform.IowAppContext;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.UserLog;

public class IowAppContextImpl
	extends
		ApplicationContextImpl
	implements
		IowAppContext {
	/**
	 * The log is static and shared by all instances. The first constructed context fixes its path
	 * and server ID, and later contexts reuse it unchanged.
	 */
	private static UserLog userLog = null;

	public IowAppContextImpl(
		int seq,
		PooledConnection pc,
		TransactionBase tx,
		IoWriter iow,
		Snap snap,
		SystemInfo sinfo,
		ResourceLookup lkup) {

		super(seq, pc, tx, iow, snap, sinfo, lkup);
		String iowPath = (String) lkup.lookup("iowPath");
		if (iowPath == null) {
			iowPath = "/var/tmp";
		}
		setupUserLog(iowPath, sinfo.getServerID(), "NSPLOG");
	}

	public IowAppContextImpl(
		int seq,
		DataSource ds,
		TransactionBase tx,
		IoWriter iow,
		Snap snap,
		SystemInfo sinfo,
		ResourceLookup lkup) {

		super(seq, ds, tx, iow, snap, sinfo, lkup);
		String iowPath = (String) lkup.lookup("iowPath");
		if (iowPath == null) {
			iowPath = "/var/tmp";
		}
		setupUserLog(iowPath, sinfo.getServerID(), "NSPLOG");
	}

	private void setupUserLog(String path, String serverid, String fname) {
		if (userLog == null) {
			userLog = new UserLog(path, serverid, fname);
		}
	}

	//テンプレート用
	public IowAppContextImpl() {
		// A template built this way never calls setupUserLog, so it does not create the shared
		// log.
		super();
	}

	public ApplicationContextImpl newInstance(
		int seq,
		PooledConnection pc,
		TransactionBase tx,
		IoWriter iow,
		Snap snap,
		SystemInfo sinfo,
		ResourceLookup lkup) {
		return new IowAppContextImpl(seq, pc, tx, iow, snap, sinfo, lkup);
	}

	public ApplicationContextImpl newInstance(
		int seq,
		DataSource ds,
		TransactionBase tx,
		IoWriter iow,
		Snap snap,
		SystemInfo sinfo,
		ResourceLookup lkup) {
		return new IowAppContextImpl(seq, ds, tx, iow, snap, sinfo, lkup);
	}

	public void writeIoW(
		char level,
		String serverID,
		String time,
		String name,
		String id,
		CharSequence msg) {

		if (ioWriter != null) {
			ioWriter.write(level, serverID, time, name, id, msg);
		}
	}

	public void writeUserLog(
		char level,
		String serverID,
		String time,
		String name,
		String id,
		CharSequence msg) {
		// Stays null until some context is built with one of the lookup-based constructors; until
		// then, messages are dropped.
		if (userLog != null) {
			userLog.write(level, serverID, time, name, id, msg);

		}
	}
}
