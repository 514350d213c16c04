/*
 * Holds one TQ value and its mapped GQ value from PRM_IRT_TQGQ, keyed by corporation, store and
 * TQ.
 */
package ncr.realgate.platform.sinfo;

public class TqGqItem extends InfoItemBase {

    public void setTQ(int newtq) {
        tq = newtq;
    }

    public int getTQ() {
        return tq;
    }

    public void setGQ(int newgq) {
        gq = newgq;
    }

    public int getGQ() {
        return gq;
    }

    private int tq;
    private int gq;
}
