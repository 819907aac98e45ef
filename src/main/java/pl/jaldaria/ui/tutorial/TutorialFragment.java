/*
 * Shows one tutorial page image chosen by its position argument and handles long presses on it.
 * Long presses are wired only for pages 2 and 4. On page 4 a radial menu opens whose three items
 * only show toasts. On page 2 the host activity is asked, through TutorialLongPressListener, to
 * jump to page 3. The host must implement that listener, or attaching throws.
 */
package pl.jaldaria.ui.tutorial;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.utils.radial.RadialMenuItem;
import pl.jaldaria.utils.radial.JaldariaMenu;

@EFragment(R.layout.activity_tutorial_fragment)
public class TutorialFragment extends Fragment implements View.OnLongClickListener {

    @FragmentArg
    protected int tutorialPosition;

    @ViewById
    protected ImageView tutorial_iv;

    private TutorialLongPressListener callback;
    /**
     * Created only for page 4, the only page on which onLongClick uses it.
     */
    private JaldariaMenu pieMenu;

    @AfterViews
    protected void afterViews() {
        switch (tutorialPosition) {
            case 1:
                tutorial_iv.setImageResource(R.drawable.tutorial_2);
                break;
            case 2:
                tutorial_iv.setImageResource(R.drawable.tutorial_4);
                tutorial_iv.setOnLongClickListener(this);
                break;
            case 3:
                tutorial_iv.setImageResource(R.drawable.tutorial_5);
                break;
            case 4:
                tutorial_iv.setImageResource(R.drawable.tutorial_4);
                // Each menu item only shows a toast naming the chosen action.
                pieMenu = new JaldariaMenu(getActivity());
                pieMenu.setRepinMenu(new RadialMenuItem.RadialMenuItemClickListener() {
                    @Override
                    public void execute() {
                        showToast(R.string.chosen_repin);
                    }
                });
                pieMenu.setShareMenu(new RadialMenuItem.RadialMenuItemClickListener() {
                    @Override
                    public void execute() {
                        showToast(R.string.chosen_share);
                    }
                });
                pieMenu.setDownloadMenu(new RadialMenuItem.RadialMenuItemClickListener() {
                    @Override
                    public void execute() {
                        showToast(R.string.chosen_download);
                    }
                });
                tutorial_iv.setOnLongClickListener(this);
                break;
            default:
                tutorial_iv.setImageResource(R.drawable.tutorial_1);
        }
    }

    private void showToast(int textRes) {
        Toast.makeText(getActivity(), textRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TutorialLongPressListener) {
            callback = ((TutorialLongPressListener) activity);
        } else {
            // Fails at attach time rather than at the first long press.
            throw new IllegalArgumentException("Implement callback!!!");
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach; onLongClick checks for null before calling the host.
        callback = null;
        super.onDetach();
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        // Only the page image is handled; any other view returns false, so default long-click
        // handling applies.
        if (v.getId() == tutorial_iv.getId()) {
            // Page 4 opens the menu in place, while other wired pages delegate navigation to the
            // host.
            if (tutorialPosition == 4) {
                pieMenu.show(tutorial_iv);
            } else if (callback != null) {
                callback.tutorialLngPress();
            }
            handled = true;
        }
        return handled;
    }

    interface TutorialLongPressListener {
        void tutorialLngPress();
    }
}
