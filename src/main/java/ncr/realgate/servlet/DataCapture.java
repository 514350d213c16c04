/*
 * Collects per-application run statistics by listening to application execute events, and renders
 * them as an HTML table. startApplication records a start time for the calling thread.
 * endApplication or abendApplication then looks that time up and folds it into a per-name SpmInfo
 * counter, so they must run on the same thread as the start. commitSpm drops the thread's start
 * time, and resetSpm clears all counters.
 */
package ncr.realgate.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.ApplicationManager;
import ncr.realgate.platform.ExecuteListener;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.SpmInfo;
import ncr.realgate.platform.TransactionBase;

public class DataCapture extends LoggerServlet implements ExecuteListener {
    /**
     * Application name to its SpmInfo, guarded by synchronizing on the map itself; each SpmInfo is
     * updated under its own lock.
     */
    private Map spmMap = new HashMap();
    /**
     * Start time of the run in progress on each thread, keyed by Thread.
     */
    private Map timeMap = Collections.synchronizedMap(new HashMap());
    private SpmInfo[] dummyInfos;

    public void init(ServletConfig config) throws ServletException {
	super.init(config);
	RetailApplication manager = getAppManager();
	// Registration happens only when the manager is an ApplicationManager; otherwise no events
	// arrive and the statistics stay empty.
	if (manager != null && manager instanceof ApplicationManager) {
	    ((ApplicationManager) manager).addExecuteListener(this);
	}
    }

    public void destroy() {
	RetailApplication manager = getAppManager();
	if (manager != null && manager instanceof ApplicationManager) {
	    ((ApplicationManager) manager).removeExecuteListener(this);
	}
	super.destroy();
    }

    protected String getTopElementName() {
	return "DC";
    }

    protected void commitSpm() {
	timeMap.remove(Thread.currentThread());
	super.commitSpm();
    }

    /**
     * Copies the counters into a new array under the map lock, so callers can iterate without
     * holding it; the order follows HashMap iteration. With no counters, one shared zero-length
     * array is returned.
     */
    public SpmInfo[] getSpmInfo() {
	SpmInfo[] info = null;
	synchronized (spmMap) {
	    if (spmMap.size() > 0) {
		info = new SpmInfo[spmMap.size()];
		int ix = 0;
		for (Iterator i = spmMap.values().iterator(); i.hasNext();) {
		    info[ix++] = (SpmInfo) i.next();
		}
	    }
	}
	if (info == null) {
	    if (dummyInfos == null) {
		dummyInfos = new SpmInfo[0];
	    }
	    return dummyInfos;
	}
	return info;
    }

    protected void resetSpm() {
	synchronized (spmMap) {
	    spmMap.clear();
	}
    }

    protected void getSpmInformation(Writer w) throws IOException {
	PrintWriter wtr = (PrintWriter) w;
	SpmInfo[] infos = getSpmInfo();
	wtr.println("<h1>アプリケーション実行状況</h1>");
	wtr.println("<table border=\"1\"><tr><th>名前</th><th>実行件数(成功)</th><th>実行件数(失敗)</th><th>実行時間/件数</th></tr>");
	for (int i = 0; i < infos.length; i++) {
	    wtr.print("<tr><td>");
	    wtr.print(infos[i].getName());
	    wtr.print("</td><td align=\"right\">");
	    wtr.print(infos[i].getSucceeded());
	    wtr.print("</td><td align=\"right\">");
	    wtr.print(infos[i].getFailed());
	    wtr.print("</td><td align=\"right\">");
	    // Average time per run is total live time over successes plus failures, cut (not rounded)
	    // to two decimals. For example, 1000 over 3 runs gives "333.3333333333333", cut to
	    // "333.33", while 10 over 4 gives "2.5", padded to "2.50". A large value printed without a
	    // point gets ".00" appended.
	    int div = infos[i].getSucceeded() + infos[i].getFailed();
	    if (div == 0) {
		wtr.print("0.00");
	    } else {
		String s = java.math.BigDecimal.valueOf((double) infos[i].getLiveTime() / div).toPlainString();
		int n = s.indexOf('.');
		if (n < 0) {
		    wtr.print(s);
		    wtr.print(".00");
		} else {
		    int m = s.length() - n;
		    if (m < 3) {
			wtr.print(s);
			for (; m < 3; m++) {
			    wtr.print('0');
			}
		    } else {
			wtr.print(s.substring(0, n + 3));
		    }
		}
	    }
	    wtr.print("</td></tr>");
	}
	wtr.println("</table>");
    }

    public void initializeApplication(String name, AppContext env) {
    }

    public void applicationInitialized(String name, AppContext env, Throwable e) {
    }

    public void startApplication(String name, AppContext env, TransactionBase tx) {
	Date dt = new Date();
	timeMap.put(Thread.currentThread(), dt);
    }

    public void endApplication(String name, AppContext env, TransactionBase tx, boolean result) {
	updateSpm(name, true);
    }

    public void abendApplication(String name, AppContext env, TransactionBase tx, Throwable excep) {
	updateSpm(name, false);
    }

    public void startValidator(String name, AppContext env, TransactionBase current, String[] params) {
    }

    public void endValidator(String name, boolean result) {
    }

    public void abendValidator(String name, Throwable excep) {
    }

    private void updateSpm(String name, boolean succeeded) {
	// With no recorded start on this thread there was no matching startApplication, so the event
	// is ignored.
	Date dt = (Date) timeMap.get(Thread.currentThread());
	if (dt != null) {
	    SpmInfo info = null;
	    // Get-or-create under the map lock keeps two threads from creating separate counters for
	    // the same name.
	    synchronized (spmMap) {
		info = (SpmInfo) spmMap.get(name);
		if (info == null) {
		    info = new SpmInfo(name);
		    spmMap.put(name, info);
		}
	    }
	    synchronized (info) {
		info.updateExecution(dt.getTime(), succeeded);
	    }
	}
    }
}
