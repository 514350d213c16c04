/*
 * Keeps running counters for one task's transactions: update counts each call as a request, adds
 * it to exactly one of the rejected, succeeded or error totals and adds its elapsed time, while
 * the copy constructor and copyFrom take a snapshot of all five values and reset zeroes them.
 */
package ncr.realgate.servlet;

/**
 * Task毎の実行状態を示すオブジェクトです。
 * Task毎にインスタンスを1つ持ちます。
 */
public class SpmData {
	private int totalRejects = 0;
	private int totalErrors = 0;
	private int totalSucceeded;
	/**
	 * As long as changes come only through update, reset or copying, this equals the sum of the
	 * three outcome counters.
	 */
	private int totalRequests = 0;
	private long totalTimes = 0;

        /**
         * コストラクタ
         */
	public SpmData() {}

        /**
         * コストラクタ
         */
	public SpmData(SpmData oponent) {
		this.totalRejects = oponent.totalRejects;
		this.totalErrors    = oponent.totalErrors;
		this.totalSucceeded = oponent.totalSucceeded;
		this.totalRequests  = oponent.totalRequests;
		this.totalTimes = oponent.totalTimes;
	}
	public void copyFrom(SpmData oponent) {
		this.totalRejects = oponent.totalRejects;
		this.totalErrors    = oponent.totalErrors;
		this.totalSucceeded = oponent.totalSucceeded;
		this.totalRequests  = oponent.totalRequests;
		this.totalTimes = oponent.totalTimes;
    }

        /**
         * トランザクション実行に費やせた累積時間を返します(ｍｓ)
         */
	public long getTotalTimes() {
		return totalTimes;
    }
        /**
         * トランザクション実行件数を返します
         */
	public int getTotalRequests() {
		return totalRequests;
    }
        /**
         * 拒否されたトランザクション実行件数を返します
         */
	public int getTotalRejects() {
        return totalRejects;
    }
        /**
         * 正常完了されたトランザクション実行件数を返します
         */
   public int getTotalSucceeded() {
        return totalSucceeded;
    }
        /**
         * エラー完了されたトランザクション実行件数を返します
         */
  	public int getTotalErrors() {
		return totalErrors;
    }
        /**
         * 1トランザクションあたりの平均処理時間(ms)を返します
         */
	public long getAverageTimes() {
		// Before any update the average is 0 instead of a division by zero; otherwise integer
		// division truncates, so 10 ms over 3 requests gives 3.
		if (totalRequests == 0) {
			return 0;
    	} else {
			return (totalTimes / totalRequests);
		}
	}
        /**
         * 各項目をリセットします。
         */
	public void reset() {
        totalRequests = 0;
        totalErrors = 0;
        totalRejects = 0;
        totalSucceeded = 0;
        totalTimes = 0;
	}
   /**
     * 実行結果を記録します。
     * @param result 正常完了(1)拒否(0)それ以外はエラー完了
     * @param ptime 実行時間(ms)
     */
	public void update(int result, long ptime) {
		totalRequests++;
        // Result 0 counts as rejected, 1 as succeeded, and any other value, e.g. -1 or 5, as an
        // error.
        switch (result) {
		//拒否
		case 0: 	totalRejects++;
					break;
		//正常完了
		case 1: 	totalSucceeded++;
					break;
		//エラー
		default:	totalErrors++;
       				break;
    	}

    	// Time is added for rejected calls too, so getAverageTimes divides by all requests, not
    	// only completed ones.
    	totalTimes += ptime;
	}
}
