/*
 * Checks where tag chips on a pin screen lead. A plain tag opens a list of the pins carrying it,
 * titled with a leading "#". A tag entered as "@bob" opens that user's profile. The test seeds
 * pins and tags through the server API, opens the newest pin from the main grid, and then reads
 * the intents the pin screen starts.
 */
package pl.jaldaria.ui.pin.tags;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.jaldaria.TestSupport;
import pl.jaldaria.api.JaldariaServer;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.widget.LoadingGridView;
import pl.jaldaria.ui.main.MainActivity_;
import pl.jaldaria.ui.pin.list.PinListModel;
import pl.jaldaria.ui.pin.watch.WatchPinActivity_;
import pl.jaldaria.ui.profile.watch.WatchProfileActivity_;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tag on the pin screen opens its pins; a user tag opens that profile.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTaggedPinsTest {

    /**
     * Returns the first TagView whose text equals name exactly. Children that are not TagView are
     * skipped, and a missing name fails the test with an AssertionError that names it.
     */
    private TagView tag(ViewGroup tags, String name) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (tags.getChildAt(i) instanceof TagView && ((TagView) tags.getChildAt(i)).tagTv.getText().toString().equals(name)) {
                return (TagView) tags.getChildAt(i);
            }
        }
        throw new AssertionError("no tag " + name);
    }

    @Test
    public void tagOnThePinScreenShowsItsPins() {
        TestSupport.freshServer();
        // Bob must exist as a user before anna tags a pin with "@bob".
        TestSupport.register("bob");
        JaldariaServer anna = TestSupport.as(TestSupport.register("anna"));
        long garden = TestSupport.addBoard(anna, "anna", "Garden");
        TestSupport.addPin(anna, garden, "Red roses");
        TestSupport.addPin(anna, garden, "Oak");
        TestSupport.addPin(anna, garden, "White tulips");
        // Page 1 of the newest pins lists the last one added first, so index 0 is "White tulips".
        long tulips = anna.getNewestPins(1).pins_data.get(0).pin_id;
        anna.addTagToPin(tulips, "flowers");
        anna.addTagToPin(tulips, "@bob");
        // Index 2 of that page is the oldest of the three, "Red roses", so two pins carry
        // "flowers".
        anna.addTagToPin(anna.getNewestPins(1).pins_data.get(2).pin_id, "flowers");

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        LoadingGridView grid = TestSupport.grid(main.getWindow().getDecorView(), R.id.pins_grid_view, 3);
        // The newest pin sits at position 0, and the id passed is that pin's id.
        grid.getGrid().performItemClick(null, 0, tulips);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchPinActivity_.class.getName(), intent.getComponent().getClassName());
        WatchPinActivity_ pin = Robolectric.buildActivity(WatchPinActivity_.class, intent).setup().get();
        // Three children are expected: the two tags plus one more child. The tag helper skips that
        // extra child because it is not a TagView.
        TestSupport.await(() -> pin.findViewById(R.id.tags_list) != null && ((ViewGroup) pin.findViewById(R.id.tags_list)).getChildCount() == 3);
        ViewGroup tags = (ViewGroup) pin.findViewById(R.id.tags_list);

        tag(tags, "flowers").performClick();
        // Builds the tagged-pins screen from the intent the chip click started on the pin screen.
        WatchTaggedPins_ tagged = Robolectric.buildActivity(WatchTaggedPins_.class, shadowOf(pin).getNextStartedActivity()).setup().get();
        assertEquals("#flowers", tagged.getSupportActionBar().getTitle());
        grid = TestSupport.grid(tagged.getWindow().getDecorView(), R.id.pins_grid_view, 2);
        // Two pins carry "flowers". "Red roses" is at index 1, so the newer "White tulips" comes
        // first.
        assertEquals("Red roses", ((PinListModel) grid.getGrid().getAdapter().getItem(1)).title);

        // The user tag is found under "bob", so the chip shows the login without its "@". Clicking
        // it starts the profile screen with a "login" extra.
        tag(tags, "bob").performClick();
        intent = shadowOf(pin).getNextStartedActivity();
        assertEquals(WatchProfileActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals("bob", intent.getStringExtra("login"));
    }
}
