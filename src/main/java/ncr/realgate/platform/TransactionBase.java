package ncr.realgate.platform;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * The superclass of the transaction message.
 */
public interface TransactionBase{

	/**
	* The factory method that returns the object of the same type.
	* @return The object of the same type.
	*/
	public TransactionBase newInstance();

	/**
	* Set <code>InputStream</code>.
	* @param is <code>InputStream</code>.
	*/
	public void setStream(InputStream is);
	/**
	* Set the transaction from RSF data.
	* @param a <code>byte</code> array.
	*/
	public void fromRSF(byte[] a);
	/**
	* Set <code>byte</code> array.
	* @param a <code>byte</code> array.
	*/
	public void setBytes(byte[] a);
	/**
	* Return the original transaction.
	* @return The transaction.
	*/
	public byte[] getOriginalTransaction();
	/**
	* Specify the transaction message text.
	* @param str The transaction message text.
	*/
	public void setText(CharSequence str);
	/**
	* Return the transaction message text.
	* @return The transaction message text.
	*/
	public String toString();
	/**
	* Return the transaction message text. This is the same as {@link #toString() toString()}.
	* @return The transaction message text.
	*/
	public String getText();
	/**
	* Check the text data and set the values of each field. If there is
	* something wrong in the text data, the TxException exception will be
	* thrown describing the error.
	* @param env The application context.
	*/
	public void setup(AppContext env) throws TxException;
	/**
	* Return whether the message is encrypted.
	*/
	public boolean isEncrypted();
	/**
	* Get the unique ID.
	*/
	public byte[] getUniqueID();
	/**
	* Get the unique ID as a string.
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
	* Return the store receive time.
	*/
	public String getStoreReceiveTime();
	/**
	* Return the terminal date.
	*/
	public String getTerminalDate();
	/**
	* Return the terminal time.
	*/
	public String getTerminalTime();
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
	* Return the message type of the transaction.
	*/
	public int getMessageType();
	/**
	 * Return GQ of the transaction.
	 */
	public int getGQ();
	/**
	 * Return TQ of the transaction.
	 */
	public int getTQ();
	/**
	 * Return the transaction type.
	 */
	public int getTxType();
	/**
	 * Return whether it is a rerun.
	 */
	public boolean isRerun();
	/**
	 * Set whether it is a rerun.
	 */
	public void setRerun(boolean isRerun);
	/**
	 * Return the transaction status.
	 */
	public int getStatus();
	/**
	 * Get the CCP ID.
	 */
	public String getCcpID();
	/**
	 * Set the CCP ID.
	 */
	public void setCcpID(String str);
	/**
	 * Get the System ID.
	 */
	public String getSystemID();
	/**
	 * Set the System ID
	 */
	public void setSystemID(String str);
	/**
	 * Get the ENT ID.
	 */
	public String getEntID();
	/**
	 * Set the ENT ID.
	 */
	public void setEntID(String str);
	/**
	 * Create an IoW message.
	 */
	public StringBuffer createIoWMessage(CharSequence msg);
	
	/**
	 * Create an IoW message.
	 */
	public StringBuffer createIoWMessage(SQLException e);
	
	/**
	* Set the gentr sequence number.
	**/
	public void setGentrSequence(int num);
	
	/**
	* Get the gentr sequence number.
	**/
	public int  getGentrSequence();
}
