/*
 * Reads the device address book into entries that each carry one email, and builds the URI used to
 * show a contact's photo. getPhoneContacts walks every contact row and, for each one, queries that
 * contact's email rows. A contact with two distinct emails therefore yields two PhoneContact
 * objects with the same id and name. An email already taken by an earlier entry is skipped, so
 * emails are unique across the returned list.
 */
package pl.jaldaria.ui.profile.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;

class PhoneContact {

    public final long id;
    private final long photo_id;
    public final String name;
    public final String email;

    private PhoneContact(long id, long photo_id, String name, String email) {
        this.id = id;
        this.photo_id = photo_id;
        this.name = name;
        this.email = email;
    }

    public static ArrayList<PhoneContact> getPhoneContacts(Context context) {
        ArrayList<String> emails = new ArrayList<>();
        ArrayList<PhoneContact> contacts = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();

        Cursor contactsCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // A null cursor or a cursor with no rows gives an empty list.
        if (contactsCursor != null && contactsCursor.getCount() > 0) {
            while (contactsCursor.moveToNext()) {
                long id = contactsCursor.getLong(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                long photo_id = contactsCursor.getLong(contactsCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));

                final Cursor emailCursor = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{Long.toString(id)}, null
                );

                while (emailCursor.moveToNext()) {
                    String name = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    if (!TextUtils.isEmpty(email) && !emails.contains(email)) {
                        contacts.add(new PhoneContact(id, photo_id, name, email));
                        emails.add(email);
                    }
                }
                // Each per-contact email cursor is closed before the next contact is read, so only
                // one email cursor is open at a time.
                emailCursor.close();
            }
            contactsCursor.close();
            emails.clear();
        } else if (contactsCursor != null) {
            contactsCursor.close();
        }
        return contacts;
    }

    /**
     * Returns the contact's URI built from its id, and uses a data-row URI from photo_id only when
     * that result is null.
     */
    public Uri loadContactPhotoUri() {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        if (uri == null) {
            uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photo_id);
        }
        return uri;
    }
}
