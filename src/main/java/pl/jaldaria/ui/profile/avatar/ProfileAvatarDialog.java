/*
 * Dialog for picking where a new avatar comes from, listing two options, camera and gallery, with
 * an icon beside each. It must be attached to a CreatorActivity, keeps that activity from onAttach
 * until onDetach, and hands each choice to it after logging an analytics event. Choosing the
 * camera first checks that the device has one and shows a toast otherwise. Dismissing the dialog
 * also finishes the attached CreatorActivity.
 */
package pl.jaldaria.ui.profile.avatar;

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

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.StringArrayRes;

import pl.jaldaria.app.acts.R;
import pl.jaldaria.system.app.ZApplication;
import pl.jaldaria.system.app.fragment.AnalyticsDialogFragment;
import pl.jaldaria.ui.main.creator.CreatorActivity;

@EFragment
public class ProfileAvatarDialog extends AnalyticsDialogFragment implements AdapterView.OnItemClickListener{

	@App protected ZApplication app;
	@StringArrayRes(R.array.addition_dialog_without_boards_items) protected String[] addition_dialog_items;

	/**
	 * Indexed by the same position as addition_dialog_items, so the string array must not have
	 * more than these two entries.
	 */
	private final int[] addition_dialog_icons = new int[]{
			R.drawable.chooser_ic_camera,
			R.drawable.chooser_ic_gallery};

	private CreatorActivity creatorActivity;

	@Override protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		// Passing this as listener routes each tap to onItemClick with the tapped row's position.
		builder.setTitle(R.string.change_avatar)
				.setItems(new ChooserAdapter(), 0, this);
		return builder;
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(position){
			case 0: {
				analyzeEvent("dodaj", "kamera", "przycisk");
				// Without a camera feature, a toast is shown instead of starting the capture.
				if( getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) ){
					creatorActivity.dispatchTakePictureIntent();
				}else{
					app.getToaster().showMessage(R.string.alert_no_camera);
				}
			} break;
			case 1: {
				analyzeEvent("dodaj", "dysk", "przycisk");
				// creatorActivity becomes null after onDetach, so the gallery choice does nothing
				// once detached.
				if(creatorActivity != null){
					creatorActivity.callPickImageIntent();
				}
			} break;
		}
	}

	@Override protected String getScreenName() { return "Okno zmiany avatara"; }

	private class ChooserAdapter extends BaseAdapter {
		@Override public int getCount() { return addition_dialog_items.length; }
		@Override public String getItem(int position) { return addition_dialog_items[position]; }
		@Override public long getItemId(int position) { return position; }

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chooser_list_ll, parent, false);
				holder.text = (TextView) convertView;
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}

			holder.text.setText( getItem(position) );
			// The icon is drawn on the left only; the three zeros leave the other sides empty.
			holder.text.setCompoundDrawablesWithIntrinsicBounds(addition_dialog_icons[position], 0, 0, 0);

			return convertView;
		}

		private class Holder {
			TextView text;
		}
	}

	@Override public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Dismissal ends the host CreatorActivity too, but only while the dialog is still attached
		// to it.
		if(creatorActivity != null){
			creatorActivity.finish();
		}
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other host makes attaching throw IllegalArgumentException, so every call through
		// creatorActivity goes to a CreatorActivity.
		if( activity instanceof CreatorActivity){
			creatorActivity = (CreatorActivity) activity;
		}else{
			throw new IllegalArgumentException("Should be called only from Creator Activity");
		}
	}

	@Override public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to the activity after detaching.
		creatorActivity = null;
	}
}
