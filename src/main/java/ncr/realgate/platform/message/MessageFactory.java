package ncr.realgate.platform.message;

import ncr.realgate.platform.tx.ServerTable;

/** メッセージを生成する static factory です。
 *
 */
public class MessageFactory {

	/**
	 * {@link ncr.realgate.platform.message.MessageSend} 用の Message 実装のインスタンスを生成します。
	 * <p>
	 * サーバー ID が 4文字の16進数なら MessageImpl を生成します。
	 * 5文字目が '_' で登録済みのサーバー ID なら、送信タイプが MSEND_REAL の場合は RealMessageImpl、
	 * それ以外は XmlMessageImpl を生成します。
	 *
	 * @param type	メッセージの送信タイプです。
	 * @param serverID	メッセージの送り先 ID です。
	 * @exception IllegalArgumentException 送信タイプまたはサーバー ID の値が不正な場合です。
	 */
	public static Message newInstance(final int type, final String serverID) {
		// Only MSEND_LOGONLY through MSEND_DELAY are accepted. MSEND_GENTR (3) is rejected here.
		if (type < Message.MSEND_LOGONLY || Message.MSEND_DELAY < type) {
			throw new IllegalArgumentException("bad message type:"+type);
		}
		if (serverID == null || serverID.length() < 4) {
			throw new IllegalArgumentException("bad serverid:"+serverID);
		}
		// A longer ID needs '_' as its fifth character and must be registered as a Tomcat entry.
		// Only MSEND_REAL produces a RealMessageImpl.
		if (serverID.length() > 4) {
			if (serverID.charAt(4) != '_') {
				throw new IllegalArgumentException("bad serverid:"+serverID);
			}
			if (getWsalInfo(serverID) == null) {
				throw new IllegalArgumentException("bad serverid:"+serverID);
			}
			if (type == Message.MSEND_REAL) {
				return new RealMessageImpl(type, serverID);
			} else {
				return new XmlMessageImpl(type, serverID);
			}
		} else {
			try {
				// An ID of exactly four characters must parse as hex, for example "0A1F".
				Integer.valueOf(serverID, 16);
			} catch (NumberFormatException e) {
				final IllegalArgumentException ia = new  IllegalArgumentException("bad serverid:"+serverID);
				ia.initCause(e);
				throw ia;
			}
			return new MessageImpl(type, serverID);
		}
	}

	/**
	 * Returns the first match across all enterprises, or null if none has this ID.
	 */
	static ServerTable.TomcatInfo getWsalInfo(final String serverID) {
		final ServerTable.EnterprizeInfo[] ez =
			MessageResource.getInstance().getServerTable().getAllEnterprizeInfos();
		for (int i = 0; i < ez.length; ++i) {
			final ServerTable.TomcatInfo info = ez[i].getTomcatInfo(serverID);
			if (info != null) {
				return info;
			}
		}
		return null;
	}

	private MessageFactory() { }
}
