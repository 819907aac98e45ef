package pl.jaldaria.ui.main.creator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.orhanobut.logger.Logger;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.StringArrayRes;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.fragment.AnalyticsDialogFragment;
import pl.jaldaria.ui.board.add.AddBoardDialog_;

/**
 * This chooser offers add board, camera and gallery. It may only be attached to CreatorActivity;
 * onAttach throws otherwise.
 */
@EFragment
public class CreatorDialog extends AnalyticsDialogFragment implements AdapterView.OnItemClickListener {

    @App
    protected ZApplication app;
    @StringArrayRes(R.array.addition_dialog_items)
    protected String[] addition_dialog_items;

    /**
     * The order must match addition_dialog_items and the positions in onItemClick: 0 board, 1
     * camera, 2 gallery. getView indexes this by position, so a longer string array would overrun
     * it.
     */
    private final int[] addition_dialog_icons = new int[]{
            R.drawable.chooser_ic_add_board,
            R.drawable.chooser_ic_camera,
            R.drawable.chooser_ic_gallery};

    private CreatorActivity creatorActivity;
    private AddBoardDialog_ addBoardDialog;

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // The add-board dialog is created each time the builder runs. It is shown as a child of
        // this fragment.
        addBoardDialog = new AddBoardDialog_();
        builder.setItems(new ChooserAdapter(), 0, this).setTitle(R.string.add);
        return builder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                analyzeEvent("dodaj", "tablic\u0119", "przycisk");
                addBoardDialog.show(getChildFragmentManager(), "ADD_BOARD_DIALOG");
                Logger.e("dodaj board");
                break;
            case 1:
                analyzeEvent("dodaj", "kamera", "przycisk");
                // This checks for camera hardware first. dispatchTakePictureIntent separately
                // checks that some app resolves the capture intent.
                boolean hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
                if (hasCamera) {
                    creatorActivity.dispatchTakePictureIntent();
                } else {
                    app.getToaster().showMessage(R.string.alert_no_camera);
                }
                break;
            case 2:
                analyzeEvent("dodaj", "dysk", "przycisk");
                if (creatorActivity != null) {
                    creatorActivity.callPickImageIntent();
                }
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return "Okno wyboru dodawania";
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the chooser finishes the host. CreatorActivity therefore lives only as long as
        // this dialog.
        if (creatorActivity != null) {
            creatorActivity.finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosting in any other activity fails fast with IllegalArgumentException.
        if (activity instanceof CreatorActivity) {
            creatorActivity = (CreatorActivity) activity;
        } else {
            throw new IllegalArgumentException("Should be called only from Creator Activity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a dismiss after detach does not reach a dead activity.
        creatorActivity = null;
    }

    private class ChooserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addition_dialog_items.length;
        }

        @Override
        public String getItem(int position) {
            return addition_dialog_items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chooser_list_ll,
                        parent, false);
                // The row layout's root is the TextView itself.
                holder.text = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.text.setText(getItem(position));
            holder.text.setCompoundDrawablesWithIntrinsicBounds(addition_dialog_icons[position], 0, 0, 0);
            return convertView;
        }

        private class Holder {

            TextView text;

        }
    }
}
