/*
 * Lets a component start, stop, reset and expose its SpmItem measurement.
 */
package ncr.realgate.platform;

public interface PerformanceMeasurable{
	public void startSpm();
	public void stopSpm(boolean commit);
	public void resetSpm();
	public SpmItem getSpmItem();
}
