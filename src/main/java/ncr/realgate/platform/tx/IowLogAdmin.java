/*
 * Writes each log item of an IowLogTx to IoW and returns a response transaction. When a skip list
 * is configured, it also copies every item to the user log. request lazily reads the
 * "IowLogger/SkipIowLog" setting once, under initLock, into noLogMap, which writeIow then
 * consults; writeIow therefore depends on request having run that setup first. The terminal CCID
 * used for every entry falls back to "DXXX" when it is not exactly four characters long.
 */
package ncr.realgate.platform.tx;

import java.util.LinkedHashMap;

import ncr.realgate.platform.IowAppContext;
import ncr.realgate.platform.TxException;

/**
 * IoW/ログへ出力する管理クラスです。
 */
public class IowLogAdmin {

	// IowLogger/SkipIowLog -> 指定されたものはIoWへ出力しない
	//  :::区切りでProgramName-LogIDを指定する(例R6_MONITOR-10)
	private java.util.LinkedHashMap noLogMap = null;
	/**
	 * Guarded by initLock and set only after noLogMap is filled, so the skip setting is read once
	 * per instance; later changes to the context value are not seen.
	 */
	private Boolean init = false;
	private final Object initLock = new Object();

	public IowLogAdmin() {
	}

	/**
	 * IoW/Logメッセージ出力依頼を処理します
	 * @param env ランタイムコンテキスト
	 * @param iowTx トランザクションオブジェクト
	 * @param resp 応答トランザクション返却用のバッファ
	 * @return 成功時true
	 */
	public boolean request(IowAppContext env, IowLogTx iowTx, StringBuffer resp) {

		String ccid = getCCID(iowTx);
		//
		// IowLogger/SkipIowLog の読み出し
		//
		synchronized (initLock) {
			if (!init) {
				this.noLogMap = new java.util.LinkedHashMap();
				String skip = (String) env.lookup("IowLogger/SkipIowLog");
				if (skip != null) {
					String[] entries = null;
					// For example "R6_MONITOR-10:::R6_MONITOR-11" yields the two keys
					// "R6_MONITOR-10" and "R6_MONITOR-11".
					entries = skip.split(":::");
					for (int i = 0; i < entries.length; i++) {
						noLogMap.put(entries[i],"skip");
						System.out.println("SKIP IowLogging --> " + entries[i]);
					}
				}
				init = true;
			}
		}

		// 出力するログ項目を配列で取得しておく。
		IowLogTx.IowLogItem[] logItems = iowTx.getAllIowLogItems();

		try {
			for (int i = 0; i < logItems.length; i++) {
				// Items are written in list order; if a TxException is raised partway, the items
				// already written stay written.
				writeIow(env, ccid, logItems[i]);
			}
			resp.append(iowTx.getResponseTransaction());
			return true;

		} catch (TxException e) {
			// On failure the exception message is appended in place of the normal response and
			// false is returned.
			resp.append(e.getMessage());

		}
		return false;
	}

	/**
	 * 端末のCCIDを得ます
	 * @param iowTx トランザクションオブジェクト
	 * @return ＣＣＩＤ
	 */
	protected String getCCID(IowLogTx iowTx) {
		String ccid = iowTx.getCcpID();
		// For example a CCID of "D12" (three characters) or a missing one becomes "DXXX".
		if (ccid == null || ccid.length() != 4) {
			ccid = "DXXX";
		}
		return ccid;
	}

	/**
	 * 直接のIoW/Logの書き出しを行います
	 * @param env ランタイムコンテキスト
	 * @param ccid CCID
	 * @param logItem イベント
	 */
	protected void writeIow(IowAppContext env, String ccid,
			IowLogTx.IowLogItem logItem) {

		//
		// IowLogger/SkipIowLog で指定されるものは
		// IoWへの書き出しを行わない。
		//
		String logid = logItem.getProgramName() + "-" + logItem.getLogID();

		// The key combines the program name with the last two characters of EventID, so program
		// "R6_MONITOR" with EventID "LEVEL1-0-10" gives "R6_MONITOR-10".
		if (this.noLogMap.get(logid) == null)
			// IoWエントリを書き出す
			env.writeIoW(logItem.getErrorLevel(), ccid, logItem
					.getLogTime(), logItem.getProgramName(), logItem.getLogID(), logItem
					.getMessage());

		// スキップ指定が無い場合はユーザログへ書き出さない
		if (this.noLogMap.size() == 0)
			return;

		// Reached for every item, skipped or not, whenever at least one skip entry exists.
		env.writeUserLog(logItem.getErrorLevel(), ccid, logItem
				.getLogTime(), logItem.getProgramName(), logItem
				.getLogID(), logItem.getMessage());
	}
}
