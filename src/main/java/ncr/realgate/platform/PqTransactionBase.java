/*
 * Transaction for inquiry reports. It carries an operator, an array of RepData and information
 * about the reporting terminal. Each RepData pairs one CodeData with indexed ArgData entries.
 * Code, argument and operator data share one shape: a data string plus integer Ic and Fc fields.
 */
package ncr.realgate.platform;

import java.sql.Date;
import java.util.Calendar;

public interface PqTransactionBase extends TransactionBase{
	public static interface CodeData{
		public String getData();
		public int    getIc();
		public int    getFc();
		public String toString();
	}
	public static interface ArgData{
		public String getData();
		public int    getIc();
		public int    getFc();
		public String toString();
	}
	public static interface OpeData{
		public String getData();
		public int    getIc();
		public int    getFc();
		public String toString();
	}
	public static interface RepData{
		public int      getArgDataCount();
		public CodeData getCodeData();
		public ArgData[] getAllArgDatas();
		public ArgData  getArgData(int i);
		public String   toString();
	}
	public static interface ReportTerminalInfo{
		public int      getStoreID();
		public int      getTerminalID();
		public int      getTransactionID();
	    public Calendar getCalendar();
	    public Date     getDate();
	    /**
	     * The location code is the only value in ReportTerminalInfo with a setter.
	     */
	    public int      getLocationCode(); 
		public void     setLocationCode(int locationCode);
	}
	public RepData[] getAllReports();
    public OpeData   getOperator();
    public int       getReportCount();    
    public ReportTerminalInfo getReportTerminalInfo();
}
