package pl.jaldaria.system.widget;

/**
 * Asked by LoadingGridView for the next page when the grid nears its end.
 */
public interface ILoadNextPage {
    void loadNextPage();
}
