/*
 * One page of follow activities. has_next_page tells the caller whether another page can be
 * requested.
 */
package pl.jaldaria.api.response.activities;

import java.util.List;

public class FollowActivitiesResponse {

    @SuppressWarnings("unused")
    private List<FollowActivityJsonModel> data;
    @SuppressWarnings("unused")
    private boolean has_next_page;

    public boolean isHas_next_page() {
        return has_next_page;
    }

    public List<FollowActivityJsonModel> getData() {
        return data;
    }
}
