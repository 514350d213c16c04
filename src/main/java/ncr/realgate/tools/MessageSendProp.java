/*
 * Holds the sender's settings, each read once from messageSend.* system properties when the object
 * is built, and otherwise changeable through setters. MessageSend reads them on every loop pass.
 */
package ncr.realgate.tools;

/** 読み込み, 送信のための設定を保持するだけのクラス. */
public class MessageSendProp {
	
	//並列数設定
	private int nthreads = Integer.parseInt(System.getProperty("messageSend.nthreads", "1"));
	/**
	 * Milliseconds slept between polls when no record is found.
	 */
	private int interval = Integer.parseInt(System.getProperty("messageSend.interval", "5000"));
	//重複送信防止ため, 何レコード前から再読み込みするかしないかの定数SALIVAGE
	private int salvage = Integer.parseInt(System.getProperty("messageSend.salvage", "0"));
	//salvageレコード件数送信し終わったら, TRAVEL_DATAの先頭からスキャンする
	//ただし, すべてのメッセージが送信されていればdefaultでは10分経つまで再送しない
	private int resetInterval = Integer.parseInt(System.getProperty("messageSend.resetInterval", "600000")); 
	/**
	 * Default -100: after each record the cursor moves back 100 sequences before the next read.
	 */
	private int offset = Integer.parseInt(System.getProperty("messageSend.offset", "-100"));
	private long corporateID;
	
	public MessageSendProp() {
		// Parsed as int, so a corporate ID outside int range throws NumberFormatException even
		// though the field is long.
		corporateID = Integer.parseInt(System.getProperty("messageSend.corporateID", "0"));
	}
	
	public void setCorporateID(long newCorporateID) {
		corporateID = newCorporateID;
	}
	
	public long getCorporateID() {
		return corporateID;
	}
	
	public void setThreadCount(int tc) {
		nthreads = tc;
	}
	
	public int getThreadCount() {
		return nthreads;
	}
	
	public void setInterval(int newInterval) {
		interval = newInterval;
	}

	final public int getInterval() {
		return interval;
	}

	public void setSalvage(int newSalvage) {
		salvage = newSalvage;
	}

	final public int getSalvage() {
		return salvage;
	}
	
	public void setResetInterval(int newInterval) {
		resetInterval = newInterval;
	}
	
	public int getResetInterval() {
		return resetInterval;
	}
	
	public void setOffset(int newOffset) {
		// Positive offsets are rejected so that the cursor never skips ahead past unread records.
		if (newOffset > 0) throw new IllegalArgumentException("bad offset:" + newOffset);
		offset = newOffset;
	}

	final public int getOffset() {
		return offset;
	}
}
