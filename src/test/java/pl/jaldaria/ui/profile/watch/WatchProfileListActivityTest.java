/*
 * One Robolectric test checking that three header counters of a profile each open a list activity
 * with the one expected entry. anna gets board "Garden" with a pin; bob gets board "Kitchen" with
 * pin "Soup", which anna follows and likes, so anna's boards, followed boards and liked pins each
 * hold exactly one item. For each counter the test clicks it, builds WatchProfileListActivity_
 * from the started intent, waits for one row and reads that row's title.
 */
package pl.jaldaria.ui.profile.watch;

import android.content.Intent;
import android.view.View;
import android.widget.WrapperListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.api.response.auth.LoginResponse;
import pl.jaldaria.app.acts.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A profile's header counters open its boards, followed boards and liked pins.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchProfileListActivityTest {

    @Test
    public void theCountersOpenTheProfilesLists() {
        TestSupport.freshServer();
        LoginResponse anna = TestSupport.register("anna");
        JaldariaServer annaServer = TestSupport.as(anna);
        TestSupport.addPin(annaServer, TestSupport.addBoard(annaServer, "anna", "Garden"), "Red roses");
        JaldariaServer bob = TestSupport.as(TestSupport.register("bob"));
        long kitchen = TestSupport.addBoard(bob, "bob", "Kitchen");
        TestSupport.addPin(bob, kitchen, "Soup");
        annaServer.followBoard(kitchen);
        // Soup is bob's only pin, so the first entry of his pin list gives the id anna likes.
        annaServer.likePin(bob.getUserPins("bob", 1).pins_data.get(0).pin_id);

        Intent intent = WatchProfileActivity_.intent(RuntimeEnvironment.getApplication()).login("anna").get();
        WatchProfileActivity_ profile = Robolectric.buildActivity(WatchProfileActivity_.class, intent).setup().get();
        // Waits until the liked counter can be found before any counter is clicked.
        TestSupport.await(() -> profile.findViewById(R.id.profile_liked_tv) != null);
        // Three parallel arrays indexed by i: the counter clicked, the view holding a row's title
        // (board rows use board_title_tv, the liked pin row title_tv) and the title expected.
        int[] counters = {R.id.profile_boards_tv, R.id.profile_following_boards_tv, R.id.profile_liked_tv};
        int[] titles = {R.id.board_title_tv, R.id.board_title_tv, R.id.title_tv};
        String[] expected = {"Garden", "Kitchen", "Soup"};
        for (int i = 0; i < 3; i++) {
            profile.findViewById(counters[i]).performClick();
            // getNextStartedActivity takes the intent from the queue, so each pass reads the
            // intent its own click started.
            WatchProfileListActivity_ list = Robolectric.buildActivity(WatchProfileListActivity_.class,
                    shadowOf(profile).getNextStartedActivity()).setup().get();
            StaggeredGridView grid = (StaggeredGridView) list.findViewById(R.id.content_view);
            TestSupport.await(() -> grid.getAdapter() != null && ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount() == 1);
            ListAdapter rows = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
            // getView with a null convertView inflates a fresh row, so its title can be read
            // without laying out the grid.
            View row = rows.getView(0, null, grid);
            assertEquals(expected[i], ((TextView) row.findViewById(titles[i])).getText().toString());
        }
    }
}
