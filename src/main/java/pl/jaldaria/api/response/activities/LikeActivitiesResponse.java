/*
 * One page of like activities. has_next_page tells the caller whether another page can be
 * requested.
 */
package pl.jaldaria.api.response.activities;

import java.util.List;

public class LikeActivitiesResponse {

    @SuppressWarnings("unused")
    private List<LikeActivityJsonModel> data;
    @SuppressWarnings("unused")
    private boolean has_next_page;

    public boolean isHas_next_page() {
        return has_next_page;
    }

    public List<LikeActivityJsonModel> getData() {
        return data;
    }
}
