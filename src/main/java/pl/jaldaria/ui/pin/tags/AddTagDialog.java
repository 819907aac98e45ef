/*
 * Shows a dialog that asks for a tag name for one pin and suggests existing tags while the user
 * types. build inflates the input and registers the dialog as its text watcher. Each qualifying
 * edit runs loadSimilarTags on a background thread, and its result reaches setHelpAdapter on the
 * UI thread. The hosting activity receives the outcome through TagAdditionListener; it is set in
 * onAttach and cleared in onDetach. Dismissing the dialog removes the watcher and hides the soft
 * keyboard.
 */
package pl.jaldaria.ui.pin.tags;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.avast.android.dialogs.core.BaseDialogFragment;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.UiThread;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.fragment.AnalyticsDialogFragment;

import retrofit.RetrofitError;

@EFragment
public class AddTagDialog extends AnalyticsDialogFragment implements TextWatcher {
    private AutoCompleteTextView tagNameText;
    private TagAdditionListener tagAdditionListener;

    @FragmentArg
    long pinId;
    @App
    ZApplication application;

    /**
     * The pin id goes in as a fragment argument, so it is restored with the fragment rather than
     * held only in the caller.
     */
    public static void open(FragmentManager manager, long pinId) {
        AddTagDialog_.builder().pinId(pinId).build().show(manager, "ADD_TAG_DIALOG");
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        View v = View.inflate(getActivity(), R.layout.add_tag_dialog, null);
        tagNameText = (AutoCompleteTextView) v.findViewById(R.id.tag_et);
        tagNameText.addTextChangedListener(this);

        builder.setTitle(R.string.add_tag)
                .setView(v)
                .setPositiveButton(R.string.add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String tag_name = tagNameText.getText().toString();
                        // TextUtils.isEmpty only checks for null or zero length, so a name made
                        // only of spaces is passed on as typed. Empty input shows a centred toast
                        // and leaves the dialog open.
                        if (!TextUtils.isEmpty(tag_name)) {
                            if (tagAdditionListener != null) {
                                tagAdditionListener.tagAdded(pinId, tag_name);
                                dismiss();
                            }
                        } else {
                            application.getToaster().showMessageOnCenter(R.string.dialog_empty_fields);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel notifies the listener when one exists, and it dismisses the
                        // dialog in either case.
                        if (tagAdditionListener != null) {
                            tagAdditionListener.tagAdditionCanceled();
                        }

                        dismiss();
                    }
                });
        return builder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both guards matter: build may never have run, and the activity may already be gone.
        // Removing the watcher stops late edits from starting more server searches.
        if (getActivity() != null && tagNameText != null) {
            tagNameText.removeTextChangedListener(this);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tagNameText.getWindowToken(), 0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tagAdditionListener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements the interface becomes the listener; with any other host
        // the add button does nothing and cancel only closes the dialog.
        if (activity instanceof TagAdditionListener) {
            tagAdditionListener = (TagAdditionListener) activity;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //not needed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No search runs for empty text or text starting with '@', which TagModel treats as a user
        // tag. None runs while the view is inserting a picked suggestion, since that edit would
        // search again for the tag just chosen.
        if (s.length() > 0 && s.charAt(0) != '@' && tagNameText != null && !tagNameText.isPerformingCompletion()) {
            loadSimilarTags(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //not needed
    }

    @Override
    protected String getScreenName() {
        return "Dodanie tagu";
    }

    /**
     * Runs off the main thread and is skipped once the fragment is detached. A RetrofitError is
     * only printed, so the user simply sees no suggestions.
     */
    @Background
    @IgnoredWhenDetached
    protected void loadSimilarTags(String searchQuery) {
        try {
            List<TagPopup> tagPopups = TagPopup.getFromResponse(application.getServer().getTagPopups(searchQuery));
            setHelpAdapter(searchQuery, tagPopups);
        } catch (RetrofitError e) {
            e.printStackTrace();
        }
    }

    @IgnoredWhenDetached
    @UiThread
    protected void setHelpAdapter(String searchQuery, List<TagPopup> tagPopups) {
        TagAutoCompleteAdapter adapter = new TagAutoCompleteAdapter(getActivity(), tagPopups);
        // The view may not exist yet when a late result arrives; a result for an older text is
        // dropped.
        if (tagNameText != null && searchQuery.equals(tagNameText.getText().toString())) {
            tagNameText.setAdapter(adapter);
            tagNameText.showDropDown();
        }
    }

    /**
     * Implemented by the host activity. tagAdded receives the pin id from the arguments and the
     * text exactly as typed.
     */
    public interface TagAdditionListener {
        void tagAdded(long pinId, String tagName);

        void tagAdditionCanceled();
    }
}
