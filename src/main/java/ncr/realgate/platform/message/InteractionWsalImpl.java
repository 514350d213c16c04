/*
 * Stores an XmlMessage's document in a CLOB column of a new TXL_XMLSEND row and, unless the type
 * is MSEND_LOGONLY, adds a TXL_XMLCTL control row with the same sequence number. send stamps the
 * server ID and business date on the message, inserts the row with an empty CLOB from
 * ESQ_XMLSEND.NEXTVAL, reads the number back through CURRVAL, then writes the document. One
 * statement variable is reused through every step. Whether the document goes through a byte stream
 * or a character writer depends on instance settings shared by all users of the singleton.
 */
package ncr.realgate.platform.message;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Trace;

import oracle.sql.CLOB;

class InteractionWsalImpl implements MessageSend.Interaction {
	static InteractionWsalImpl getInstance() {
		return InteractionHolder.instance;
	}

	/* (非 Javadoc)
	 * @see ncr.realgate.platform.message.MessageSend.Interaction#send(ncr.realgate.platform.AppContext, ncr.realgate.platform.message.Message)
	 */
	public void send(final AppContext env, final Message message)
		throws TxException
	{
		if (realMessageImplClass == null) {
			realMessageImplClass = RealMessageImpl.class;
		}
		// The printer is created under RealMessageImpl's class, cached lazily in a static field.
		final Trace.Printer ptr = env.createPrinter(realMessageImplClass);
		ptr.methodEnter("send");

		// XmlMessage の時のみしか呼ばれない
		assert message instanceof XmlMessage;
		// With assertions disabled, a message that is not an XmlMessage fails here with
		// ClassCastException.
		final XmlMessage msg = (XmlMessage) message;
		// The server ID and business date are set on the message before its document is read for
		// logging and storage.
		msg.setSysID(env.getSystemInfo().getServerID());

		// Set biz date.
		final Calendar cal = env.getStoreInfo().getToday(msg.getCorporateID());
		msg.setBusinessDate(cal);

		if (env.isDebugging()) {
			ptr.println("request document", msg.getRequestText());
		}

		final Date today = new Date(cal.getTimeInMillis());
		PreparedStatement stm = null;
		ResultSet rs = null;
		try {
			// TXL_XMLSENDにレコードを作成
			stm = env.getConnection().prepareStatement("insert into TXL_XMLSEND (SEQNR,DSTID,BizDate,Data) values (ESQ_XMLSEND.NEXTVAL,?,?,empty_clob())");
			stm.setString(1, msg.getDestinationID());
			stm.setDate(2, today);
			int rc = stm.executeUpdate();
			if (rc != 1) {
				throw new TxException("insert failed");
			}

			// Insertしたのに select ESQ_XMLSEND.NEXTVAL from DUALとやってはだめ
			stm.close();
			stm = null;
			// CURRVAL returns the value NEXTVAL produced for this session's insert, so it must run
			// on the same connection.
			stm = env.getConnection().prepareStatement("select ESQ_XMLSEND.CURRVAL from DUAL",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stm.setFetchSize(1);
			stm.setMaxRows(1);
			rs = stm.executeQuery();
			if (rs.next()) {
				final long sequence = rs.getLong(1);
				// Each result set and statement is closed and nulled before reuse, so the outer
				// finally closes only what is still open.
				rs.close();
				rs = null;
				stm.close();
				stm = null;

				stm = env.getConnection().prepareStatement("select Data from TXL_XMLSEND where SEQNR=?");
				stm.setFetchSize(1);
				stm.setMaxRows(1);
				stm.setLong(1, sequence);
				rs = stm.executeQuery();
				if (rs.next()) {
					final CLOB clob = (CLOB) rs.getClob(1);
					clob.open(CLOB.MODE_READWRITE);
					try {
						// The default path writes the raw document bytes through an ASCII stream.
						// The other path decodes them with the configured encoding and writes
						// characters.
						if (!characterStreamUsable) {
							final OutputStream ost = clob.getAsciiOutputStream();
							ost.write(msg.getRowDocument());
							ost.flush();
							ost.close();
						} else {
							final Writer wtr = clob.getCharacterOutputStream();
							// An unsupported encoding name raises an IOException here, which is
							// reported as "insert fail".
							wtr.write(new String(msg.getRowDocument(), getCharacterEncoding()));
							wtr.flush();
							wtr.close();
						}
					} catch (final IOException e) {
						throw new TxException("insert fail", e);
					} finally {
						try {
							// The CLOB and result set are closed even if writing fails, and errors
							// from those closes are ignored.
							clob.close();
						} catch (final SQLException e) {} // ignore
						try {
							rs.close();
							rs = null;
						} catch (final SQLException e) {
							rs = null;
						} // ignore
					}

					// 送信タイプが MSEND_LOGONLY 以外なら、TXL_XMLCTLにレコードを作成
					if (msg.getType() != Message.MSEND_LOGONLY) {
						stm.close();
						stm = null;
						stm = env.getConnection().prepareStatement("insert into TXL_XMLCTL (SEQNR,DSTID,BizDate,URL,status) values (ESQ_XMLSEND.CURRVAL,?,?,'',0)");
						stm.setString(1, msg.getDestinationID());
						stm.setDate(2, today);
						rc = stm.executeUpdate();
						if (rc != 1) {
							throw new TxException("insert fail");
						}
					}
				} else {
					throw new TxException("insert failed");
				}
			} else {
				throw new TxException("fetch sequence failed");
			}

		} catch (final SQLException e) {
			throw new TxException("TXL_XMLSEND", e);
		} finally {
			if (rs != null) try {rs.close();} catch (final SQLException e) {}
			if (stm != null) try {stm.close();} catch (final SQLException e) {}
		}

		ptr.methodExit();
	}

	InteractionWsalImpl() {
	}
	/**
	 * Shared by all callers through the singleton, so changing it affects every later send.
	 */
	boolean characterStreamUsable = false;
	public void setCharacterStreamUsable(final boolean newVal) {
		this.characterStreamUsable = newVal;
	}
	/**
	 * Used only when characterStreamUsable is true.
	 */
	String encoding = "Windows-31J";
	public void setCharacterEncoding(final String newVal) {
		this.encoding = newVal;
	}
	public String getCharacterEncoding() {
		return this.encoding;
	}

	private static class InteractionHolder {
		private static InteractionWsalImpl instance = new InteractionWsalImpl();
	}

	static Class realMessageImplClass;
}
