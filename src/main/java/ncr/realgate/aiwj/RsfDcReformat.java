/*
 * `RsfReformat` variant that differs only in naming the XML top element `DC`.
 */
package ncr.realgate.aiwj;

public class RsfDcReformat extends RsfReformat {
	protected String getTopElementName() {
		return new String("DC");
	}
}
