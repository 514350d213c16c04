/*
 * Base class for a request-handling process that counts request outcomes and answers named control
 * commands. init builds the command handler table through initProcs, then, while no transaction
 * prototype is yet set, reads prototypes and settings from the configuration map and creates the
 * snap, I/O log writer and trace printer. doPost times each call to post and tallies its result
 * under the instance lock, while doGet runs the first handler whose name matches the "method"
 * parameter. Subclasses override post, initProcs, commitSpm and resetSpm, and init must run first
 * because doPost and doGet use the fields it sets.
 */
package ncr.realgate.aiwj;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.sql.PooledConnection;

import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.context.ResourceLookup;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

public class AiwjSpm {
	/**
	 * Default directory for snap, trace and I/O writer output when neither the map nor a system
	 * property supplies one.
	 */
	private final String DEF_PATH = "/var/tmp";
	//システムインフォ参照用
	private SystemInfo sysInfo;
	protected SystemInfo getSystemInfo(){return sysInfo;}
	//デバッグレベル
	private int debugLevel = 0;
	public int getDebugLevel(){return debugLevel;}
	//モジュール名
	protected String myname = null;
	protected String getMyName(){return myname;}
	protected void setMyName(String nm){
		myname = nm;
	}
	//アプリ毎デバッグレベルリスト
	protected Map debugApps = Collections.synchronizedMap(new HashMap());

	//トランザクション雛型
	private TransactionBase transaction = null;
	/**
	 * Returns a new instance made from the prototype, or null while init has not set one; it locks
	 * the prototype so that concurrent callers do not run newInstance on it at the same time.
	 */
	protected TransactionBase newTransaction(){
		TransactionBase tw = null;
		if(transaction==null)return tw;
		synchronized(transaction){
			tw = transaction.newInstance();
		}
		return tw;
	}

	//アプリ・コンテキスト雛型
	private ApplicationContextImpl appContext = null;
	/**
	 * Works like newTransaction: returns null without a prototype, otherwise an instance built
	 * under the prototype's lock from the given per-request objects.
	 */
	protected ApplicationContextImpl newAppContext(
			int logSeq
			,PooledConnection con
			,TransactionBase tw
			,IoWriter ioWriter
			,Snap snap
			,SystemInfo sysinfo
			,ResourceLookup resource
	){
		ApplicationContextImpl ai = null;
		if(appContext==null)return ai;
		synchronized(appContext){
			ai = appContext.newInstance(
					logSeq
					,con
					,tw
					,ioWriter
					,snap
					,sysinfo
					,resource
					);
			
		}
		return ai;
	}

	//デバッグ出力
	private Trace.Printer tracePrinter = null;
	protected Trace.Printer getPrinter(){return tracePrinter;}

	// ＩＯライター
	private IoWriter ioWriter = null;
	protected IoWriter getIoWriter(){return ioWriter;}
	
	// ＳＰＭ情報
	private int totalTimes = 0;
	private int totalRejects = 0;
	private int totalErrors = 0;
	private int totalSucceeded;
	private int totalRequests = 0;
	
	// STAT情報記録ディレクトリ
	private String tracePath;
	private String snapPath;
	private Snap  snap;
	protected String getSnapPath(){return snapPath;}
	protected Snap getSnap(){return snap;}
	protected String getTracePath(){return tracePath;}
	
	// リクエスト処理結果
	protected static final int REQUEST_REJECTED = 0;
	/**
	 * doPost counts any value other than 0 or 1 as an error, not only -1.
	 */
	protected static final int REQUEST_SUCCEEDED = 1;
	protected static final int REQUEST_FAILED = -1;

	/**
	 * The map value comes first, then a system property with the same key, then defVal; any
	 * exception in either lookup, such as a null map, also yields defVal.
	 */
	public Object lookup(Map map, String key, Object defVal){
		Object val = null;
		try{
			val = map.get(key);
			if(val!=null)return val;
		}catch(Exception ex){
			return defVal;
		}
		try{
			val = System.getProperty(key);
			if(val!=null)return val;
		}catch(Exception ex){
			return defVal;
		}
		return defVal;
	}

	/**
	 * The map value must be an Integer: a String value throws ClassCastException, which returns
	 * defVal without consulting the property. The property is parsed as decimal, so "3" gives 3
	 * and "abc" gives defVal.
	 */
	public int lookup(Map map, String key, int defVal){
		Integer val = null;
		try{
			val = (Integer)map.get(key);
			if(val!=null)return val.intValue();
		}catch(Exception ex){
			return defVal;
		}
		try{
			String sval = System.getProperty(key);
			if(sval==null)return defVal;
			return Integer.parseInt(sval);
		}catch(Exception ex){
			return defVal;
		}
	}

	/**
	 * A map value that is not a String throws ClassCastException outside the try, so it reaches
	 * the caller; inside init it becomes "Bad Configuration".
	 */
	public String lookup(Map map, String key, String defVal){
		Object val = null;
		try{
			val = map.get(key);
		}catch(Exception ex){
			return defVal;
		}
		if(val!=null)return (String)val;
		try{
			val= System.getProperty(key);
		}catch(Exception ex){
			return defVal;
		}
		if(val!=null)return (String)val;
		return defVal;
	}

	// トランザクション雛型の準備
	public void init(Map mp) throws Exception
	{
		// The handler table is rebuilt on every call, outside the lock; the configuration block
		// below runs only while transaction is still null.
		LinkedList ll = new LinkedList();
		initProcs(ll);
		procs = new GetProc[ll.size()];
		ll.toArray(procs);
		ll = null;

		synchronized(this){
			if(transaction==null){
				try{
					// The default name is the simple class name, so "ncr.realgate.aiwj.AiwjSpm"
					// gives "AiwjSpm", and it prefixes the keys "/Transaction", "/AppContext",
					// "/SystemInfo" and "/debug".
					if(getMyName()==null){
						String lnm = getClass().getName();
						setMyName(lnm.substring(lnm.lastIndexOf('.')+1));
					}
					//デバッグトレース・スイッチ、プリンタ
					transaction = (TransactionBase)mp.get(getMyName()+"/Transaction");
					appContext = (ApplicationContextImpl)mp.get(getMyName()+"/AppContext");
					sysInfo = (SystemInfo)mp.get(getMyName()+"/SystemInfo");

					debugLevel=lookup(mp, getMyName()+"/debug", 0);
					snapPath = lookup(mp, "snapPath", DEF_PATH);
					tracePath = lookup(mp, "tracePath", DEF_PATH);
					snap = new Snap(snapPath, getMyName());
					String iowPath = lookup(mp, "iowPath", DEF_PATH);
					// A missing "/SystemInfo" entry leaves sysInfo null, so this line throws
					// NullPointerException, which is reported as a bad configuration.
					ioWriter = new IoWriter(iowPath, sysInfo.getServerID());
					// With the defaults this gives "/var/tmp/AiwjSpm_spm".
					String traceFile = new String(tracePath+"/"+getMyName()+"_spm");
					Trace trace = new Trace(traceFile);
					trace.initNew(traceFile, debugLevel);
					tracePrinter = trace.createPrinter(getClass().getName()+"_spm");
					tracePrinter.setDebugLevel(debugLevel);
				}catch(Exception ex){
					throw new Exception("Bad Configuration:", ex);
				}
			}
		}
	}

	/**
	 * Wall-clock milliseconds include a failed post; an exception is logged and leaves r at
	 * REQUEST_FAILED, so the request counts as an error.
	 */
	protected int doPost(byte[] in){//リクエスト処理
		long current = (new java.util.Date()).getTime();
		int r = REQUEST_FAILED;
		byte [] out = null;
		try{
			r = post(in, out);
		}catch( Exception ex ){
			ioWriter.write('L',getMyName(),"01","エラー："+ex.getMessage()+"("+ex.toString()+")");
		}
		long ptime = (new java.util.Date()).getTime() - current;
		// These updates take the same lock as ResetSpm, so a reset never splits a tally. For
		// example, a post returning 1 after 12 ms adds 1 to totalRequests and totalSucceeded and
		// adds 12 to totalTimes.
		synchronized(this){
			totalRequests++;
			switch(r){
			case REQUEST_REJECTED:
				totalRejects++;
				break;
			case REQUEST_SUCCEEDED:
				totalSucceeded++;
				break;
			default:
				totalErrors++;
				break;
			}
			totalTimes += ptime;
			commitSpm();
		}
		return r;
	}

	/**
	 * Called once per request, inside the instance lock, after the totals are updated.
	 */
	protected void commitSpm() {
		// スーパークラスの何もしない処理（いわゆる、抽象メソッド的ダミー）
	}
	
	// 拡張クラスでオーバライドすべきメソッド
	protected int post(byte[] in, byte[] out) throws Exception
	{
		// The default reports success without reading the input.
		return REQUEST_SUCCEEDED;
	}
	
	/**
	 * One control command bound to a single method name, matched exactly and case-sensitively by
	 * equals.
	 */
	protected abstract class GetProc{
		private final String method;
		protected GetProc(String method){
			this.method = method;
		}
		boolean isAcceptable(String method){
			return this.method.equals(method);
		}
		protected abstract void proc(Map parameters) throws IOException;
	}

	protected class ResetSpm extends GetProc{
		ResetSpm(String method){
			super(method);
		}
		protected void proc(Map parameters) throws IOException{
			// The base counters and the subclass's resetSpm are cleared under the lock that doPost
			// uses.
			synchronized(AiwjSpm.this){
				// スーパークラスのＳＰＭ採集項目をクリア
				totalRequests = 0;
				totalErrors = 0;
				totalRejects = 0;
				totalSucceeded = 0;
				totalTimes = 0;
				// ＳＰＭ採集項目のクリア
				resetSpm();
				ioWriter.write('L',getMyName(),"01","SPM情報を初期化しました");
			}
		}
	}
	
	protected class GetSpm extends GetProc{
		GetSpm(String method){
			super(method);
		}
		protected void proc(Map parameters) throws IOException{
		}
	}

	protected class DebugTrue extends GetProc{
		DebugTrue(String method){
			super(method);
		}
		protected void proc(Map parameters) throws IOException{
			debugLevel = 1;
			ioWriter.write('L',getMyName(),"01","デバッグモードを開始しました");
		}
	}
	
	protected class DebugFalse extends GetProc{
		DebugFalse(String method){
			super(method);
		}
		protected void proc(Map parameters) throws IOException{
			debugLevel = 0;
			ioWriter.write('L',getMyName(),"01","デバッグモードを終了しました");
		}
	}
	
	protected class DebugLevel extends GetProc{
		DebugLevel(String method){
			super(method);
		}
		protected void proc(Map parameters) throws IOException{
			String level = (String)parameters.get("level");
			// -1 stands for a missing or non-numeric level, since parseInt(null) also throws, so
			// only 0 to 9 is accepted; "12" is logged as invalid.
			int i=-1;
			try{
				i=Integer.parseInt(level);
			}catch(Exception e){}
			if(i>=0 && i<=9){
				debugLevel = i;
				ioWriter.write('L',getMyName(),"01","デバッグレベル："+level);
			}else{
				ioWriter.write('L',getMyName(),"01","無効なデバッグレベル："+level);
			}
		}
	}
	
	protected class DebugApp extends GetProc{
		DebugApp(String method){
			super(method);
		}
		protected void proc(Map parameters) throws IOException{
			String app = (String)parameters.get("name");
			String lev = (String)parameters.get("level");
			int i=-1;
			try{
				i=Integer.parseInt(lev);
			}catch(Exception e){}
			// The name is required. Level 0 deletes the entry instead of storing it, so the map
			// holds only levels 1 to 9.
			if(app!=null && i>=0 && i<=9){
				// Locking the map itself uses the same lock as synchronizedMap, so changes do not
				// interleave with the iteration in DebugSetting.
				synchronized(debugApps){
					if(i==0){
						debugApps.remove(app); // 0ならエントリそのものを削除
					}else{
						debugApps.put(app, new Integer(i)); // それ以外ならレベルを更新
					}
				}
				ioWriter.write('L',getMyName(),"01","アプリケーション："+app+", デバッグレベル："+i);
			}else{
				ioWriter.write('L',getMyName(),"01","無効な設定： アプリケーション："+app+", デバッグレベル："+lev);
			}
		}
	}
	
	protected class DebugSetting extends GetProc{
		DebugSetting(String method){
			super(method);
		}
		protected void proc(Map parameters) throws IOException{
			StringBuffer sb = new StringBuffer("デバッグ設定(");
			sb.append("システム=");
			sb.append(debugLevel);
			// Iteration over a synchronizedMap must hold the map's own lock. Output looks like
			// "デバッグ設定(システム=1,appA=3)".
			synchronized(debugApps){
				Iterator i=debugApps.entrySet().iterator();
				while(i.hasNext()){
					Map.Entry ent=(Map.Entry)i.next();
					sb.append(",");
					sb.append(ent.getKey());
					sb.append("=");
					sb.append(ent.getValue());
				}
			}
			sb.append(")");
			ioWriter.write('L',getMyName(),"01",sb.toString());
		}
	}
	
	/**
	 * This handler accepts every method name, so it must be last in the table; entries a subclass
	 * adds after super.initProcs would never run.
	 */
	protected final class DummyProc extends GetProc{
		DummyProc(String method){
			super(method);
		}
		boolean isAcceptable(String method){
			return true;
		}
		protected void proc(Map parameters) throws IOException{
			ioWriter.write('L',getMyName(),"01","無効な呼び出し");
		}
	}
	
	protected void initProcs(LinkedList store){
		store.add(new ResetSpm("resetSpm"));
		store.add(new GetSpm("getSpm"));
		store.add(new DebugTrue("debugTrue"));
		store.add(new DebugFalse("debugFalse"));
		store.add(new DebugLevel("debugLevel"));
		store.add(new DebugApp("debugApp"));
		store.add(new DebugSetting("debugSetting"));
		store.add(new DummyProc(""));
	}

	private GetProc[] procs = null;
	/**
	 * Without "method" it only logs. Otherwise at most one handler runs, the first match in table
	 * order; calling this before init throws NullPointerException because procs is null.
	 */
	protected void doGet(Map parameters) throws IOException{
		String method = (String)parameters.get("method");
		if(method==null){
			ioWriter.write('L',getMyName(),"AA","制御指示:引数無し");
			return;
		}
		for(int i=0;i<procs.length;i++){
			if(procs[i].isAcceptable(method)){
				procs[i].proc(parameters);
				break;
			}
		}
	}

	// プロセス固有情報の報告
	protected void getSpmInformation(Writer wtr) throws IOException
	{
		// 報告する情報なし(個別のプロセスDependent情報)
	}
	
	/**
	 * Called by ResetSpm while it holds the instance lock.
	 */
	protected void resetSpm()
	{
		// 採集項目なしorクリアする項目なし
	}
}
