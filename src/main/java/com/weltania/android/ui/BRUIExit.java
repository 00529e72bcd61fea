/*
 * Asks whether to exit the game and reports the answer to the channel's onExit: confirming sends a
 * success state and cancelling sends a cancel state.
 */
package com.weltania.android.ui;

import android.content.DialogInterface;

import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.WeltaNiaCore;

/**
 * exit dialog
 */
public class BRUIExit extends BRUIConfirm {

    public BRUIExit() {
        super(R.string.weltania_exit_game);
        // The positive button only cancels, and the cancel state is reported from onCancel.
        onNegative(R.string.weltania_exit_define, data -> WeltaNiaCore.getChannel().onExit(WeltaNiaState.success("")))
                .onPositive(R.string.weltania_exit_cancel, data -> BRUIExit.this.cancel());
        setMessage(getString(R.string.weltania_exit_message));

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        WeltaNiaCore.getChannel().onExit(WeltaNiaState.cancel(""));
    }
}
