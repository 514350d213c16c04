/*
 * Holds the result of parsing one POSINQ inquiry document: an optional operator entry, a list of
 * reports that each carry one code and any number of args, a terminal record and two error bit
 * sets. The inner PqParser, obtained through getInstance, receives SAX events and stages each
 * Operator, Report, code and arg in its own field while that element is open. It collects the
 * element text in one shared buffer and, on the end tag, moves the finished object into the
 * enclosing transaction's fields. initNew resets both parser and transaction state so one instance
 * can be reused, and cleanUp fills the terminal record once parsing ends. Elements other than
 * these four are handed to the base parser.
 */
package ncr.realgate.platform.tx;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.LinkedList;

import ncr.realgate.platform.PqTransactionBase;
import ncr.realgate.platform.TransactionBase;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PqTransaction extends TransactionBaseImpl implements PqTransactionBase {

	/**
	 * Item code 70 is the default IC for code and arg elements and is the value that turns on
	 * isInq.
	 */
	public static final int REPORT_ITEM_INQ = 70;
	/**
	 * Item code 71 is the default FC for code elements and the IC value that turns on isCainq.
	 */
	public static final int REPORT_ITEM_CAINQ = 71;
	
	/* ------------------------------------------------------------------------------------
	 * private member variable
	 * --------------------------------------------------------------------------------- */
	private LinkedList reports;
    /**
     * Operator published by the last completed Operator element; stays null when the document has
     * none.
     */
    private OpeData operator;
	/**
	 * Flags only ever go from false to true during a parse, via setTransactionAttribute, and are
	 * reset by initNew.
	 */
	private boolean txInq = false;
	private boolean txCainq = false;
    /**
     * Created once and then reset or refilled in place, so the object returned by
     * getReportTerminalInfo is the same one across reuses.
     */
    private ReportTerminalInfo reportTerminalInfo;
    /**
     * Transaction-level error flags, sized for 16 bits at first and cleared at every initNew.
     */
    private ErrorInfo aError;
    private ErrorInfo bError;


	public PqTransaction() {
		super();
        reportTerminalInfo = new ReportTerminalInfo();
        aError = new ErrorInfo(16);
        bError = new ErrorInfo(16);
	}
    

	/* ------------------------------------------------------------------------------------
	 * newInstanceメソッドを仕様するためのラッピング
	 * --------------------------------------------------------------------------------- */
	public TransactionBase newInstance(){
		// Factory hook that yields a fresh, empty transaction of this type.
		return new PqTransaction();
	}


	protected BaseParser getInstance() {
		// PqParser is a non-static inner class, so everything it parses is written into this
		// transaction instance's fields.
		return new PqParser();
	}

	/* ------------------------------------------------------------------------------------
	 *
	 * Inner Class (implimentsation of abstruct class)
	 *
	 * --------------------------------------------------------------------------------- */
	protected class PqParser extends BaseParser {
		// stack-like work
		int nest = 0;
        /**
         * True until the first element arrives; used to require that the root element is POSINQ.
         */
        boolean startTx;

		// staging area for parse result
		CodeData Code;
		/**
		 * Each staging field is non-null only between the start and end tags of its element, which
		 * is how the sequence checks detect nesting errors.
		 */
		ArgData Arg;
		OpeData Operator;
		RepData Report;

        // terminal info
        int term;

        /**
         * A value of -1 (or null for cal) means not yet known, and cleanUp then asks the base
         * parser for it.
         */
        int txid;

        Calendar cal;

        /**
         * Text of the element currently open; cleared at each recognised start tag so whitespace
         * between elements is not carried into the next value.
         */
        private StringBuffer currentBuff;

		/**
		 * デフォルトconstructor
		 *
		 */
		protected PqParser() {
			super();
		}

		protected void initNew() {
			super.initNew();
            
            // Re-arms the POSINQ root check for the next document.
            startTx = true;

			Code = null;
			Arg = null;
			Operator = null;
			Report = null;
			// Empties the report list from a previous parse rather than creating a new one.
			initReports();
			operator = null;
			txInq = false;
			txCainq = false;
            
            txid = -1;
            term = -1;
            cal = null;
            // Terminal record and both transaction error sets are reset together with the parser
            // state.
            reportTerminalInfo.initNew();
            
            aError.clear();
            bError.clear();

            // The buffer is allocated once and then reused by truncating it to length zero.
            if (currentBuff == null) {
                currentBuff = new StringBuffer();
            }
            else {
                currentBuff.setLength(0);
            }
        }
        
        protected void cleanUp() {
            super.cleanUp();

            // Values still at their reset marker are taken from the base parser's getters, then
            // stored with the store ID in the terminal record.
            if (term < 0) {
                term = getTerminalID();
            }
            if (txid < 0) {
                txid = getTransactionID();
            }
            if (cal == null) {
                cal = getCalendar();
            }
            reportTerminalInfo.set(getStoreID(),term,txid,cal);
        }

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Tracks element depth: up on each start tag, down on each end tag.
			nest++;

            // 開始要素がPOSINQではない場合のエラー出力
            if (startTx) {
                // Only the very first element is checked; any other root name aborts the parse
                // with IllegalArgumentException.
                if (!qName.equals("POSINQ")) {
                    throw new IllegalArgumentException("開始要素がPOSINQではない");
                }
                startTx = false;
            }


			/**
			 * OperatorInqオブジェクトの生成
			 */
			if (qName.equals("Operator")) {
                // An Operator start tag while another Operator is still open is rejected.
                if (Operator != null) {
                    throw new IllegalArgumentException("Operatorシーケンスエラー");
                }
				int ic;
				int fc;

                try {
                    // A missing attribute yields null and Integer.parseInt(null) throws
                    // NumberFormatException, so an absent or non-numeric IC becomes 0 and FC
                    // becomes 1.
                    ic =  Integer.parseInt(attributes.getValue("IC"));
                }
                catch (NumberFormatException e) {
                    ic =  0;
                }
				
                try {
                    fc = Integer.parseInt(attributes.getValue("FC"));
                }
                catch (NumberFormatException e) {
                    fc = 1;
                }

                if (currentBuff != null) {
                    currentBuff.setLength(0);
                }
				Operator = new OpeData(ic, fc);
			}
			/**
			 * Reportオブジェクトの生成
			 */
			else if (qName.equals("Report")) {

                // A Report may start only when no code, arg or Report is staged, so Reports cannot
                // nest or appear inside code or arg.
                if (Code != null
                    || Arg != null
                    || Report != null) {
                    throw new IllegalArgumentException("Reportシーケンスエラー");
                }

                if (currentBuff != null) {
                    currentBuff.setLength(0);
                }
				Report = new RepData();
			}
			/**
			 * CodeDataオブジェクトの生成
			 */
			else if (qName.equals("code")) {
				// code is allowed only inside an open Report and cannot nest in another code.
				if (Report == null
                    || Code != null ) {
                    throw new IllegalArgumentException("レポートのcodeシーケンスエラー");
				}
				int ic;
				int fc;

                try {
                    // Absent or non-numeric IC defaults to 70 and FC to 71, as for the report's
                    // default code.
                    ic =  Integer.parseInt(attributes.getValue("IC"));
                }
                catch (NumberFormatException e) {
                    ic =  REPORT_ITEM_INQ;
                }
				
                try {
                    fc = Integer.parseInt(attributes.getValue("FC"));
                }
                catch (NumberFormatException e) {
                    fc = REPORT_ITEM_CAINQ;
                }

				// Flags are set from the IC at the start tag, before any element text is read.
				setTransactionAttribute(ic);

                if (currentBuff != null) {
                    currentBuff.setLength(0);
                }
				Code = new CodeData(ic, fc);
			}
			/**
			 * ArgDataオブジェクトの生成
			 */
			else if (qName.equals("arg")) {
                // A Report may hold several args, but one arg cannot start while another is still
                // open.
                if (Report == null
                    || Arg != null) {
                    throw new IllegalArgumentException("レポートのargシーケンスエラー");
				}
				int ic;
				int fc;

                try {
                    ic =  Integer.parseInt(attributes.getValue("IC"));
                }
                catch (NumberFormatException e) {
                    ic =  REPORT_ITEM_INQ;
                }
				
                try {
                    fc = Integer.parseInt(attributes.getValue("FC"));
                }
                catch (NumberFormatException e) {
                    // The FC fallback here is 70 + 2 = 72.
                    fc = REPORT_ITEM_INQ+2;
                }

				setTransactionAttribute(ic);

                if (currentBuff != null) {
                    currentBuff.setLength(0);
                }
                // Data begins as an empty string and is replaced by the collected text at the end
                // tag.
                Arg = new ArgData(ic, fc, "");
			}
			else {
                // Any other element, including POSINQ itself, is handled by the base parser.
                super.startElement(uri,localName,qName,attributes);
			}

		} // end of startElement


		public void characters(char[] ch, int start, int length) throws SAXException {
            // Text arriving for a staged Operator, code or arg that already holds data is rejected
            // with IllegalArgumentException.
            if ((Operator != null)
                && (Operator.getData() != null) ) {
                throw new IllegalArgumentException("オペレータの要素が異常です");
            }

            if ( (Code != null)
                  && (Code.getData() != null)
                  && (Code.getData() != "" ) ) {
                throw new IllegalArgumentException("レポートのcode要素が異常です");
            }

            if ( (Arg != null)
                  && (Arg.getData() != null)
                  && (Arg.getData() != "" ) ) {
                throw new IllegalArgumentException("レポートのarg要素が異常です");
            }

            if (currentBuff == null) {
                currentBuff = new StringBuffer();
            }
            // SAX may deliver one text node in several calls, so chunks are appended and joined at
            // the end tag.
            currentBuff.append(ch, start, length);
		} // end of characters

		public void endElement(String uri, String localName, String qName) throws SAXException {

			nest--;
			if (qName.equals("Operator")) {
				// The collected text becomes the operator data, then the operator is published to
				// the transaction and the staging slot is freed.
				Operator.setData(currentBuff.toString());
				operator = Operator;
				Operator = null;
			}
			else if (qName.equals("Report")) {
				// Reports are added in document order when their end tag closes.
				addReport(Report);
				Report = null;
			}
			else if (qName.equals("code")) {
				// The code replaces the report's default CodeData; the staging slot is freed so
				// another code can follow.
				Code.setData(currentBuff.toString());
				Report.addCodeData(Code);
                Code = null;
            }
			else if (qName.equals("arg")) {
				// Each closed arg is appended to the report, keeping document order.
				Arg.setData(currentBuff.toString());
				Report.addArgData(Arg);
                Arg = null;
			}
			else {
				super.endElement(uri,localName,qName);
			}
		} // end of endElement


  		/**
  		 * Any IC other than 70 or 71 leaves both flags unchanged.
  		 */
  		protected void setTransactionAttribute(int ic) {
			switch(ic) {
				case REPORT_ITEM_INQ:	// 70	/* Report item Inquiry */
					txInq = true;
					break;
				case REPORT_ITEM_CAINQ: // 71	/* Calculator Answer Report Item */
					txCainq = true;
					break;

				default:
					break;
			}

		} 
	} // end of PqParser
    
    /**
     * Appends to the list set up by initReports, so initNew must have run before the first report
     * arrives.
     */
    public void addReport(RepData report) {
        reports.add(report);
    }


	/**
	 * Reuses the existing list when there is one, keeping the same list object across parses.
	 */
	void initReports() {
		if (reports == null) {
			reports = new LinkedList();
		}
		else {
			reports.clear();
		}
	}


    public PqTransactionBase.RepData[] getAllReports() {
		// The array is sized to the list so toArray fills and returns it in insertion order.
		RepData reps[] = new RepData[reports.size()];
        return (RepData[])reports.toArray(reps);
    }


    public PqTransactionBase.OpeData getOperator() {
		return operator;
    }

    
    public int getReportCount() {
    	return reports.size();
    }


    /* ------------------------------------------------------------------------------------
	 *
	 * Inner Class (implimentsation of interface class)
	 *
	 * --------------------------------------------------------------------------------- */
    public static class RepData implements PqTransactionBase.RepData {
    	// code要素
    	private CodeData code;
    	// arg要素の配列
    	private ArrayList args;
        /**
         * Per-report error flags, sized for 32 bits at first.
         */
        private ErrorInfo aError;
        private ErrorInfo bError;


    	/**
    	 * RepDataのデフォルトconstructor
    	 */
    	protected RepData() {
    		super();
			// Every report starts with a default code of IC 70, FC 71 and null data, so
			// getCodeData is non-null even without a code element.
			initRepData();
    	}
        
        private void initRepData() {
			code = new CodeData(REPORT_ITEM_INQ, REPORT_ITEM_CAINQ);
			// Initial capacity of 8 args; the list grows beyond that as needed.
			args = new ArrayList(8);
            aError = new ErrorInfo(32);
            bError = new ErrorInfo(32);
        }

        public boolean isAError() {
            return aError.isError();
        }
        
        public ErrorInfo getAError() {
            return aError;
        }
        
        public void setAError(int eID) {
            aError.set(eID);
        }
        
        public boolean isBError() {
            return bError.isError();
        }
        
        public ErrorInfo getBError() {
            return bError;
        }
        
        public void setBError(int eID) {
            bError.set(eID);
        }
            
    	/**
    	 * プロパティに指定された値を持つCodeDataを登録する。
    	 */
		public void addCodeData(CodeData cd) {
			// A null argument is ignored; otherwise the given code replaces the current one, so a
			// report keeps only its last code.
			try {
				if (cd != null) {
                    this.code = cd;
                }
			}
			catch (Exception e) {
                IllegalArgumentException ex = new IllegalArgumentException("Illegal Code: " + cd.getIc()+cd.getFc());
                ex.initCause(e);
                throw ex;
			}
		}


    	/**
    	 * プロパティに指定された値を持つArgDataを登録する。
    	 */
		public void addArgData(ArgData arg) {
			// Null args are skipped; others are appended in call order.
			try {
				if (arg != null)
					args.add(arg);
			}
			catch (Exception e) {
                IllegalArgumentException ex = new IllegalArgumentException("Illegal Arg: " + arg.getIc()+arg.getFc());
                ex.initCause(e);
                throw ex;
			}
		}

        
        public int getArgDataCount() {
            return args.size();
        }


    	/**
    	 * 登録されているCodeDataを取得する。
    	 */
		public PqTransactionBase.CodeData getCodeData() {
            return code;
		}


    	/**
    	 * プロパティに指定されているArgDataを配列で受け取る。
    	 */
		public PqTransactionBase.ArgData[] getAllArgDatas() {
			ArgData as[] = new ArgData[args.size()];
			return (ArgData[])args.toArray(as);
		}


    	/**
    	 * プロパティに指定されているArgDataのIndexを指定してArgData取得する。
    	 */
		public PqTransactionBase.ArgData getArgData(int index) {
			// Out-of-range indexes return null instead of throwing; with 2 args, index 2 or -1
			// gives null.
			if ((index < getArgDataCount()) && (index >= 0)) {
				return (ArgData)args.get(index);		// 指定されたId
			}
			else {
				return null;
			}
		}

		/**
		 * 文字列表現を取得します。
		 * @return String
		 */
		public String toString() {
			// Output is Object.toString of the report, then the code, then each arg on its own new
			// line.
			StringBuffer sb = new StringBuffer(super.toString());
			sb.append(code.toString());
			for (int i = 0; i < args.size(); i ++) {
				sb.append("\n").append(((ArgData)args.get(i)).toString());
			}
			return sb.toString();
		}
    } // end of RepData class


    /**
     * Immutable IC/FC pair with a data string that stays null until setData is called.
     */
    public static class OpeData implements PqTransactionBase.OpeData {
    	private int ic;
    	private int fc;
        private String data;


    	/**
    	 * OpeDataのデフォルトconstructor
    	 */
    	OpeData(int ic, int fc) {
    		super();
			this.ic = ic;
			this.fc = fc;
			this.data = null;
    	}


    	/**
    	 * OpeDataのパラメータ付きconstructor
    	 */
    	OpeData(int ic, int fc, CharSequence data) {
    		super();
			this.ic = ic;
			this.fc = fc;
            // Any CharSequence is converted to a String at once, so later changes to a passed
            // buffer do not affect this value.
            this.data = data.toString();
    	}


		public String getData() {
			return data;
		}


        public void setData(CharSequence data) {
            this.data = data.toString();
        }

		public int getIc() {
			return ic;
		}
		public int getFc() {
			return fc;
		}


		/**
		 * 文字列表現を取得します。
		 * @return String
		 */
		public String toString() {
			// Appends a summary such as "<IC=0,FC=1,data =text>" to Object.toString.
			StringBuffer sb = new StringBuffer(super.toString());
			sb.append("<IC=").append(ic)
				.append(",FC=").append(fc)
				.append(",data =").append(data)
				.append(">");
			return sb.toString();
		}

    } // end of static class OpeData
    

    /**
     * Same shape as OpeData: fixed IC and FC with data set once the element text is known.
     */
    public static class CodeData implements PqTransactionBase.CodeData {
    	private int ic;
    	private int fc;
        private String data;


    	/**
    	 * CodeDataのデフォルトconstructor
    	 */
    	CodeData(int ic, int fc) {
    		super();
			this.ic = ic;
			this.fc = fc;
			this.data = null;
    	}


    	/**
    	 * CodeDataのパラメータ付きconstructor
    	 */
    	CodeData(int ic, int fc, CharSequence data) {
    		super();
			this.ic = ic;
			this.fc = fc;
            this.data = data.toString();
    	}


		public String getData() {
			return data;
		}


		public void setData(CharSequence data) {
			this.data = data.toString();
		}


		public int getIc() {
			return ic;
		}
		public int getFc() {
			return fc;
		}


		/**
		 * 文字列表現を取得します。
		 * @return String
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer(super.toString());
			sb.append("<IC=").append(ic)
				.append(",FC=").append(fc)
				.append(",data =").append(data)
				.append(">");
			return sb.toString();
		} // end of toString()

    } // end of static class CodeData


    /**
     * Same shape as CodeData; its data starts as an empty string when created by the parser.
     */
    public static class ArgData implements PqTransactionBase.ArgData {
    	private int ic;
    	private int fc;
        private String data;


    	/**
    	 * ArgDataのデフォルトconstructor
    	 */
    	ArgData(int ic, int fc) {
    		super();
			this.ic = ic;
			this.fc = fc;
			this.data = null;
    	}


    	/**
    	 * ArgDataのパラメータ付きconstructor
    	 */
    	ArgData(int ic, int fc, CharSequence data) {
    		super();
			this.ic = ic;
			this.fc = fc;
            this.data = data.toString();
    	}


		public String getData() {
			return data;
		}


		public void setData(CharSequence data) {
			this.data = data.toString();
		}


		public int getIc() {
			return ic;
		}
		public int getFc() {
			return fc;
		}


		/**
		 * 文字列表現を取得します。
		 * @return String
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer(super.toString());
			sb.append("<IC=").append(ic)
				.append(",FC=").append(fc)
				.append(",data =").append(data)
				.append(">");
			return sb.toString();
		} // end of toString()

    } // end of static class ArgData
    
    /**
     * Store, terminal, transaction ID and timestamp of the parsed transaction, filled by
     * PqParser.cleanUp; location code is set separately by callers.
     */
    public static class ReportTerminalInfo implements PqTransactionBase.ReportTerminalInfo {
        
        private int storeID;
        private int terminalID;
        private int txID;
        private Calendar cal;
        private java.sql.Date date;
        private int locationCode;
        
        ReportTerminalInfo() {
            initNew();
        }
        
    
        /**
         * When a calendar is given, its instant is also stored as a java.sql.Date; with a null
         * calendar the date field is left as it was.
         */
        void set(int s, int t, int x, Calendar cal) {
            storeID = s;
            terminalID = t;
            txID = x;
            this.cal = cal;
            if (cal != null) {
                date = new java.sql.Date(cal.getTimeInMillis());
            }
        }

        /**
         * Resets IDs to -1, calendar to null and location code to 0, matching the markers cleanUp
         * tests for.
         */
        void initNew() {
            txID = -1;
            terminalID = -1;
            storeID = -1;
            cal = null;
            locationCode = 0;
        }
        
        public int getStoreID() {
            return storeID;
        }
        
        public int getTerminalID() {
            return terminalID;
        }

        public int getTransactionID() {
            return txID;
        }

        public Calendar getCalendar() {
            return cal;
        }

        public java.sql.Date getDate() {
            return date;
        }
        
        public int getLocationCode(){
            return locationCode;
        }
        
        public void setLocationCode(int code){
            locationCode = code;
        }
    } // end of ReportTerminalInfo

    /**
     * Returns the shared record, which is updated in place by later parses.
     */
    public PqTransactionBase.ReportTerminalInfo getReportTerminalInfo(){
        return reportTerminalInfo;
    }        

    /**
     * Set of numbered error flags backed by a BitSet; isError is true once any flag is set.
     */
    public static class ErrorInfo {
        
        private BitSet errors;

        ErrorInfo(int maxBits) {
            // maxBits is only the initial size; BitSet grows if a larger error ID is set.
            errors = new BitSet(maxBits);
        }
    
        public boolean isError() {
            // True if any bit at all is set, whatever its number.
            return !errors.isEmpty();
        }
    
        public void clear() {
            errors.clear();
        }
    
        public void set(int eID) {
            errors.set(eID);
        }
    
        public boolean get(int bit) {
            return errors.get(bit);
        }
        
        public String toString(){
            return errors.toString();
        }

    } // end of ErrorInfo
        

    
    
    public boolean isAError(){
        return aError.isError();
    }
    
    /**
     * Tests a single error ID, unlike isAError() which checks for any.
     */
    public boolean isAError(int bit){
        return aError.get(bit);
    }
    
    public ErrorInfo getAError() {
        return aError;
    }
    
    public void setAError(int eID) {
        aError.set(eID);
    }
    
    public ErrorInfo getBError() {
        return bError;
    }
    
    public void setBError(int eID) {
        bError.set(eID);
    }
    
    public boolean isBError(){
        return bError.isError();
    }
    
    public boolean isBError(int bit){
        return bError.get(bit);
    }
    
	/**
	 * True when any code or arg in the last parse carried IC 70.
	 */
	public boolean isInq() {
		return txInq;
	}
    

	/**
	 * True when any code or arg in the last parse carried IC 71.
	 */
	public boolean isCainq() {
		return txCainq;
	}
} // end of PqTransaction class
