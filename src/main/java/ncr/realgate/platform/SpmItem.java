package ncr.realgate.platform;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The storage class of information for the quantitative analysis.
 * @see SpmInfo
 */

public class SpmItem {

	/**
	 * Total milliseconds across invocations, accumulated by updateExecution.
	 */
	protected long liveTime;
	
	protected int succeeded;
	protected int failed;
	
	protected int updateCount;
	protected long updateTime;
	protected long maxUpdateTime;

	protected int insertCount;
	protected long insertTime;
	protected long maxInsertTime;
	
	protected int queryCount;
	protected long queryTime;
	protected long maxQueryTime;

	public long getLiveTime(){return liveTime;}
	
	public int getSucceeded(){return succeeded;}
	public int getFailed(){return failed;}

	public int getUpdateCount(){return updateCount;}
	public long getUpdateTime(){return updateTime;}
	public long getMaxUpdateTime(){return maxUpdateTime;}

	public int getInsertCount(){return insertCount;}
	public long getInsertTime(){return insertTime;}
	public long getMaxInsertTime(){return maxInsertTime;}

	public int getQueryCount(){return queryCount;}
	public long getQueryTime(){return queryTime;}
	public long getMaxQueryTime(){return maxQueryTime;}

	/** 
	 * Add a value to the present SpmItem value.
	 * @param item A SpmItem.
	 */	
	public void add(SpmItem item){
		// Counts and times are summed, while each maximum keeps the larger side. For example,
		// maxima 30 and 50 give 50, and totals 100 and 200 give 300.
		liveTime += item.liveTime;
		failed += item.failed;
		succeeded += item.succeeded;
		updateCount += item.updateCount;
		updateTime += item.updateTime;
		insertCount += item.insertCount;
		insertTime += item.insertTime;
		queryCount += item.queryCount;
		queryTime += item.queryTime;
		if(maxUpdateTime < item.maxUpdateTime){
			maxUpdateTime = item.maxUpdateTime;
		}
		if(maxInsertTime < item.maxInsertTime){
			maxInsertTime = item.maxInsertTime;
		}
		if(maxQueryTime < item.maxQueryTime){
			maxQueryTime = item.maxQueryTime;
		}
	}
	
	/** 
	 * Count an update operation of SQL.
	 * @param start This method regards (current time - start) as
	 * the processing time of SQL.
	 */	
	public void countUpdate(long start){
		// start must be a System.currentTimeMillis() reading. For example, start 1000 read again
		// at 1250 records 250 ms.
		long l = System.currentTimeMillis() - start;
		if(l > maxUpdateTime){
			maxUpdateTime = l;
		}
		updateTime += l;
		updateCount++;
	}
	
	/** 
	 * Count an insert operation of SQL.
	 * @param start This method regards (current time - start) as
	 * the processing time of SQL.
	 */	
	public void countInsert(long start){
		long l = System.currentTimeMillis() - start;
		if(l > maxInsertTime){
			maxInsertTime = l;
		}
		insertTime += l;
		insertCount++;
	}
	
	/** 
	 * Count a query operation of SQL.
	 * @param start This method regards (current time - start) as
	 * the processing time of SQL.
	 */	
	public void countQuery(long start){
		long l = System.currentTimeMillis() - start;
		if(l > maxQueryTime){
			maxQueryTime = l;
		}
		queryTime += l;
		queryCount++;
	}
	
	/** 
	 * The invocation is recorded.
	 * @param start This method regards (current time - start) as 
	 * the processing time of a method.
	 * @param success Success or failure.
	 */	
	public void updateExecution(long start,boolean success){
		// Only liveTime and the success or failure count change here, and the SQL counters are
		// untouched.
		liveTime += System.currentTimeMillis() - start;
		if(success){
			succeeded++;
		}
		else{
			failed++;
		}
	}

	/** 
	 * Values are initialized.
	 */
	public void clear(){
		// Resets all twelve fields, maxima included, to zero.
		succeeded = 0;
		failed = 0;
		queryCount = 0;
		insertCount = 0;
		updateCount = 0;
		queryTime = 0;
		insertTime = 0;
		updateTime = 0;
		maxQueryTime = 0;
		maxInsertTime = 0;
		maxUpdateTime = 0;
		liveTime = 0;
	}

	/** 
	 * The SpmItem values are written to the <code>PrintWriter</code> with ',' separation.
	 * @param p The PrintWriter.
	 */
	public void write(PrintWriter p){
		write(p,',');
	}
	
	/** 
	 * The SpmItem values are written to the PrintWriter with 'sep' separation.
	 * @param p The PrintWriter.
	 * @param sep The separator  character.
	 */
	public void write(PrintWriter p,char sep){
		// Prints twelve values in a fixed order: succeeded, failed, liveTime, then count, total
		// and maximum for update, insert and query. There is no trailing separator.
		p.print(succeeded);
		p.print(sep);
		p.print(failed);
		p.print(sep);
		p.print(liveTime);
		p.print(sep);
		p.print(updateCount);
		p.print(sep);
		p.print(updateTime);
		p.print(sep);
		p.print(maxUpdateTime);
		p.print(sep);
		p.print(insertCount);
		p.print(sep);
		p.print(insertTime);
		p.print(sep);
		p.print(maxInsertTime);
		p.print(sep);
		p.print(queryCount);
		p.print(sep);
		p.print(queryTime);
		p.print(sep);
		p.print(maxQueryTime);
	}

	/** 
	 * The SpmItem values are outputted by a <code>String</code> object.
	 */	
	public String toString(){
		StringWriter sw = new StringWriter();
		PrintWriter p = new PrintWriter(sw);
		// The prefix is Object.toString(), followed by ':' and the comma-separated values.
		p.print(super.toString());
		p.print(':');
		write(p);
		// Flushes so everything printed reaches the StringWriter before it is read.
		p.flush();
		return sw.toString();
	}

}
