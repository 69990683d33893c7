/*
 * A thin factory over AlertDialog.Builder and ProgressDialog, bound to one context. Most methods
 * build and show a dialog at once. createProgressDialog and createYesNoDialog instead return it
 * unshown, for the caller to show, keep or dismiss. The message dialogs share builder() for title
 * and message; the custom-view, item and single-choice dialogs start their own builder because
 * they have no message. Button texts come from the platform's android.R.string resources, except
 * the caller-given positive text of showCustYesCancelDialog.
 */
package com.ixtetor.wifi.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/**
 * The app's dialogs and toasts, built on the given context (an activity, except for toasts). Every
 * listener may be null: the button then only closes the dialog.
 */
public class DialogUtils {

    /**
     * Every dialog is built on this context, so it must be able to host a window when show runs;
     * toasts alone need only a plain context.
     */
    private Context mContext;

    public DialogUtils(Context context) {
        this.mContext = context;
    }

    private AlertDialog.Builder builder(String title, String message) {
        // Sets only title and message; each caller adds its own buttons, so the builder is never
        // shown by itself.
        return new AlertDialog.Builder(this.mContext).setTitle(title).setMessage(message);
    }

    public ProgressDialog createProgressDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(this.mContext);
        dialog.setMessage(message);
        // An indeterminate spinner with no progress value. Cancelable, so the back key cancels it
        // and calls cancelListener, which may be null.
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    public Dialog createYesNoDialog(String title, String message, DialogInterface.OnClickListener yes,
            DialogInterface.OnClickListener no) {
        // Returned unshown, so the caller decides when to show it; showYesNoDialog is the shown
        // variant.
        return this.builder(title, message).setPositiveButton(android.R.string.yes, yes)
                .setNegativeButton(android.R.string.no, no).create();
    }

    /**
     * Asks before going on over mobile data.
     */
    public void show3gDialog(String title, String message, DialogInterface.OnClickListener yes,
            DialogInterface.OnClickListener no) {
        // setCancelable(false) makes the back key do nothing, so the user has to press OK or
        // Cancel, and one of the two listeners runs (or the dialog just closes when that listener
        // is null).
        this.builder(title, message).setPositiveButton(android.R.string.ok, yes)
                .setNegativeButton(android.R.string.cancel, no).setCancelable(false).show();
    }

    public void showCustViewDialog(String title, View view, DialogInterface.OnClickListener yes,
            DialogInterface.OnClickListener no) {
        // Has no message, since the view takes its place. The listeners receive only the dialog,
        // so the caller keeps its own reference to the view to read what was entered.
        new AlertDialog.Builder(this.mContext).setTitle(title).setView(view)
                .setPositiveButton(android.R.string.yes, yes).setNegativeButton(android.R.string.no, no).show();
    }

    public void showCustYesCancelDialog(String title, String message, String yesText,
            DialogInterface.OnClickListener yes) {
        // The negative button always only closes; just the positive text and listener are up to
        // the caller.
        this.builder(title, message).setPositiveButton(yesText, yes).setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The listener gets the index of the chosen item.
     */
    public void showItemsDialog(String[] items, DialogInterface.OnClickListener listener) {
        // No title and no buttons: tapping an item calls the listener and closes the dialog, while
        // back closes it with no call.
        new AlertDialog.Builder(this.mContext).setItems(items, listener).show();
    }

    public void showOkCancelDialog(String title, String message, DialogInterface.OnClickListener ok) {
        // Cancel gets no listener, so it only closes.
        this.showOkCancelDialog(title, message, ok, null);
    }

    public void showOkCancelDialog(String title, String message, DialogInterface.OnClickListener ok,
            DialogInterface.OnClickListener cancel) {
        this.builder(title, message).setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel).show();
    }

    public void showOkDialog(String title, String message, DialogInterface.OnClickListener ok) {
        // Only one button, but the builder stays cancelable, so back closes the dialog without
        // calling ok.
        this.builder(title, message).setPositiveButton(android.R.string.ok, ok).show();
    }

    public void showYesDialog(String title, String message, DialogInterface.OnClickListener yes) {
        this.builder(title, message).setPositiveButton(android.R.string.yes, yes).show();
    }

    public void showYesNoDialog(String title, String message, DialogInterface.OnClickListener yes) {
        // No listener is passed for No, so it only closes.
        this.showYesNoDialog(title, message, yes, null);
    }

    public void showYesNoDialog(String title, String message, DialogInterface.OnClickListener yes,
            DialogInterface.OnClickListener no) {
        this.createYesNoDialog(title, message, yes, no).show();
    }

    public void showSingleChoiceItemsDialog(String title, int itemsId, int checkedItem,
            DialogInterface.OnClickListener choose, DialogInterface.OnClickListener cancel) {
        // Resolves a string-array resource id to items; an id that names no array throws
        // Resources.NotFoundException.
        this.showSingleChoiceItemsDialog(title, this.mContext.getResources().getStringArray(itemsId), checkedItem, choose,
                cancel);
    }

    /**
     * Choosing an item closes the dialog and gives its index to the choose listener; Cancel
     * changes nothing.
     */
    public void showSingleChoiceItemsDialog(String title, String[] items, int checkedItem,
            final DialogInterface.OnClickListener choose, DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(this.mContext).setTitle(title)
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // choose may be null, and then choosing just closes; a checkedItem of -1
                        // shows no item checked.
                        if (choose != null) {
                            choose.onClick(dialog, which);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, cancel).show();
    }

    public void showToast(int resId) {
        // Short duration; the id must name a string resource.
        Toast.makeText(this.mContext, resId, Toast.LENGTH_SHORT).show();
    }
}
