/*
 * Names the main screen's spinner items; MainActivity picks one by ordinal from the spinner
 * position.
 */
package pl.jaldaria.ui.main;

public enum MainSpinnerItems {
    POPULAR,
    NEWEST,
	VIDEO,
	OBSERVED,
	MINE,
	LIKED;
}
