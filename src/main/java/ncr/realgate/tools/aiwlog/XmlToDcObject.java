/*
 * Splits a stream of concatenated XML documents, read from a file or standard input, into
 * DCTransaction instances set up from two fixed configuration files. Each one goes through a
 * TxConvertor class named on the command line, and each result is serialized to its own file named
 * from the output prefix and the transaction's store, terminal and transaction IDs. The parsed
 * options live in static fields that initialize resets first; main then runs toObject,
 * createFileNms, convert and output in that order, and each step reads the fields or lists the
 * earlier ones filled.
 */
package ncr.realgate.tools.aiwlog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import ncr.realgate.platform.TxAccessorBase;
import ncr.realgate.platform.TxAccessorBuilder;
import ncr.realgate.platform.TxConfigReader;
import ncr.realgate.platform.TxConvertor;
import ncr.realgate.platform.tx.DCTransaction;

/**
 *XMLファイルからDCTransactionに変換する。
 *出力ファイル名 = output-店番-レジ番-トランザクション番号
 */
public class XmlToDcObject {
	static final String DEFAULT_PARSER = "ncr.realgate.platform.tx.DCTransaction";
	static final String LOC_DCACCESSOR_CONF = "/var/tmp/ISDCAccessorConf.xml";
	static final String LOC_DCTRANSACTION_CONF = "/var/tmp/ISDCTransactionConf.xml";
	/**
	 * Marks the start of each document in the input; it is the same declaration AiwToXml writes.
	 */
	static final String INIT_XML = "<?xml version=\"1.0\" encoding=\"shift_jis\"?>";
	static final String ENCODE_TYPE = "shift_jis";
	
	static String input;
	static String output;
	static String parser;
	static String convertor;
	static boolean isSetParser;
	static boolean isSetConverter;
	private XmlToDcObject(){}
	
	public static void main(String[] args) throws Exception{
		initialize();
		
		// From "-converter=X out" (two arguments) up to "-parser=P -converter=X out in" (four).
		if(args.length < 2 || args.length > 4){
			outUsage();	
			return;
		}
		if(!isCorrectOption(args)){
			outUsage();
			return;
		}
		if(!required(args)){
			outUsage();
			return;
		}
		
		// Positional arguments follow the options, so with -parser the output prefix moves from
		// index 1 to 2.
		if(isSetParser){
			output = args[2];
			if(args.length == 4){
				input = args[3];
			}
		}else{
			output = args[1];
			if(args.length == 3){
				input = args[2];
			}
		}
		
		ArrayList dcLst = toObject();
		ArrayList fileNms = createFileNms(dcLst);
		output(convert(dcLst), fileNms);
	}

	static void initialize() {
		parser = null;
		convertor = null;
		output = null;
		input = null;
		isSetParser = false;
		isSetConverter = false;
	}
	
	static void outUsage() {
		System.err.println("usage: java ncr.realgate.tools.XmlToDcObject [-parser=parser] -converter=converter output [input]");
	}
	
	static boolean isCorrectOption(String[] args){
		for(int i=0;i<args.length;i++){
			if(args[i].startsWith("-")){
				// startsWith(..., 1) skips the '-'. 8 and 11 are the lengths of "-parser=" and
				// "-converter=". -parser is accepted only first, -converter only first or after -parser.
				if(args[i].startsWith("parser=", 1) && i == 0){
					parser = args[i].substring(8);
					isSetParser = true;
				}else if(args[i].startsWith("converter=", 1) && (i == 0 || (i == 1 && isSetParser))){
					convertor = args[i].substring(11);
					isSetConverter = true;
				}else{
					return false;
				}
			}
		}
		return true;
				
	}
	/**
	 * The converter is mandatory; with -parser there must also be an output prefix after the two
	 * options.
	 */
	static boolean required(String[] args){
		if(!isSetConverter)
			return false;
		if(isSetParser && args.length < 3)
			return false;

		return true;		
	}
	
	/**
	 * A transaction is created before each document: one before reading, and another each time a
	 * declaration line arrives while text is buffered, after the buffered text has gone to the
	 * current transaction. Lines are rejoined with CRLF and encoded as shift_jis; empty input
	 * leaves one transaction whose bytes were never set.
	 */
	static ArrayList toObject() throws Exception {
		ArrayList dcLst = new ArrayList();
		int index = 0;
		setupDCTransaction(dcLst,index);
		
		BufferedReader br;
		if(input == null){
			br = new BufferedReader(new InputStreamReader(System.in));
		}else{
			br = new BufferedReader(new FileReader(input));
		}

		String line;
		StringBuffer sb = new StringBuffer();
		try {
		while((line = br.readLine()) != null) {
			if (line.startsWith(INIT_XML) && sb.length() > 0) {
				((DCTransaction)dcLst.get(index)).setBytes(sb.toString().getBytes(ENCODE_TYPE));
				
				sb = new StringBuffer();
				sb.append(line).append("\r\n");
				index++;
				setupDCTransaction(dcLst,index);
				continue;
			} else {
				sb.append(line).append("\r\n");
			}
		}	
		} finally {
			// Standard input is left open.
			if (input != null) br.close();
		}
		if(sb.length() > 0)
			((DCTransaction)dcLst.get(index)).setBytes(sb.toString().getBytes(ENCODE_TYPE));
			
		return dcLst;		
	}
	
	/**
	 * Each transaction gets its own builder and config reader, freshly read from the two files.
	 */
	static void setupDCTransaction(ArrayList dcLst,int index)throws Exception{
		if(parser == null)
			parser = DEFAULT_PARSER;
		DCTransaction dc = (DCTransaction)Class.forName(parser).newInstance();
		TxAccessorBuilder builder = new TxAccessorBuilder();
		TxConfigReader txConfig = new TxConfigReader();
		FileInputStream accsSm = null,txSm = null;
		try {
			accsSm = new FileInputStream(LOC_DCACCESSOR_CONF);
			builder.setup(null,accsSm);
			txSm = new FileInputStream(LOC_DCTRANSACTION_CONF);
			txConfig.setup(null,txSm);
		}finally {
			if (accsSm != null) accsSm.close();
			if (txSm != null) txSm.close();
		}
		
		dc.setTxAccessorBuilder(builder);
		dc.setTxConfigReader(txConfig);
		
		// Header accessors in the config's accessor order, keeping only those the builder returns.
		LinkedHashMap accs = new LinkedHashMap();
		for (Iterator it = txConfig
					.getTransactionInfo()
					.getAccessorInfos();
				it.hasNext(); ) {
			String id = ((TxConfigReader.AccessorInfo)it.next()).getID();
			TxAccessorBase ab = builder.getAccessor(id);
			if (ab != null) {
				accs.put(id, ab);
			}
		}
		dc.setHeaderAccessors(accs);

		// index always equals the list size here, so this appends.
		dcLst.add(index,dc);	
	}
	
	/**
	 * E.g. prefix "out" with store 12, terminal 3 and transaction 456 gives "out-12-3-456";
	 * transactions with the same IDs map to one name, and the later write replaces the earlier
	 * file.
	 */
	static ArrayList createFileNms(ArrayList dcLst) {
		ArrayList fileNms = new ArrayList();
		for(int i=0;i<dcLst.size();i++){
			DCTransaction dcTx = (DCTransaction)dcLst.get(i);
			String storeId = Integer.toString(dcTx.getStoreID());
			String termId = Integer.toString(dcTx.getTerminalID());
			String tranId = Integer.toString(dcTx.getTransactionID());
			fileNms.add(i,output+"-"+storeId+"-"+termId+"-"+tranId);
		}
		return fileNms;	
	}

	static ArrayList convert(ArrayList dcLst) throws Exception {
		ArrayList objs = new ArrayList();
		// One convertor instance is created and reused for every transaction.
		TxConvertor conv = (TxConvertor)Class.forName(convertor).newInstance();
		for(int i=0;i<dcLst.size();i++){
			objs.add(i,conv.convert((DCTransaction)dcLst.get(i)));
		}
		return objs;
	}	

	static void output(ArrayList objs, ArrayList fileNms) throws Exception {
		assert(output != null);
		
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		// Object i is written to file name i, so both lists must stay in the order toObject
		// produced.
		for(int i=0;i<objs.size();i++){
			try{
				fos = new FileOutputStream((String)fileNms.get(i));
				oos = new ObjectOutputStream(fos);
				oos.writeObject(objs.get(i));
			} finally {
				if(oos != null) oos.close();
				if (fos != null) fos.close();
			}
		}
	}
}
