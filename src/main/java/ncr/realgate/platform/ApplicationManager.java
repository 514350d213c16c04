package ncr.realgate.platform;

import java.io.PrintWriter;
import java.util.Set;

/**
 * ApplicationManager - アプリケーションの実行リスナ・スケジュールパラメータを管理するインターフェイス.
 */
public interface ApplicationManager {

    /**
     * アプリケーション・イベントリスナの追加.<br>
     * @param listener イベントリスナ
     */
    void addExecuteListener(final ExecuteListener listener);
    
    /**
     * アプリケーション・イベントリスナの削除.<br>
     * @param listener イベントリスナ
     */
    void removeExecuteListener(ExecuteListener listener);
    
    /**
     * スケジュールパラメータを設定する.<br>	
	 * @param param スケジュールパラメータ
     */
    void setScheduleParam(final String param);
    
    /**
     * スケジュールパラメータを取得する.<br>
     * @return param スケジュールパラメータ
     */
    String getScheduleParam();
    
    /**
     * スケジュールパラメータを印刷する.<br>
     * @param out スケジュールパラメータテキスト出力先
     */
    void printScheduleParam(final PrintWriter out);
    
    
    /**
     * アプリケーション名のセットを返す.
     * @return Set of String
     */
    Set getApplicationNames();
}
