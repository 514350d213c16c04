/*
 * Base servlet that runs transactions through tasks. initEnvironment asks the subclass for a task
 * list and registers every task in each context in ctxList; initNewContext does the same for one
 * context. AppTaskListener receives a task manager's instantiate, start, end and abort callbacks,
 * traces them, switches per-app debug levels and, for PerformanceMeasurable contexts, passes
 * measurements to addSpm. addSpm accumulates them into shared SpmItem totals keyed by corporation,
 * store and app#method, which getSpmInformation renders as an HTML table with averages formatted
 * by getAverage.
 */
package ncr.realgate.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import ncr.realgate.platform.PerformanceMeasurable;
import ncr.realgate.platform.SpmItem;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.tool.Task;
import ncr.realgate.platform.tool.TaskManager;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * タスクを呼び出してトランザクション実行をするサーブレットの基底クラスです。
 */
public abstract class TaskServlet extends ConnectionPooledServlet {
        /**
         * Program ID passed to writeIoW when a task call aborts.
         */
        static final String PROG_ID="TaskSvlt";
        /**
         * Chunk size in bytes for readStream; it limits each read, not the total size.
         */
        static final int BUFF_SIZE=4000;
        /**
         * Null until initEnvironment succeeds and reset to null on failure; initNewContext
         * requires it to be set.
         */
        List taskList;

    /**
     * createTask()でタスクを生成し、各コンテキストに登録します。
     */
    protected void initEnvironment() throws ServletException
    {
        // The inherited setup runs first, then the task list is built once and shared by every
        // context in ctxList.
        super.initEnvironment();
        try {
            taskList=createTask();
            Iterator i=ctxList.iterator();
            while(i.hasNext()) {
                initNewContext((ApplicationContextImpl) i.next());
            }
        } catch(Exception e) {
            // Any failure, in createTask or in registration, leaves taskList null and fails init,
            // so the servlet is unusable.
            taskList=null;
            throw new ServletException("task can't create",e);
        }
    }
        /**
         * 実装クラスに特化したタスクを生成します。
         * @exception Exception このメソッドの処理に失敗した場合、サーブレットは使用不可となります。
         * @return Taskのリスト
         */
    protected abstract List createTask() throws Exception;

        /**
         * コンテキストに全タスクを登録します。
         * @param ctx 初期化対象のApplicationContextImpl
         */
    protected void initNewContext(ApplicationContextImpl ctx) throws ServletException {
        assert taskList!=null;
        try {
            // The context must also be a TaskManager; otherwise the ClassCastException is wrapped
            // in a ServletException below.
            TaskManager tm=(TaskManager)ctx;
            Iterator ti=taskList.iterator();
            while(ti.hasNext()) {
                Task t=(Task)ti.next();
                tm.registerTask(t);

            }
        } catch(Exception e) {
            throw new ServletException("task can't create",e);
        }
    }

        /**
         * Reads the whole stream into memory in BUFF_SIZE chunks until read returns no more bytes;
         * an empty stream gives an empty array, and the stream is left open for the caller.
         */
        protected byte[] readStream(InputStream stm) throws IOException {
                ByteArrayOutputStream ba=new ByteArrayOutputStream();
                int len=0;
                byte ipBuff[]=new byte[BUFF_SIZE];
                while((len=stm.read(ipBuff)) >0) {
                        ba.write(ipBuff,0,len);
                }
                byte[] ret=ba.toByteArray();
                ba.close();
                return ret;
        }
        /**
         * Each listener is bound to one context; corpId and storeId stay 0 unless set, and they
         * form part of every SPM key this listener records.
         */
        protected class AppTaskListener implements TaskManager.TaskListener {
                protected Trace.Printer debug;
                protected ApplicationContextImpl ctx;
                long corpId;
                int storeId;
                TaskManager taskmanager;
                protected AppTaskListener(TaskManager tm, ApplicationContextImpl cx) {
                        taskmanager = tm;
                        debug = cx.createPrinter("TaskSvlt");
                        ctx = cx;
                }
                public void setStoreId(int id) { storeId = id; }
                public void setCorpId(long id) { corpId = id; }
                protected TaskManager getTaskManager() {
                        return taskmanager;
                }
                public void instantiated(String app, Object impl) {
                        debug.println(app + " is instantiated");
                        // debugApps maps an app name to an Integer debug level; a match sets the
                        // context's level for that app until end or abort restores the servlet's
                        // own level.
                        Integer i = (Integer)debugApps.get(app);
                        if (i!=null) ctx.setDebugLevel(i.intValue());
                }
                public boolean start(String app, String method){
                        debug.methodEnter(app+"#"+method);
                        // Measurement starts only for PerformanceMeasurable contexts, paired with
                        // the same check in end and abort, which stop it through addSpm.
                        if (ctx instanceof PerformanceMeasurable) {
                                ctx.startSpm();
                        }
                        return true;
                }
                public boolean end(String app, String method, Object obj) {
                        debug.methodExit(obj);
                        // The endProc hook runs before the resource check and the debug level
                        // reset, and its result, true by default, is what end returns.
                        boolean r = endProc(app,method,obj);
                        ctx.checkResource(app);
                        ctx.setDebugLevel(getDebugLevel());
                        if (ctx instanceof PerformanceMeasurable) {
                                addSpm(ctx, corpId, storeId, app+"#"+method, true);
                        }

                        return r;
                }
                protected boolean endProc(String app, String method, Object obj) {
                        return true;
                }
                public boolean abort(String app, String method, Throwable t){
                        debug.methodExit(t);
                        // An abort is logged and recorded as a failure; abort returns abortProc's
                        // result, false by default, so subclasses decide what abort returns.
                        abortLog(app,method, t);
                        ctx.checkResource(app);
                        ctx.setDebugLevel(getDebugLevel());
                        if (ctx instanceof PerformanceMeasurable) {
                                addSpm(ctx, corpId, storeId, app+"#"+method, false);
                        }
                        return abortProc(app,method,t);
                }
                protected void abortLog(String app, String method, Throwable t) {
                        ctx.writeIoW(' ', PROG_ID, "TX",
                                        app+"#"+method+" failed:"+t.getMessage(),
                                        new Snap.SnapInfo[] { ctx.writeSnap("exception",t) }
                                );
                }
                protected boolean abortProc(String app, String method, Throwable t) {
                        return false;
                }
        }

        /**
         * SPM計測を終了し、名前ごとの集計に加算します。
         */
        protected void addSpm(
               PerformanceMeasurable pm, long corpId, int storeId, String name, boolean success) {
            // Stops the measurement with its outcome, then keys the totals with txtype and gq
            // fixed at 0, so only corporation, store and name tell entries apart; printed keys
            // look like "10:3:0000:0:App#run".
            pm.stopSpm(success);
            SpmKey key = new SpmKey(corpId, storeId, 0, 0, name);
            SpmItem item;
            // The map lock covers only find-or-create, so two threads cannot create separate items
            // for one key; the add then locks only that item, so different keys do not wait on
            // each other.
            synchronized(spmMap) {
                item = (SpmItem)spmMap.get(key);
                if (item==null) {
                    item = new SpmItem();
                    spmMap.put(key, item);
                }
            }
            assert item!=null;
            synchronized(item) {
                item.add(pm.getSpmItem());
            }
            // Resetting after the add clears the context's measurement so the next call on it
            // starts from zero.
            pm.resetSpm();
        }

        /**
         * SPM情報をWriterに書き出します。
         */
        protected void getSpmInformation(Writer w) throws IOException {
            PrintWriter wtr = (PrintWriter)w;

    wtr.println("<h1>アプリケーション実行状況</h1>");
                wtr.println("<table border=\"1\"><tr><th>名前</th>" +
                                            "<th>実行件数(成功)</th><th>実行件数(失敗)</th>" +
                                                "<th>実行時間/件数</th>" +
                                                "<th>更新件数</th><th>平均更新時間</th>" +
                                                "<th>挿入件数</th><th>平均挿入時間</th>" +
                                                "<th>検索件数</th><th>平均検索時間</th>" +
                                                "</tr>");

            // Rows follow spmMap's iteration order, and each key prints through SpmKey.toString.
            Iterator it = spmMap.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry me = (Map.Entry)it.next();
                SpmItem si = (SpmItem)me.getValue();
                                wtr.print("<tr><td>");
                                wtr.print(me.getKey());
                                wtr.print("</td><td align=\"right\">");
                                wtr.print(si.getSucceeded());
                                wtr.print("</td><td align=\"right\">");
                                wtr.print(si.getFailed());
                                wtr.print("</td><td align=\"right\">");
                                // Average live time per call, taken over both successful and
                                // failed calls.
                                wtr.print(getAverage(si.getSucceeded()+si.getFailed(), si.getLiveTime()));
                                wtr.print("</td><td align=\"right\">");
                                wtr.print(si.getUpdateCount());
                                wtr.print("</td><td align=\"right\">");
                                wtr.print(getAverage(si.getUpdateCount(), si.getUpdateTime()));
                                wtr.print("</td><td align=\"right\">");
                                wtr.print(si.getInsertCount());
                                wtr.print("</td><td align=\"right\">");
                                wtr.print(getAverage(si.getInsertCount(), si.getInsertTime()));
                                wtr.print("</td><td align=\"right\">");
                                wtr.print(si.getQueryCount());
                                wtr.print("</td><td align=\"right\">");
                                wtr.print(getAverage(si.getQueryCount(), si.getQueryTime()));
                        wtr.print("</td></tr>");
            }
            wtr.println("</table>");
        }
        /**
         * 平均値を小数点以下2桁の文字列で返します。
         */
        protected String getAverage(int div, long d) {
            // A zero count prints "0.00" instead of dividing by zero.
            if (div==0) return "0.00";
            // BigDecimal.valueOf uses Double.toString, and toPlainString removes any exponent:
            // 1.0E10 becomes "10000000000" with no point, which the next branch turns into
            // "10000000000.00".
            String s = java.math.BigDecimal.valueOf((double)d/div).toPlainString();
            int n = s.indexOf('.');
            if (n<0) {
                return s+".00";
            }
            // m counts the point and the digits after it: 10/4 gives "2.5", m 2, padded to "2.50";
            // 10/3 gives "3.3333333333333335", cut to "3.33", so extra digits are truncated, not
            // rounded.
            int m = s.length()-n;
            if (m<3) {
                StringBuffer sb=new StringBuffer(s);
                while (m<3) {
                    sb.append('0');
                    m++;
                }
                return new String(sb);
            }
            return s.substring(0,n+3);
        }
}
