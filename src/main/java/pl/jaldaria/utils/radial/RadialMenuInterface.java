package pl.jaldaria.utils.radial;

/**
 * Package-private, so only types in this package, such as RadialMenuItem, can implement it.
 */
interface RadialMenuInterface {

	/**
	 * Get Entry Name 
	 * @return name of entry
	 */
	public String getName();
	
	/**
	 * Get Entry Label
	 * @return Label of entry
	 */
	public String getLabel();
	
	/**
	 * Get Entry Icon
	 * @return icon of entry
	 */
	public int getIcon();
	
	/**
	 * What should happen when this entry is selected
	 */
	public void menuActivated();

}
