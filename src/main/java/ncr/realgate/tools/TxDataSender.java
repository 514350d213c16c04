/*
 * Posts transaction text to a URL from several threads at once. main fills the settings from
 * txsender.* system properties and the command line. execute loads the reader class by name, gives
 * it the arguments, starts threadCount DataSendThreads each with its own log file, and waits for
 * them all. Each thread pulls messages through the synchronized getSendMessage and posts them with
 * PostLog. It sleeps readInterval ms after each successful send and stops when the reader returns
 * null.
 */
package ncr.realgate.tools;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 指定のSMSユニットのポストログサーブレットに取引XMLデータを送るためのユーティリティ
 *
 * コマンドライン引数でXMLデータが編まれているテキストファイルを指定すると、
 * クラス内のインスタンス変数の値より決定される条件に従ってポストログサーブレットにPOSTを行う。
 *
 * TxDataSenderにプロパティとして指定出来るものには以下のものがある
 *   //ポスト先URL
 *   String postUrl;
 *   //読み込みを行う間隔(msec)
 *   long readInterval;
 *   //データ送信を行うスレッドの数
 *   int threadCount;
 *   //送信データの指定のために使用するクラスの名前
 *   String readerClass;
 *   //ログの出力先のディレクトリ
 *   String logDirectory;
 *
 * どの値もデフォルト値を設定出来るようにしてあるが、それぞれで指定が必要なのはポスト先URLと
 * 読み込みを行うファイルのみである
 *
 * TxDataSenderプロパティの指定はJAVAのシステムプロパティを使用して行う。その指定に使用するキーは以下の通り。
 * ( ) がデフォルトの値が適用された際の指定
 * ・ポスト先URL
 *     txsender.postUrl = [URL] (必須)
 * ・読み込みを行う間隔(msec)
 *     txsender.readInterval = [読み込み間隔(msec)] （100）
 * ・データ送信を行うスレッドの数
 *     txsender.threadCount = [スレッド数] (10)
 * ・データを取り出すために使用するクラスの名前
 *     txsender.readerClass = [クラス名] (ncr.realgate.tools.TxDataSender$DefaultFileReader)
 * ・ログの出力先のディレクトリ
 *     txsender.logDirectory = [ログを書き込むディレクトリ名] （/var/tmp/）
 *
 * 標準の取り出しクラス
 * ・ncr.realgate.tools.TxDataSender$DefaultFileReader
 *     単純なファイル読み込み。コマンドライン引数で読み込むファイル名を指定すれば、
 *     そのファイルすべて読み込み、POSTリクエストとする。
 *
 */
public class TxDataSender {

  public boolean execute() throws Exception{


    // The named class needs an accessible no-argument constructor and must implement TxDataReader,
    // or the cast throws ClassCastException.
    reader = (TxDataReader) Class.forName(getReaderClass()).newInstance();
    reader.setArguments(getArguments());

    //スレッドを立てる
    Thread[] threads = new DataSendThread[getThreadCount()];
    for(int i = 0;i<threads.length;i++) {
      // The log path is plain concatenation; "/var/tmp/" with thread 2 gives
      // /var/tmp/txDataSender2.log, so the directory needs its trailing slash.
      threads[i] = new DataSendThread(this,getLogDirectory()+logFileName+i+".log");
      threads[i].start();
    }

    //スレッドの終了を待つ
    for(int i = 0;i<threads.length;i++) {
      threads[i].join();
    }
    return true;
  }
  /**
   * Synchronizing serializes access to the single reader, so each message is handed to only one
   * thread.
   */
  public synchronized String  getSendMessage()  throws IOException {
    assert(reader!=null);
    String s = reader.next();
    return s==null?s:new String(s);
  }

  public String getLogDirectory() {
    return logDirectory;
  }

  //ログディレクトリ（末尾に／が必要）
  public void setLogDirectory(String logDirectory) {
    this.logDirectory = logDirectory;
  }

  public String getPostUrl() {
    return postUrl;
  }

  //ポスト先URL
  public void setPostUrl(String postUrl) {
    this.postUrl = postUrl;
  }

  public TxDataReader getReader() {
    return reader;
  }

  public void setReader(TxDataReader reader) {
    this.reader = reader;
  }

  public String getReaderClass() {
    return readerClass;
  }

  //自作のデータ生成クラスを使用することも出来るよ
  public void setReaderClass(String readerClass) {
    this.readerClass = readerClass;
  }

  public long getReadInterval() {
    return readInterval;
  }

  //ファイル読み込み間隔(msec）
  public void setReadInterval(long readInterval) {
    this.readInterval = readInterval;
  }

  public int getThreadCount() {
    return threadCount;
  }

  //スレッド数
  public void setThreadCount(int threadCount) {
    this.threadCount = threadCount;
  }

  public String[] getArguments() {
    return arguments;
  }

  //オプション配列
  public void setArguments(String[] arguments) {
    this.arguments = arguments;
  }

  private int threadCount; //スレッド数
  private long readInterval; //読み込み間隔
  private String postUrl; //ポスト先URL
  private String readerClass; //データ生成クラス（クラス名）
  /**
   * Set by execute from readerClass, which replaces any reader given earlier through setReader.
   */
  private TxDataReader reader;
  private String logDirectory; //ログの書き込みディレクトリ
  private String[] arguments; //コマンドライン引数
  private static final String logFileName = "txDataSender";

  public static void main(String[] args) throws Exception{

    TxDataSender mine = new TxDataSender();
    mine.setThreadCount(Integer.parseInt(System.getProperty("txsender.threadCount","10")));
    mine.setReadInterval(Long.parseLong(System.getProperty("txsender.readInterval","100")));
    // This property has no default, unlike the others.
    mine.setPostUrl(System.getProperty("txsender.postUrl"));
    mine.setReaderClass(System.getProperty("txsender.readerClass","ncr.realgate.tools.TxDataSender$DefaultFileReader"));
    mine.setLogDirectory(System.getProperty("txsender.logDirectory","/var/tmp/"));
    mine.setArguments(args);

    mine.execute();
  }

  /**
   * Each DataSendThread owns one LogWriter, so its file and its SimpleDateFormat are never shared
   * between threads; each line is flushed immediately.
   */
  class LogWriter{
    PrintWriter wtr;
    
    /**
     * Time-of-day prefix to milliseconds, for example 13:05:09:042.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");

    public LogWriter(String fileName)throws IOException{
      wtr = new PrintWriter(new FileOutputStream(fileName));
    }
    public void logWrite(CharSequence cs){
      wtr.println(dateFormat.format(new Date())+":  "+ cs.toString());
      wtr.flush();
    }
    public void close(){
      wtr.flush();
      wtr.close();
    }
    public PrintWriter getWriter(){
      return wtr;
    }
  }

  /**
   * Reads the whole file as one message on the first next call and returns null afterwards, so
   * with several threads only one thread posts anything.
   */
  public static class DefaultFileReader implements TxDataReader{
    FileReader fr;
    char[] buff = new char[500];

    public void setArguments(String[] args) throws IOException {
      // With no command-line arguments, execute fails here before any thread starts.
      if(args.length==0){
        throw new IOException("ファイルが指定されていません");
      }

      fr =new FileReader(args[0]);
    }

    public String next() throws IOException {
      // fr is cleared after the first full read; that is how later calls report the end.
      if(fr==null) return null;

      StringBuffer sb = new StringBuffer();
      int len=0;
      while((len = fr.read(buff)) !=-1){
        sb.append(buff,0,len);
      }
      fr.close();
      fr=null;
      return sb.toString();
    }
  }



  public class DataSendThread extends Thread{

    TxDataSender sender;
    LogWriter wtr;

    public DataSendThread(TxDataSender sender, String logFile)throws IOException{
      this.sender = sender;
      wtr = new LogWriter(logFile);
    }
    public void run(){
      PostLog postLog =null;
      try {
        postLog = new PostLog(sender.getPostUrl());
      } catch (MalformedURLException e) {
        // A URL PostLog cannot build ends only this thread, after its log is closed.
        wtr.logWrite("PostLogの作成に失敗 "+e.getMessage());
        e.printStackTrace(wtr.getWriter());
        wtr.close();
        return ;
      }
      wtr.logWrite("データ送信開始");
      long success = 0;
      long error = 0;
      String data=null;
      while(true){
        try {
          data = sender.getSendMessage();
        } catch (IOException e) {
          // A failed read counts as an error, and the loop asks again at once, without sleeping.
          error++;
          wtr.logWrite("データの取得に失敗 "+e.getMessage());
          e.printStackTrace(wtr.getWriter());
          continue;
        }

        // null from the reader is the only normal way out of the loop.
        if(data==null){break;}

        try {
          postLog.send(data);
          success++;
        } catch (IOException e) {
          error++;
          wtr.logWrite("データ送信に失敗 "+data);
          wtr.logWrite(e.getMessage());
          e.printStackTrace(wtr.getWriter());
          // continue skips the sleep, so the next message is fetched immediately after a failed
          // send.
          continue;
        }

        try {
          // The pause follows each successful send; an interruption just cuts it short.
          Thread.sleep(sender.getReadInterval());
        } catch (InterruptedException e) {
        }
      }
      // The success and error counts summarize this thread only; each thread writes its own totals
      // to its own log.
      wtr.logWrite("データ送信終了 成功["+success+"] 失敗["+error+"]");
      wtr.close();
    }
  }
}
