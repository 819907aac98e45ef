/*
 * Defines the contact list tabs in pager order, each with the string resource used for its tab
 * title.
 */
package pl.jaldaria.ui.profile.contacts;

import pl.jaldaria.app.acts.R;

enum ContactType {

    REGISTERED(R.string.registered),
    CAN_INVITE(R.string.not_registered);

    public final int stringResource;

    private ContactType(int stringResource) {
        this.stringResource = stringResource;
    }
}
