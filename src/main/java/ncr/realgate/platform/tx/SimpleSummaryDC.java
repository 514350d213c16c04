package ncr.realgate.platform.tx;

/**
 * The summary DC of the schedules (TxType 81): the DC records it generates are
 * SimpleDCTransactions, the DC transaction that MakeRsfDc reads.
 */
public class SimpleSummaryDC extends SummaryDC {
    protected DCTransactionBase getDCTransactionBase() {
        return new SimpleDCTransaction();
    }
}
