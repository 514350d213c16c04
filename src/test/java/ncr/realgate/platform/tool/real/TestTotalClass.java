/*
 * Accumulator: add sums its argument into total, returns the new total and records the argument as
 * lastValue, which starts at -1.
 */
package ncr.realgate.platform.tool.real;

/**
 * 合計クラス
 *
 */
public class TestTotalClass {

    int total;
    int lastValue = -1;
    
    public int add(int x) {
       total += x;
       lastValue = x;
       
       return total;
    }
    
    public void setLastValue(int n) {
        lastValue = n;
    }
}
