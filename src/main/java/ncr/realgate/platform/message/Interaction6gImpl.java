/*
 * Builds a binary header for a message and stores header plus payload as one BLOB row in
 * TXL_MSGSEND, then adds a control row unless the send type is MSEND_LOGONLY. send fills the
 * header, then calls four steps in a fixed order on the context's connection: createData inserts a
 * row with an empty BLOB using ESQ_MSGSEND.NEXTVAL, getCurrentSequence reads that number back
 * through CURRVAL, insertData streams the bytes into the BLOB, and createControl inserts into a
 * control table keyed by the same CURRVAL. Numeric header fields are packed as two decimal digits
 * per byte by setSK and setLK.
 */
package ncr.realgate.platform.message;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.aiwlog.AiwLog;
import ncr.realgate.util.Nibble;
import ncr.realgate.util.Trace;

import oracle.sql.BLOB;

class Interaction6gImpl implements MessageSend.Interaction {
	static final int STOREH_OFFSET = 144;

	static Interaction6gImpl getInstance() {
		return InteractionHolder.instance;
	}

	Interaction6gImpl() {
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.message.MessageSend.Interaction#send(ncr.realgate.platform.AppContext, ncr.realgate.platform.message.Message)
	 */
	public void send(final AppContext env, final Message message)
			throws TxException {
		// The class object is cached lazily in a static field and used only to create the trace
		// printer.
		if (interaction6gImplClass == null) {
			interaction6gImplClass = Interaction6gImpl.class;
		}
		final Trace.Printer ptr = env.createPrinter(interaction6gImplClass);
		ptr.methodEnter("send");

		final byte[] data = message.getData();
		final byte[] aiwh = new byte[AiwLog.AIWH_LEN];
		// The business date comes from the store info for the message's corporate ID and is stored
		// as a SQL date.
		final Date today = new Date(env.getStoreInfo().getToday(message.getCorporateID()).getTimeInMillis());

		// The header array starts zero-filled, so an MTC of 0 leaves those bytes as zero.
		if (message.getMtc() != 0) {
			Nibble.setIntToLS(message.getMtc(), aiwh, 48);
		}
		AiwLog.PlatformHeader.setOffset(aiwh, AiwLog.AIWH_LEN);
		AiwLog.PlatformHeader.setLength(aiwh, data.length);
		// Only the first two converted bytes are copied; a null ID leaves both bytes zero.
		if (message.getHostID() != null) {
			final byte[] bhost = Nibble.toBytes(message.getHostID());
			aiwh[STOREH_OFFSET+0] = bhost[0];
			aiwh[STOREH_OFFSET+1] = bhost[1];
		}
		if (message.getCcpID() != null) {
			final byte[] bccp = Nibble.toBytes(message.getCcpID());
			aiwh[STOREH_OFFSET+2] = bccp[0];
			aiwh[STOREH_OFFSET+3] = bccp[1];
		}
		setSK(aiwh, STOREH_OFFSET+4, message.getDeviceType());
		// Flags are stored as 1 or 0 at +7 and +6, in that order.
		aiwh[STOREH_OFFSET+7] = (byte) (message.isReal()?1:0);
		aiwh[STOREH_OFFSET+6] = (byte) (message.isRecoverable()?1:0);
		Nibble.setIntToBS(message.getTxType(),aiwh,STOREH_OFFSET+8);
		setSK(aiwh, STOREH_OFFSET+10, message.getGQ());
		setSK(aiwh, STOREH_OFFSET+12, message.getTQ());
		setSK(aiwh, STOREH_OFFSET+14, message.getMlcNo());
		setLK(aiwh, STOREH_OFFSET+16, message.getApplicationAddress());
		setSK(aiwh, STOREH_OFFSET+20, message.getStoreID());
		setSK(aiwh, STOREH_OFFSET+22, message.getTerminalID());
		setLK(aiwh, STOREH_OFFSET+24, message.getTransactionID());

		if (env.isDebugging()) {
			ptr.println("AIW Header", aiwh);
		}

		// Upper-casing means createControl's letter tests and the stored destination ID do not
		// depend on the caller's case.
		final String svrid = message.getDestinationID().toUpperCase();
		try {
			createData(env, today, svrid, message.getType());
			// CURRVAL reads the value last drawn by NEXTVAL in this session, so this must follow
			// createData on the same connection.
			final long sequence = getCurrentSequence(env);
			insertData(env, sequence, aiwh, data);
			if (message.getType() != Message.MSEND_LOGONLY) {
				createControl(env, today, svrid);
			}
		} catch (final SQLException e) {
			throw new TxException("TXL_MSGSEND Insert", e);
		} catch (final IOException e) {
			throw new TxException("TXL_MSGSEND Blob", e);
		}

		ptr.methodExit();
	}

	private void createData(
		final AppContext env, final Date today, final String svrid, final int type)
		throws SQLException, TxException
	{
		PreparedStatement stm = null;
		int rc = 0;
		try {
			stm = env.getConnection().prepareStatement(
					"insert into TXL_MSGSEND (MS_SEQNR, MS_DSTID, MS_TYPE, BizDate, MS_DATA) values (ESQ_MSGSEND.NEXTVAL, ?, ?, ?, empty_blob())");
			stm.setString(1, svrid);
			stm.setInt(2, type);
			stm.setDate(3, today);
			rc = stm.executeUpdate();
		} finally {
			// An error on close is ignored so that it cannot hide the result or the original
			// exception.
			if (stm != null) try { stm.close(); } catch (final SQLException e) {}
		}
		// Anything other than exactly one inserted row is a failure.
		if (rc != 1) {
			throw new TxException("insert failed");
		}
	}

	private long getCurrentSequence(final AppContext env)
		throws SQLException, TxException
	{
		PreparedStatement stm = null;
		ResultSet rs = null;
		try {
			stm = env.getConnection().prepareStatement(
					"select ESQ_MSGSEND.CURRVAL from DUAL",
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			stm.setFetchSize(1);
			stm.setMaxRows(1);
			rs = stm.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			} else {
				throw new TxException("fetch sequence failed");
			}
		} finally {
			if (rs != null) try { rs.close();} catch (final SQLException e) {}
			if (stm != null) try { stm.close(); } catch (final SQLException e) {}
		}
	}

	/**
	 * The row selected is the one createData made with empty_blob(); the header is written first
	 * and the payload right after it. The cast requires the Oracle driver's BLOB type.
	 */
	private void insertData(final AppContext env, final long sequence, final byte[] aiwh, final byte[] data)
		throws SQLException, TxException, IOException
	{
		PreparedStatement stm = null;
		ResultSet rs = null;
		try {
			stm = env.getConnection().prepareStatement(
					"select MS_DATA from TXL_MSGSEND where MS_SEQNR = ?");
			stm.setLong(1, sequence);
			rs = stm.executeQuery();
			if (rs.next()) {
				final Blob blob = rs.getBlob(1);
				final BLOB oblob = (BLOB) blob;
				final OutputStream ost = oblob.getBinaryOutputStream();
				ost.write(aiwh);
				ost.write(data);
				ost.close();
			} else {
				throw new TxException("insert failed");
			}
		} finally {
			if (rs != null) try { rs.close();} catch (final SQLException e) {}
			if (stm != null) try { stm.close(); } catch (final SQLException e) {}
		}
	}

	private void createControl(final AppContext env, final Date today, final String svrid)
		throws SQLException, TxException
	{
		final StringBuffer sb = new StringBuffer("insert into ");
		// Destinations starting with "AC" go to TXL_MSGCTL_COM, other "A" IDs to TXL_MSGCTL_AP,
		// "D" IDs to TXL_MSGCTL_STR, and all others to TXL_MSGCTL_HOST. An empty ID throws here,
		// and an "A" ID needs at least two characters.
		if (svrid.charAt(0) == 'A') {
			if (svrid.charAt(1) == 'C') {
				sb.append("TXL_MSGCTL_COM ");
			} else {
				sb.append("TXL_MSGCTL_AP ");
			}
		} else if (svrid.charAt(0) == 'D') {
			sb.append("TXL_MSGCTL_STR ");
		} else {
			sb.append("TXL_MSGCTL_HOST ");
		}
		sb.append("(MS_SEQNR, MS_DSTID, BizDate, MS_SEND) values (ESQ_MSGSEND.CURRVAL, ?, ?, 0)");

		PreparedStatement stm = null;
		int rc = 0;
		try {
			stm = env.getConnection().prepareStatement(sb.toString());
			stm.setString(1, svrid);
			stm.setDate(2, today);
			rc = stm.executeUpdate();
		} finally {
			if (stm != null) try { stm.close(); } catch (final SQLException e) {}
		}
		if (rc != 1) {
			throw new TxException("fail:"+sb.toString());
		}
	}

	/**
	 * Packs the last four decimal digits into two bytes, one digit per half-byte: 1234 gives 0x12,
	 * 0x34, and 12345 keeps only 2345.
	 */
	static private void setSK(final byte[] b, final int offset, final int value) {
		b[offset] = (byte)(value%10000/1000);
		b[offset] <<= 4;
		b[offset] += (byte)(value%1000/100);
		b[offset+1] = (byte)(value%100/10);
		b[offset+1] <<= 4;
		b[offset+1] += (byte)(value%10);
	}

	/**
	 * Same packing for eight digits in four bytes: 12345678 gives 0x12, 0x34, 0x56, 0x78.
	 */
	static private void setLK(final byte[] b, final int offset, final long value) {
		b[offset] = (byte)(value%100000000L/10000000L);
		b[offset] <<= 4;
		b[offset] += (byte)(value%10000000L/1000000L);
		b[offset+1] = (byte)(value%1000000L/100000L);
		b[offset+1] <<= 4;
		b[offset+1] += (byte)(value%100000L/10000L);
		b[offset+2] = (byte)(value%10000L/1000L);
		b[offset+2] <<= 4;
		b[offset+2] += (byte)(value%1000L/100L);
		b[offset+3] = (byte)(value%100L/10L);
		b[offset+3] <<= 4;
		b[offset+3] += (byte)(value%10L);
	}

	/**
	 * The holder class is initialized on the first getInstance call, which gives lazy, thread-safe
	 * creation of the single instance.
	 */
	private static class InteractionHolder {
		private static Interaction6gImpl instance = new Interaction6gImpl();
	}

	static Class interaction6gImplClass;
}
