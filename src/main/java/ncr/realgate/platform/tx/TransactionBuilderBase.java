package ncr.realgate.platform.tx;

import java.util.ArrayList;
import java.util.Calendar;

import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Nibble;

/**
 *
 * This is base class to construct Transaction to parsing RTPS message.
 *
 * <p>Application can construct sub-class to construct each Message type's Transaction.
 *
 *
 * @see ncr.realgate.platform.TransactionBase
 */
public class TransactionBuilderBase
{	
	public static final int MINIMUM_ITEMLEN = 4;
	public static final int MINIMUM_FIELDLEN = 2;
	public static final int MSGHEADER_LENGTH = 26;
	byte[] rsfData;
	TransactionBaseImpl txObj;

	
	/**
	 * return minimum message header length.
	 * @return positive number
	 */
	public int getMessageHeaderLength() {
		return MSGHEADER_LENGTH;
	}


	/**
	 * Create TransactionBase (must be instance of TransactionBaseImpl) from message bytes.
	 *
	 * @param src source bytes.
	 * @return TransactionBase object.
	 * @throws TxException if message bytes is invalid.
	 * @throws NullPointerException if src is null.
	 */
	public TransactionBase createInstance(byte[] src) throws TxException
	{
		return createInstance(src, 0, null);
	}

	/**
	 * Create TransactionBase (must be instance of TransactionBaseImpl) from message bytes.
	 *
	 * <p>Unique hash value will retrieve from given byte array.
	 *
	 * @param src source bytes.
	 * @param hash hash value.
	 * @return TransactionBase object.
	 * @throws TxException if message bytes is invalid.
	 * @see ncr.realgate.platform.tx.TransactionBuilderBase#createInstance(byte[],int)
	 */
	public TransactionBase createInstance(byte[] src, byte[] hash) throws TxException
	{
		return createInstance(src, 0, hash);
	}

	/**
	 * Create TransactionBase (must be instance of TransactionBaseImpl) from message bytes.
	 *
	 * @param src source bytes.
	 * @param off offset  of src to find valid message.
	 * @return TransactionBase object.
	 * @throws TxException if message bytes from off is invalid.
	 * @see ncr.realgate.platform.tx.TransactionBuilderBase#createInstance(byte[],int,byte[])
	 */
	public TransactionBase createInstance(byte[] src, int off) throws TxException
	{
		return createInstance(src, off, null);
	}


	/**
	 * Create TransactionBase (must be instance of TransactionBaseImpl) from message bytes.
	 *
	 * src of parameter target begin from offset off, it can contains more than 1 message.
	 *
	 * <p>TransactionBase from first message will create.
	 *
	 * @param src source bytes.
	 * @param off offset  of src to find valid message.
	 * @param hash hash value
	 * @return TransactionBase object.
	 * @throws TxException if message bytes from off is invalid.
	 * @throws NullPointerException if src is null.
	 */
	public TransactionBase createInstance(byte[] src, int off, byte[] hash)
		throws TxException
	{
		int len = getMessageVLI(src, off);
		rsfData = new byte[len];
		System.arraycopy(src, off, rsfData, 0, len);
		txObj = (TransactionBaseImpl) newTransaction();
		setupMessageHeader();
		if (hash != null)
			txObj.setUniqueID(hash);
		return txObj;
	}
		
	/**
	 * Please override this method.
	 * @return TransactionBase instance (cannot return TransactionBase).
	 */
	public TransactionBase newTransaction()
	{
		return new TransactionBaseImpl();
	}

	protected int getMessageVLI(byte[] src, int off) throws TxException
	{
		if (src == null)
			throw new NullPointerException();
		int mhlen = getMessageHeaderLength();
		int len = src.length - off;
		if (len < mhlen)
			throw new TxException("データがメッセージヘッダ長より短い");
		int ret = Nibble.toIntFromBS(src, off);
		
		if (ret < mhlen)
			throw new TxException("メッセージヘッダ長より短い");

		if (ret > len)
			throw new TxException("data is too small"); // 実データ長より設定値が大きい
		return ret;
	}
	
	public void setupItems() throws TxException
	{
		parse();
	}

	/**
	 * parse to create list of Items and FieldItems.
	 * RTPS parsing rule is implemented here (almost).
	 *
	 * @throws TxException if rule is wrong.
	 */
	protected void parse() throws TxException
	{
		Item item;
		int i = getMessageHeaderLength();
		int n = rsfData.length;
		while (i < n) {
		// Item
			int ili = Nibble.toIntFromBS(rsfData, i);
			if (ili < MINIMUM_ITEMLEN || ili > n - i) {
				throw new TxException("illegal Item VLI (" + ili + "), offset="+i);
			}
			item = new Item(Nibble.toInt(rsfData, i+2, 1),
									  rsfData[i+3]&0xFF);
			int nextPos = i + ili;

			// 最小単位は4バイト（項目長2+項目コード1+Mod1）
			ili = ili - MINIMUM_ITEMLEN;
			// フィールド制御
			int f = i + MINIMUM_ITEMLEN;
			while (ili>0) { // loop of fields
				int fli = (int) rsfData[f]&0xFF;
				if (fli < MINIMUM_FIELDLEN || fli > ili) { 
					throw new TxException("illegal Field VLI ("+fli+"), offset="+f);
				}
				item.add(new Field((rsfData[f+1] & 0xFF), f+2, fli-MINIMUM_FIELDLEN)); // Convert negative value to plus
				ili -= fli;
				f += fli;
			}
			add(item);
			i = nextPos;
		}
	}
	
	protected void add(Item item) throws TxException
	{
	}

	public TransactionBase getTargetTransaction()
	{
		return txObj;
	}	


	/**
	 * Message Header set to this class.
	 *
	 * You can override method(s) when you have to parse other bytes.
	 *
	 */
	protected class MessageHeaderSetter
	{
		protected MessageHeaderSetter()
		{
			Calendar cal = Calendar.getInstance();
			cal.clear();
			txObj.setCalendar(cal);
			txObj.setCorporateID(0L);
		}
		protected void setMessageType(byte[] src)
		{
			txObj.setMessageType(Nibble.toIntFromBS(src,2));
		}
			
		protected void setStoreID(byte[] src)
		{
			txObj.setStoreID(Nibble.toInt(src,8));
		}
			
		protected void setTerminalID(byte[] src)
		{
			txObj.setTerminalID(Nibble.toInt(src,10));
		}
			
		protected void setTerminalType(byte[] src)
		{
			txObj.setTerminalType(Nibble.toInt(src,14,1));
		}
			
		protected void setStatus(byte[] src)
		{
			txObj.setStatus(src[15]&0xFF);
		}
			
		protected void setTransactionID(byte[] src)
		{
			txObj.setTransactionID(Nibble.toInt(src,18));
		}
			
		protected void setTQCode(byte[] src)
		{
			txObj.setTQ(Nibble.toInt(src,20));
		}
			
		protected void setSequence(byte[] src)
		{
		}
			
		protected void setDate(byte[] src)
		{
		}
			
		protected void setTime(byte[] src)
		{
		}
			
		protected void setMisc(byte[] src)
		{
		}
		
		protected void flush()
		{
		}
	}
	
	protected MessageHeaderSetter getMessageHeaderSetter()
	{
		return new MessageHeaderSetter();
	}		
	
	protected void setupMessageHeader()
	{
		MessageHeaderSetter ms = getMessageHeaderSetter();
		ms.setMessageType(rsfData);
		ms.setStoreID(rsfData);
		ms.setTerminalID(rsfData);
		ms.setTerminalType(rsfData);
		ms.setStatus(rsfData);
		ms.setTransactionID(rsfData);
		ms.setTQCode(rsfData);
		
		ms.setDate(rsfData);
		ms.setTime(rsfData);
		ms.setMisc(rsfData);
		
		ms.flush();
	}		

	/**
	 * store fields on one item,
	 * pair which is field code and offset/length of message bytes be contained. 
	 *
	 */
	protected class Item
	{
		protected int code;
		protected int modifier;
		protected ArrayList fields;
		
		Item(int initCode, int initModifier)
		{
			code = initCode;
			modifier = initModifier;
			fields = new ArrayList();
		}

		void add(Field f)
		{
			fields.add(f);
		}		
	}

	/**
	 * Field which is pair of field code and offset/length of message bytes be contained. 
	 *
	 */
	protected class Field
	{
		protected int code;
		protected int offset;
		protected int length;
		
		Field(int initCode, int initOffset, int initLength)
		{
			code = initCode;
			offset = initOffset;
			length = initLength;
		}
	}
}
