/*
 * Schedule condition that compares one field of a named DCTransaction header with a literal.
 * param[0] names the header, param[1] the field, param[2] the type and param[3] the expected
 * value; fewer than four parameters throw TxException.
 */
package ncr.realgate.platform.schedule;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DataAccessor;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.ValidApplication;
import ncr.realgate.platform.tx.DCTransaction;

public class DCHeaderValueCheck implements ValidApplication {
	public boolean execute(AppContext env, TransactionBase tx, String[] param) throws TxException, DbException {
		if (param == null || param.length < 4)
			throw new TxException("DCHeaderValueCheck\u306b\u6e21\u3059\u5f15\u6570\u306e\u6570\u304c\u7570\u5e38\u3067\u3059");
		boolean equals = false;
		DCTransaction dcTx = (DCTransaction) tx;
		DataAccessor da = dcTx.getHeaderAccessor(param[0]);
		String target = param[1];
		String varType = param[2];
		String value = param[3];
		// "long", "double" and "boolean" compare parsed values. Any other type string compares as
		// text: for example, type "int" with value "5" checks getString(field).equals("5").
		if (varType.equals("long"))
			equals = (da.getLong(target) == Long.parseLong(value));
		else if (varType.equals("double"))
			equals = (da.getDouble(target) == Double.parseDouble(value));
		else if (varType.equals("boolean"))
			equals = (da.getBoolean(target) == Boolean.valueOf(value).booleanValue());
		else
			equals = da.getString(target).equals(value);
		return equals;
	}
}
