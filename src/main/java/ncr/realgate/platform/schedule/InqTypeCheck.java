/*
 * Schedule condition that is true when the code data of the first report in a PqTransactionBase,
 * parsed as an int, equals any parameter. Entry and exit are traced through a printer named after
 * this class.
 */
package ncr.realgate.platform.schedule;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.PqTransactionBase;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.ValidApplication;
import ncr.realgate.util.Trace;

/** <p>Checks whether the inquiry type code of the first report is one of the parameters.</p>
 *
 */
public class InqTypeCheck implements ValidApplication {
	public InqTypeCheck() {
	}

	public void initialize(AppContext env) throws DbException {
	}

	public boolean execute(AppContext env, TransactionBase tx, String[] param) throws DbException, TxException {
		Trace.Printer dbg = env.createPrinter(getClass().getName());

		dbg.methodEnter("execute");
		PqTransactionBase pq = (PqTransactionBase) tx;
		PqTransactionBase.RepData[] repData = pq.getAllReports();
		for (int i = 0; i < param.length; i++) {
			// Only repData[0] is examined. When at least one parameter is given, a transaction
			// with no reports throws ArrayIndexOutOfBoundsException, and a non-numeric report code
			// fails on the first comparison.
			if (Integer.parseInt(repData[0].getCodeData().getData()) == Integer.parseInt(param[i]))
				return dbg.methodExit(true);
		}
		return dbg.methodExit(false);
	}
}
