package pl.jaldaria.utils.radial;

/**
 * One radial menu entry whose touch action is supplied as a listener rather than by subclassing.
 */
public class RadialMenuItem implements RadialMenuInterface {

	private String menuName = "Empty";
	private String menuLabel = null;
	/**
	 * Zero until setDisplayIcon is called, meaning no icon resource has been set.
	 */
	private int menuIcon = 0;
	private RadialMenuItemClickListener menuListener = null;
	
	/**
	 * A Single Menu Item
	 * @param name Menu Name
	 * @param displayName Menu Label (Title) (null if none)
	 */
	public RadialMenuItem(String name, String displayName) {
		// A null name keeps the default "Empty", so getName never returns null; the label may stay
		// null.
		if (name != null) menuName = name;
		menuLabel = displayName;
	}
	
	/**
	 * Set Icon to display
	 * @param displayIcon Resource ID of icon
	 */
	public void setDisplayIcon(int displayIcon) { menuIcon = displayIcon; }
	
	
	/**
	 * Set Execution Object on Touch
	 * @param listener Listener to call when menu item is touched
	 */
	public void setOnMenuItemPressed(RadialMenuItemClickListener listener) { menuListener = listener; }
	

	@Override
	public String getName() { return menuName; }

	@Override
	public String getLabel() { return menuLabel; }

	@Override
	public int getIcon() { return menuIcon; }

	@Override
	public void menuActivated() {
		// Without a listener, activation is a no-op instead of failing.
		if (menuListener != null) menuListener.execute();
	}

	/**
	 * Menu Item Listener Object
	 * 
	 */
	public static interface RadialMenuItemClickListener {
		/**
		 * What to Execute on touch (like Runnable)
		 */
		public void execute();
	}
}
