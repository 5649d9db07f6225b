/*
 * Shows a delete-account confirmation from a layout: the negative button only closes it, while the
 * positive button calls the subclass's onDeleteClick and then closes it.
 */
package com.teldavia.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.teldavia.android.R;

public abstract class DeleteAccountDialog extends AlertDialog {

    public DeleteAccountDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_delete_account);

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The buttons exist only after setContentView, so wiring their listeners must come after
        // it.
        initView();
    }

    private void initView() {
        findViewById(R.id.delete_account_negative_btn).setOnClickListener(v -> {
            dismiss();
        });

        findViewById(R.id.delete_account_positive_btn).setOnClickListener(v -> {
            onDeleteClick();
            dismiss();
        });
    }

    public abstract void onDeleteClick();
}
