/*
 * Dialog fragment with a single text field, prefilled with the current title, that reports an
 * accepted new title to the activity it is attached to. The title arrives as a fragment argument
 * through init. The callback is taken in onAttach and dropped in onDetach, so a result is
 * delivered only while the dialog is attached to an activity that implements Callback.
 */
package pl.jaldaria.ui.pin.repin;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.avast.android.dialogs.core.BaseDialogFragment;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.fragment.AnalyticsDialogFragment;

/**
 * Edits the title of a pin being repinned. The new title goes to the hosting activity's Callback.
 */
@EFragment
public class EditTitleDialog extends AnalyticsDialogFragment {
    @App
    ZApplication app;

    /**
     * Held as a fragment argument, so it survives the fragment being recreated.
     */
    @FragmentArg
    String title;

    /**
     * Taken from the activity on every attach and cleared on detach, so no reference to a detached
     * activity is kept.
     */
    private Callback callback;

    public static EditTitleDialog init(String title) {
        return EditTitleDialog_.builder().title(title).build();
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        final EditText titleEt = new EditText(getActivity());
        // A null title leaves the field empty; append places the cursor at the end of the text.
        if (title != null) {
            titleEt.append(title);
        }
        builder.setTitle(R.string.edit_title)
                .setView(titleEt)
                .setPositiveButton(R.string.edit_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newTitle = titleEt.getText().toString();
                        // Same rule as the repin itself: more than two characters.
                        if (newTitle.length() <= 2) {
                            app.getToaster().showMessage(R.string.dialog_not_enough_text);
                        } else {
                            // When the host does not implement Callback, the new title is dropped
                            // but the dialog still closes.
                            if (callback != null) {
                                callback.titleChanged(newTitle);
                            }
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_btn, null);
        return builder;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callback) {
            callback = (Callback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    protected String getScreenName() {
        return "Edycja tytułu";
    }

    public interface Callback {
        void titleChanged(String title);
    }
}
