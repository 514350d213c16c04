package ncr.realgate.platform.tx;

import ncr.realgate.platform.TransactionBase;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Layaway電文データクラス
 */
public class LayawayTx extends TransactionBaseImpl
{
	/**
	 * slip要素情報
	 */
	private SlipInfo slipInfo;

	/**
	 * total要素情報
	 */
	private TotalInfo totalInfo;
	
	/**
	 * discount要素情報
	 */
	private DiscountInfo discountInfo;

	/**
	 * リザーブ伝票番号
	 */
	public long reserveSlipNum = 0;

	/**
	 * 伝票ステータス
	 */
	public char slipStatus = '0';

	/**
	 * 軽減税額
	 */
	public long courtesyPrice = 0;

	/**
	 * 本体消費税額
	 */
	public long consumptionTaxBfr = 0;

	/**
	 * 総消費税額
	 */
	public long consumptionTaxAfr = 0;

	public LayawayTx()
	{
		slipInfo = null;
		totalInfo = null;
		discountInfo = null;
	}

    /**
     * <br>
     * <b>説明</b><br>
     * スリップ番号を取得します。
     * 
     * @return	スリップ番号
     */
	public long getSlipNumber()
	{
		// Returns 0 both when there is no slip element and when its content was empty or
		// non-numeric.
		return slipInfo != null ? slipInfo.getNumber() : 0;
	}

    /**
     * <br>
     * <b>説明</b><br>
     * スリップタイプを取得します。
     * 
     * @return	スリップタイプ
     */
	public String getSlipType()
	{
		// With no slip element the type is reported as "auto", matching the default
		// SlipInfo.setType applies.
		return slipInfo != null ? slipInfo.getType() : "auto";
	}

    /**
     * <br>
     * <b>説明</b><br>
     * スリップタイプが自動かチェックします。
     * 
     * @return	true 自動スリップ<br>
     *			false マニュアルスリップ
     */
	public boolean isAutoSlipType()
	{
		// True when there is no slip element, consistent with getSlipType.
		return slipInfo != null ? slipInfo.isAuto() : true;
	}

    /**
     * <br>
     * <b>説明</b><br>
     * 総合計の合計金額を取得します。
     * 
     * @return	総合計の合計金額
     */
	public long getTotalAmount()
	{
		return totalInfo != null ? totalInfo.getAmount() : 0;
	}
	
    /**
     * <br>
     * <b>説明</b><br>
     * 値引きの口座IDを取得します。
     * 
     * @return	口座ID<br>
     * 			0 discount要素なし
     */
	public int getDiscountIssuerID()
	{
		// 0 means either no discount element or a kouza that is missing or not an integer.
		return discountInfo != null ? discountInfo.getIssuerID() : 0;
	}
	
    /**
     * rate属性を取得します。
     * @return	値引率
     */
	public int getDiscountRate()
	{
		return discountInfo != null ? discountInfo.getRate() : 0;
	}

    /**
     * 値引き金額を取得します。
     * 
     * @return	値引き金額
     */
	public long getDiscountAmount()
	{
		return discountInfo != null ? discountInfo.getAmount() : 0;
	}

    /**
     * <br>
     * <b>説明</b><br>
     * TransactionBaseの新しいインスタンスを作成します。<br>
     * 
     * @return	新しいTransactionBase
     */
	public TransactionBase newInstance()
	{
		// Returns a fresh, empty transaction; nothing parsed into this one is carried over.
		return new LayawayTx();
	}

	/**
	 * get parser instance
	 *
	 * <br>
	 * <b>overview</b><br>
	 * create a parser instance.
	 *
	 * @return		Parser instance of TransactionBase
	 */
	protected BaseParser getInstance()
	{
		return new LayawayParser();
	}

	/**
	 * LayawayTrasnactionParser
	 */
	protected class LayawayParser extends BaseParser
	{
		protected int nest = 0;

		protected boolean startTx;

		protected String curLocalName;

		protected LayawayParser()
		{
			super();
		}

		/**
		 * initialize object
		 */
		protected void initNew()
		{
			// Clearing the three infos lets a reused parser accept slip, total and discount again
			// without tripping the duplicate checks left from the previous document.
			super.initNew();
			startTx = true;
			curLocalName = null;
            slipInfo = null;
            totalInfo = null;
            discountInfo = null;
		}

		/**
		 * clean up object
		 */
		protected void cleanUp()
		{
			super.cleanUp();
		}

	    /**
	     * 開始要素名の前処理をします.
	     * @param uri 名前空間URI
	     * @param localName ローカル名
	     * @param qName 修飾名
	     * @param attributes 属性リスト
	     * @throws SAXException 無効文字など
	     */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			nest++;

			// The first element of each document must be Layaway; initNew re-arms this check for
			// every new parse.
			if (startTx)
			{
				if (!localName.equals("Layaway"))
				{
					throw new SAXException("開始要素がLayawayではない");
				}
				startTx = false;
			}

			curLocalName = localName;

			// slip, total and discount are handled here only and are not passed to the base
			// parser; every other element goes to super.startElement.
			if (localName.equals("slip"))
			{
				// A second slip in one document is rejected rather than overwriting the first.
				if (slipInfo != null)
				{
					throw new SAXException("slip開始要素 シーケンスエラー");
				}
				slipInfo = createSlipInfo(attributes);
			}
			else if (localName.equals("total"))
			{
				if (totalInfo != null) 
				{
					throw new SAXException("total開始要素 シーケンスエラー");
				}
				totalInfo = createTotalInfo(attributes);
			}
			else if (localName.equals("discount"))
			{
				if (discountInfo != null)
				{
					throw new SAXException("discount開始要素 シーケンスエラー");
				}
				discountInfo = createDiscountInfo(attributes);

			}
			else
			{
				super.startElement(uri, localName, qName, attributes);
			}
		}

		/**
	     * <br>
	     * <b>説明</b><br>
	     * エレメント内のデータを取得します。
	     * 
	     * @param ch	XML文字列
	     * @param start	スタート位置
	     * @param length	長さ
	     * 
	     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	     */
		public void characters(char ch[], int start, int length) throws SAXException
		{
			// Text is kept only while the most recently started element is slip, total or discount
			// and that element has been created.
			if (length > 0 && curLocalName != null)
			{
				// Each chunk is trimmed on its own, so whitespace inside the text is dropped
				// wherever a chunk boundary falls.
				String str = new String(ch, start, length).trim();

				if (str.length() > 0)
				{
					if (slipInfo != null && curLocalName.equals("slip"))
					{
						// Chunks are joined on the kept text, so a first chunk that does not
						// parse on its own is extended by the next chunk instead of replaced.
						if (slipInfo.snumber.length() == 0)
						{
							slipInfo.setNumber(str);
						}
						else
						{
							// Text the parser delivers in two chunks, "12" and "34", becomes
							// "1234", which parses to 1234; a result beyond the long range parses
							// to 0.
							slipInfo.setNumber(slipInfo.snumber + str);
						}
					}
					else if (totalInfo != null && curLocalName.equals("total"))
					{
						// Same chunk joining as for slip.
						if (totalInfo.samount.length() == 0)
						{
							totalInfo.setAmount(str);
						}
						else
						{
							totalInfo.setAmount(totalInfo.samount + str);
						}
					}
					else if (discountInfo != null && curLocalName.equals("discount"))
					{
						// Same chunk joining as for slip.
						if (discountInfo.samount.length() == 0)
						{
							discountInfo.setAmount(str);
						}
						else
						{
							discountInfo.setAmount(discountInfo.samount + str);
						}
					}
				}
			}
		}

		/**
		 * 要素の終了を通知します.
		 * @param uri 名前空間URI
		 * @param localName ローカル名
		 * @param qName 修飾名
		 * @throws SAXException 無効文字など
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			nest--;

			// Clearing the name here means text after a child element's end tag is not collected
			// into the enclosing element.
			curLocalName = null;

			super.endElement(uri, localName, qName);
		}
	}

	/**
	 * Layaway要素情報の基底クラス
	 */
	protected static abstract class LayawayBaseInfo
	{
		int ic = 0;

		int fc = 0;

		/**
		 * ic属性を取得します。
		 * @return ic属性
		 */
		public int getItemCode()
		{
			return ic;
		}

		/**
		 * ic属性を設定します。
		 * @param ic ic属性
		 */
		public void setItemCode(int ic)
		{
			this.ic = ic;
		}

		/**
		 * ic属性を設定します。
		 * @param ic ic属性
		 * @param dflt 有効ではない場合の値
		 */
		protected void setItemCode(String ic, int dflt)
		{
			// A missing or non-numeric attribute leaves the caller's default instead of failing
			// the parse.
			try
			{
				setItemCode(Integer.parseInt(ic));
			}
			catch (NumberFormatException e)
			{
				setItemCode(dflt);
			}
			catch (NullPointerException e)
			{
				setItemCode(dflt);
			}
		}

		/**
		 * fc属性を取得します。
		 * @return fc属性
		 */
		public int getFieldCode()
		{
			return fc;
		}

		/**
		 * fc属性を設定します。
		 * @param fc fc属性
		 */
		public void setFieldCode(int fc)
		{
			this.fc = fc;
		}

		/**
		 * fc属性を設定します。
		 * @param fc fc属性
		 * @param dflt 有効ではない場合の値
		 */
		protected void setFieldCode(String fc, int dflt)
		{
			try
			{
				setFieldCode(Integer.parseInt(fc));
			}
			catch (NumberFormatException e)
			{
				setFieldCode(dflt);
			}
			catch (NullPointerException e)
			{
				setFieldCode(dflt);
			}
		}

		/**
		 * ic属性とfc属性の文字列を取得します。
		 * @return 属性文字列
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer(30);

			sb.append(" ic=\"");
			sb.append(ic);
			sb.append("\" fc=\"");
			sb.append(fc);
			sb.append("\" ");

			return sb.toString();
		}
	}

	/**
	 * SlipInfo
	 */
	protected static class SlipInfo extends LayawayBaseInfo
	{
		/**
		 * Attributeのtype
		 */
		String type = "";

		/**
		 * 伝票番号
		 */
		long number = 0;

		/**
		 * elementコンテントのstring
		 */
		protected String snumber = "";

		
		/**
		 * 
		 * @param type
		 * @param ic
		 * @param fc
		 */
		protected SlipInfo(String type, String ic, String fc)
		{
			snumber = "";
			number = 0;
			setType(type);
			// ic defaults to 42 and fc to 2 when the attribute is absent or not an integer.
			setItemCode(ic, 42);
			setFieldCode(fc, 2);
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * スリップタイプを取得します。
	     * 
	     * @return	スリップタイプ
	     */
		public String getType()
		{
			return type;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * スリップタイプが自動かチェックします。
	     * 
	     * @return	true 自動スリップ<br>
	     *			false マニュアルスリップ
	     */
		public boolean isAuto()
		{
			return type.equals("auto");
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * スリップタイプを設定します。
	     * 
	     * @param type	スリップタイプ
	     */
		public void setType(String type)
		{
			// A missing or empty type attribute is stored as "auto", so isAuto() is true for it.
			type = ((type == null) || (type.length() == 0)) ? "auto" : type;
			this.type = type;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * スリップ番号を取得します。
	     * 
	     * @return	スリップ番号
	     */
		public long getNumber()
		{
			return number;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * スリップ番号を設定します。
	     * 
	     * @param number	スリップ番号
	     */
		public void setNumber(long number)
		{
			this.number = number;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * スリップ番号を設定します。
	     * 
	     * @param number	スリップ番号
	     */
		protected void setNumber(String number)
		{
			// The raw text is kept even when parsing fails, so toString echoes the original
			// content while getNumber() returns 0.
			snumber = (number == null) ? "" : number;
			try
			{
				this.number = Long.parseLong(number);
			}
			catch (NumberFormatException e)
			{
				setNumber(0);
			}
			catch (NullPointerException e)
			{
				setNumber(0);
			}
		}


	    /**
	     * <br>
	     * <b>説明</b><br>
	     * slip要素の文字列を取得します。
	     * 
	     * @return	slip要素の文字列
	     */
		public String toString()
		{
			StringBuffer sb = new StringBuffer(60);

			// Output is built from the kept strings, not the parsed numbers, so non-numeric input
			// is written back unchanged.
			sb.append("  <slip type=\"");
			sb.append(type);
			sb.append("\"");
			sb.append(super.toString());
			sb.append(">");
			sb.append(snumber);
			sb.append("</slip>\r\n");

			return sb.toString();
		}
	}

	/**
	 * SlipInfo作成
	 *
	 * @param attributes 属性リスト
	 * @return		SlipInfoクラス
	 */
	protected SlipInfo createSlipInfo(Attributes attributes)
	{
		return new SlipInfo(attributes.getValue("type"), attributes.getValue("ic"), attributes.getValue("fc"));
	}

	/**
	 * SlipInfo取得
	 *
	 * @return		SlipInfoクラス
	 */
	protected SlipInfo getSlipInfo()
	{
		return slipInfo;
	}

	/**
	 * TotalInfo
	 */
	protected static class TotalInfo extends LayawayBaseInfo
	{
		/**
		 * elementコンテントの合計金額
		 */
		long amount = 0;

		/**
		 * elementコンテントのstring
		 */
		protected String samount = "";

		
		/**
		 * 
		 * @param ic
		 * @param fc
		 */
	protected TotalInfo(String ic, String fc)
	{
		amount = 0;
		samount = "";
		setItemCode(ic, 42);
		// fc defaults to 3 for total, unlike slip and discount.
		setFieldCode(fc, 3);
	}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * 総合計の合計金額を取得します。
	     * 
	     * @return	総合計の合計金額
	     */
		public long getAmount()
		{
			return amount;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * 総合計の合計金額を設定します。
	     * 
	     * @param amount	総合計の合計金額
	     */
		public void setAmount(long amount)
		{
			this.amount = amount;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * 総合計の合計金額を設定します。
	     * 
	     * @param amount	総合計の合計金額
	     */
		protected void setAmount(String amount)
		{
			samount = (amount == null) ? "" : amount;
			try
			{
				this.amount = Long.parseLong(amount);
			}
			catch (NumberFormatException e)
			{
				setAmount(0);
			}
			catch (NullPointerException e)
			{
				setAmount(0);
			}
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * データを文字列として取得します。
	     * 
	     * @return	データ文字列
	     */
		public String toString()
		{
			StringBuffer sb = new StringBuffer(60);

			sb.append("  <total ");
			sb.append(super.toString());
			sb.append(">");
			sb.append(samount);
			sb.append("</total>\r\n");

			return sb.toString();
		}
	}

	/**
	 * TotalInfo作成
	 *
	 * @param attributes 属性リスト
	 * @return		TotalInfoクラス
	 */
	protected TotalInfo createTotalInfo(Attributes attributes)
	{
		return new TotalInfo(attributes.getValue("ic"), attributes.getValue("fc"));
	}

	/**
	 * TotalInfo取得
	 *
	 * @return		TotalInfoクラス
	 */
	protected TotalInfo getTotalInfo()
	{
		return totalInfo;
	}

	/**
	 * DiscountInfo
	 */
	protected static class DiscountInfo extends LayawayBaseInfo
	{
		/**
	     * 口座ID
	     */
		int issuerID = 0;

	    /**
	     * 値引率
	     */
		int rate = 0;
		
		/**
		 * elementコンテントの値引き金額
		 */
		long amount = 0;

		/**
		 * Attributeのkouza
		 */
		protected String sissuerID = "";

	    /**
	     * rateのstring
	     */
		protected String srate = "";

		/**
		 * elementコンテントのstring
		 */
		protected String samount = "";

		/**
		 * contructor
		 * @param issuerID	口座ID
		 * @param rate	値引率
		 * @param ic	ic
		 * @param fc	fc
		 */
		protected DiscountInfo(String issuerID, String rate, String ic, String fc)
		{
			super();

			amount = 0;
			sissuerID = "";
			srate = "";
			samount = "";
			setIssuerID(issuerID);
			setRate(rate);
			setItemCode(ic, 42);
			// fc defaults to 16 for discount.
			setFieldCode(fc, 16);
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * 口座IDを取得します。
	     * 
	     * @return	口座ID
	     */
		public int getIssuerID()
		{
			return issuerID;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * 口座IDを設定します。
	     * 
	     * @param issuerID	口座ID
	     */
		public void setIssuerID(int issuerID)
		{
			this.issuerID = issuerID;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * 口座IDを設定します。
	     * 
	     * @param issuerID	口座ID
	     */
		protected void setIssuerID(String issuerID)
		{
			// Non-numeric or missing kouza gives an issuer ID of 0, the same value the transaction
			// reports when there is no discount element.
			sissuerID = (issuerID == null) ? "" : issuerID;
			try
			{
				setIssuerID(Integer.parseInt(issuerID));
			}
			catch (NumberFormatException e)
			{
				setIssuerID(0);
			}
			catch (NullPointerException e)
			{
				setIssuerID(0);
			}
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * rateを取得します。
	     * 
	     * @return	rate
	     */
		public int getRate()
		{
			return rate;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * rateを設定します。
	     * 
	     * @param rate	rate
	     */
		public void setRate(int rate)
		{
			this.rate = rate;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * rateを設定します。
	     * 
	     * @param rate	rate
	     */
		protected void setRate(String rate)
		{
			srate = (rate == null) ? "" : rate;
			try
			{
				setRate(Integer.parseInt(rate));
			}
			catch (NumberFormatException e)
			{
				setRate(0);
			}
			catch (NullPointerException e)
			{
				setRate(0);
			}
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * 値引き金額を取得します。
	     * 
	     * @return	値引き金額
	     */
		public long getAmount()
		{
			return amount;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * 値引き金額を設定します。
	     * 
	     * @param amount	値引き金額
	     */
		public void setAmount(long amount)
		{
			this.amount = amount;
		}

	    /**
	     * <br>
	     * <b>説明</b><br>
	     * 値引き金額を設定します。
	     * 
	     * @param amount	値引き金額
	     */
		protected void setAmount(String amount)
		{
			samount = (amount == null) ? "" : amount;
			try
			{
				this.amount = Long.parseLong(amount);
			}
			catch (NumberFormatException e)
			{
				setAmount(0);
			}
			catch (NullPointerException e)
			{
				setAmount(0);
			}
		}
		
	    /**
	     * <br>
	     * <b>説明</b><br>
	     * データをStringとして取得します。
	     * 
	     * @return	データ文字列
	     */
		public String toString()
		{
			StringBuffer sb = new StringBuffer(100);

			sb.append("  <discount kouza=\"");
			sb.append(sissuerID);
			sb.append("\" rate=\"");
			sb.append(srate);
			sb.append("\"");
			sb.append(super.toString());
			sb.append(">");
			sb.append(samount);
			sb.append("</discount>\r\n");

			return sb.toString();
		}
	}

	/**
	 * DiscountInfo作成
	 *
	 * @param attributes 属性リスト
	 * @return		DiscountInfoクラス
	 */
	protected DiscountInfo createDiscountInfo(Attributes attributes)
	{
		// The kouza attribute supplies the issuer ID, and toString writes it back under the same
		// name.
		return new DiscountInfo(attributes.getValue("kouza"), attributes.getValue("rate"), attributes.getValue("ic"), attributes.getValue("fc"));
	}

	/**
	 * DiscountInfo取得
	 *
	 * @return DiscountInfoクラス
	 */
	protected DiscountInfo getDiscountInfo()
	{
		return discountInfo;
	}

	/**
	 * 取引データを生成します。
	 *
	 * @param  sb 文字列バッファ
	 */
	protected void reconstructTransaction(StringBuffer sb)
	{
		// Children are always written in the order slip, total, discount after the transaction
		// data, whatever order they had in the input; absent ones are omitted.
		sb.append("<Layaway>\r\n");
		sb.append(getTransactionString());

		if (slipInfo != null)
		{
			sb.append(slipInfo.toString());
		}
		if (totalInfo != null)
		{
			sb.append(totalInfo.toString());
		}
		if (discountInfo != null)
		{
			sb.append(discountInfo.toString());
		}

		sb.append("</Layaway>");
	}
}
