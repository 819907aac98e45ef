/*
 * Checks the contacts screen, which splits the phone's address book into registered users to
 * follow and other people to invite, each shown in its own ContactsFragment tab. A nested
 * ContentProvider, registered under the contacts authority, answers queries from the static book
 * array, which each test fills before opening the screen. The server holds anna, who is logged in,
 * and bob. The helpers find a tab by its ContactType ordinal, wait for its row count, render its
 * first row, and wait for that row's button text.
 */
package pl.jaldaria.ui.profile.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jaldaria.TestSupport;
import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.ui.main.MainActivity_;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's "add friend": phone contacts split into users to follow and people to invite.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    /** The phone's address book: id, name, e-mail (null for none). */
    private static String[][] book;

    /** Stands in for the contacts provider, answering the two queries PhoneContact makes. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }

        /**
         * Chooses its answer by Uri alone and ignores the selection, taking args[0] as the contact
         * id. For the contact list it returns every entry with its id and a photo id of 0. For the
         * e-mail Uri it returns the name and e-mail of the entry with that id, if it has one. For
         * example, args {"3"} finds Dan, who has a null e-mail, and so returns an empty cursor.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            boolean emails = uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(emails ? new String[]{ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA} : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_ID});
            for (String[] c : book) {
                if (!emails) {
                    cursor.addRow(new Object[]{c[0], 0});
                } else if (c[0].equals(args[0]) && c[2] != null) {
                    cursor.addRow(new Object[]{c[1], c[2]});
                }
            }
            return cursor;
        }

        /**
         * The write methods change nothing and report no rows affected.
         */
        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ZApplication app;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        app = (ZApplication) RuntimeEnvironment.getApplication();
        app.getUser().loginUser(TestSupport.register("anna"));
        TestSupport.register("bob");
        // Registered in setUp, so the provider exists before any screen opens and queries it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    private ContactsActivity_ openContacts() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 0);
        // Drawer position 6 must start the contacts screen.
        ContactsActivity_ contacts = Robolectric.buildActivity(ContactsActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs the main looper's queued work, so the tabs exist before the helpers search the
        // fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return contacts;
    }

    private static ContactsFragment tab(ContactsActivity_ contacts, ContactType type) {
        for (Fragment f : contacts.getSupportFragmentManager().getFragments()) {
            // A tab matches when its openedTab equals the enum's ordinal. If none matches, the
            // test fails with an AssertionError holding the type.
            if (f instanceof ContactsFragment && ((ContactsFragment) f).openedTab == type.ordinal()) {
                return (ContactsFragment) f;
            }
        }
        throw new AssertionError(type);
    }

    private static void awaitRows(ContactsFragment tab, int rows) {
        // The adapter may be null until the tab has loaded, so the null check comes first.
        TestSupport.await(() -> tab.listView.getAdapter() != null && tab.listView.getAdapter().getCount() == rows);
    }

    private static View row(ContactsFragment tab) {
        // Renders position 0 again on each call, so a read after a click sees the adapter's
        // current state.
        return tab.listView.getAdapter().getView(0, null, tab.listView);
    }

    private static void awaitButton(ContactsFragment tab, String text) {
        TestSupport.await(() -> text.equals(((Button) row(tab).findViewById(R.id.profile_action_btn)).getText().toString()));
    }

    @Test
    public void usersAreFollowedAndOthersInvited() {
        // Expected split: Bob as a user to follow, Carol as someone to invite, and Dan, who has no
        // e-mail, in neither tab.
        book = new String[][]{{"1", "Bob", "bob@example.com"}, {"2", "Carol", "carol@example.com"}, {"3", "Dan", null}};
        ContactsActivity_ contacts = openContacts();

        ContactsFragment users = tab(contacts, ContactType.REGISTERED);
        awaitRows(users, 1);
        row(users).performClick();
        // Clicking the row itself opens bob's profile, identified by the "login" extra.
        assertEquals("bob", shadowOf(contacts).getNextStartedActivity().getStringExtra("login"));
        row(users).findViewById(R.id.profile_action_btn).performClick();
        awaitButton(users, "Following");
        // Read through a logged-out handle, bob's follower count must now be 1.
        assertEquals(1, TestSupport.as(null).getProfileShortInfo("bob").user_data.followers_count);

        ContactsFragment others = tab(contacts, ContactType.CAN_INVITE);
        awaitRows(others, 1);
        assertEquals("Carol", ((TextView) row(others).findViewById(R.id.profile_login_tv)).getText().toString());
        row(others).findViewById(R.id.profile_action_btn).performClick();
        awaitButton(others, "Invited");

        shadowOf(contacts).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(contacts).getNextStartedActivity();
        // Share opens a chooser whose EXTRA_INTENT carries the invite message as its text.
        assertEquals(app.getString(R.string.invite_message), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noContactWithAnEmailGivesNoResults() {
        // With no contact having an e-mail, both tabs must show the no-results error.
        book = new String[][]{{"3", "Dan", null}};
        ContactsActivity_ contacts = openContacts();
        for (ContactType type : ContactType.values()) {
            // Child 2 of the tab's contentManager is read as its error text.
            TextView error = (TextView) tab(contacts, type).contentManager.getChildAt(2);
            TestSupport.await(() -> app.getString(R.string.error_no_results).equals(error.getText().toString()));
        }
    }
}
