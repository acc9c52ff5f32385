/*
 * Builds a dismiss-only alert whose title is the "tip" argument and whose message is the "uid"
 * argument; the arguments must be set before showing, since getArguments is otherwise null.
 */
package com.pelbelia.main.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

// its arguments "tip" and "uid" carry the ban reason and the ban tip
public class LoginForbiddenDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("tip"))
                .setMessage(getArguments().getString("uid")).setPositiveButton("确定", null).create();
    }
}
