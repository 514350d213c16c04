package ncr.realgate.platform;

import java.util.Calendar;

/**
 * The superclass of the response message.
 */

public interface ResponseBase{

	/**
	* The factory method that returns the object of the same type.
	* @return The object of the same type.
	*/
	public ResponseBase newInstance();
	/**
	 * Initialization without arguments, separate from initAttributes, which takes its header
	 * values from a TransactionBase. The header getters below (calendar, time, corporate, store,
	 * terminal and transaction IDs, terminal type, GQ, TQ) use the same names and types as in
	 * TransactionBase, so values taken from a transaction keep their types.
	 */
	public void initNew();
	/**
	* Set the header information.
	* @param txbase The transaction.
	*/
	public void initAttributes(TransactionBase txbase);
	/**
	* Return the response message text.
	* @return The response message text.
	*/
	public String getText();
	/**
	* Return the response message (data part).
	* @return The response message (data part).
	*/
	public String getData();
	/**
	* Return whether the response message is encrypted.
	*/
	public boolean isEncrypted();
	/**
	* Get the unique ID.
	* @return The unique ID.
	*/
	public byte[] getUniqueID();
	/**
	* Get the unique ID as a string.
	* @return The unique ID.
	*/
	public String getUniqueIDString();
	/**
	* Return the caldender for when and what operation is carried out.
	*/
	public Calendar getCalendar();
	/**
	* Return the calender milli-second value when and what operation is
	* carried out.
	*/
	public long getTime();
	/**
	* Return the corporation ID.
	*/
	public long getCorporateID();
	/**
	* Return the store number.
	* @return The store number.
	*/
	public int getStoreID();
	/**
	  * Return the terminal ID.
	  */
	public int getTerminalID();
	/**
	  * Return the transaction ID.
	  * @return The transaction ID.
	  */
	public int getTransactionID();
	/**
	  * Return the terminal type.
	  * @return The terminal type.
	  */
	public int getTerminalType();
	/**
	* Return GQ of the response message.
	*/
	public int getGQ();
	/**
	  * Return TQ of the response message.
	  */
	public int getTQ();
	/**
	  * Set the transaction type.
	  */
	public void setTxType(int txType);
	/**
	  * Get the transaction type.
	  */
	public int getTxType();
	/**
	  * Set the response type.
	  */
	public void setStatus(int status);
	/**
	  * Get the response type.
	  */
	public int getStatus();
}
