/*
 * Builds a StoreInfo for an application in two steps. First, map entries whose keys match
 * "storeInfo" plus at least one more character are copied into JVM-wide system properties prefixed
 * with the application name. A configured file path is then tried, and if that fails the factory's
 * lookup by name is used.
 */
package ncr.realgate.aiwj;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.sinfo.StoreInfoFactory;

public class AiwjStoreInfo {

	public AiwjStoreInfo(){
	}

	public StoreInfo createInstance(String appname, Map args) throws Exception
	{
		StoreInfo storeInfo = null;
		String filepath;
		// The pattern must match the whole key, so "storeInfo.filePath" becomes
		// "<app>.storeInfo.filePath", while a bare "storeInfo" is skipped.
		String regex = "storeInfo(.+?)";
		
		// 引数を設定
		Pattern pattern = Pattern.compile(regex);
		for(Iterator it = args.entrySet().iterator(); it.hasNext();){
			Map.Entry e =(Map.Entry)it.next();
			String k = (String)e.getKey();
			Matcher matcher = pattern.matcher(k);
			if(matcher.matches()){
				System.setProperty(appname + "." + k, (String)e.getValue());
			}
		}
			
		// 第１プライオリティ：ファイルディスクリプタが引数に与えられた場合それを参照
		filepath = System.getProperty(appname+".storeInfo.filePath");
		// Only a TxException from the file falls back to the name lookup; any other exception
		// reaches the caller.
		if(filepath != null){
			try{
				return StoreInfoFactory.createInstance(new File(filepath));
			}catch(TxException ex){
				// 失敗時は第２プライオリティへ
			}
		}

		// 第２プライオリティ：エントリ指定に従う
		try{
			storeInfo = StoreInfoFactory.createInstance(appname);
		}catch(Exception ex){
			throw ex;
		}
		
		return storeInfo;
	}
	
}
