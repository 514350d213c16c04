package ncr.realgate.platform;

/**
 * The quantitative analysis information with one basic application name.
 * @see SpmItem
 */

public class SpmInfo extends SpmItem{
	private String name;
	public String getName(){return name;}
	/**
	 * Counters start at zero, and the name labels this set.
	 */
	public SpmInfo(String initName){
		super();
		name = initName;
	}
}
