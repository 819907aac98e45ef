// Stand-in for avast android-styled-dialogs' BaseDialogFragment: subclasses describe the dialog in build(Builder), shown here as an AlertDialog.
package com.avast.android.dialogs.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Builds the dialog from what the subclass's build(Builder) set, then replaces each button's click
 * handler once shown, because an AlertDialog's own button handlers would close it on every press,
 * and the positive button here must stay open until its listener dismisses.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private static final int[] BUTTONS = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
            DialogInterface.BUTTON_NEUTRAL};

    protected abstract Builder build(Builder builder);

    /**
     * The positive button only calls its listener (callers dismiss when done); negative and neutral also dismiss.
     * Item clicks only call the item listener.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Builder b = build(new Builder(getActivity()));
        View content = b.view;
        if (b.items != null) {
            ListView list = new ListView(getActivity());
            list.setAdapter(b.items);
            list.setSelection(b.checkedItem);
            list.setOnItemClickListener(b.itemListener);
            content = list;
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(b.title)
                .setMessage(b.message)
                .setView(content)
                .setPositiveButton(b.buttons[0], null)
                .setNegativeButton(b.buttons[1], null)
                .setNeutralButton(b.buttons[2], null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                for (int i = 0; i < BUTTONS.length; i++) {
                    final View.OnClickListener listener = b.listeners[i];
                    final boolean closes = i > 0;
                    dialog.getButton(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClick(v);
                            }
                            if (closes && dialog.isShowing()) {
                                dismiss();
                            }
                        }
                    });
                }
            }
        });
        return dialog;
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private ListAdapter items;
        private int checkedItem;
        private AdapterView.OnItemClickListener itemListener;
        private final CharSequence[] buttons = new CharSequence[3];
        private final View.OnClickListener[] listeners = new View.OnClickListener[3];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            message = context.getText(messageId);
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setItems(ListAdapter adapter, int checkedItem, AdapterView.OnItemClickListener listener) {
            items = adapter;
            this.checkedItem = checkedItem;
            itemListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return button(0, textId, listener);
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            return button(1, textId, listener);
        }

        public Builder setNeutralButton(int textId, View.OnClickListener listener) {
            return button(2, textId, listener);
        }

        private Builder button(int index, int textId, View.OnClickListener listener) {
            buttons[index] = context.getText(textId);
            listeners[index] = listener;
            return this;
        }
    }
}
