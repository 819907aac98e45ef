// Stand-in for avast android-styled-dialogs' SimpleDialogFragment: a message dialog made through createBuilder(...).setMessage(...).show().
package com.avast.android.dialogs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.avast.android.dialogs.core.BaseDialogFragment;

/**
 * Shows a message-only dialog; this stub ignores the context, and show() returns nothing, whereas
 * the library's returns the shown fragment.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        return builder.setMessage(getArguments().getInt(ARG_MESSAGE));
    }

    public static class SimpleDialogBuilder {

        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();

        private SimpleDialogBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setMessage(int messageId) {
            args.putInt(ARG_MESSAGE, messageId);
            return this;
        }

        public void show() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            fragment.show(fragmentManager, "simple_dialog");
        }
    }
}
