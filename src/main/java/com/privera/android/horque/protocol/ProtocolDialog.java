/*
 * Shows the agreement view inside ProtocolBaseDialog and reports the player's choice. The
 * constructor keeps the view for addContentView and installs a click listener that reads callback
 * only when clicked, so setCallback may come after construction. Confirm stores the agreement
 * through SharedInfoService, then calls okCallback(true); cancel only calls cancelCallback and
 * leaves the stored value as it was. Without a callback, confirm still stores.
 */
package com.privera.android.horque.protocol;

import android.content.Context;
import android.view.View;

/**
 * The privacy protocol dialog: the base dialog with a caller's view in its center. Confirming
 * stores the agreement before the callback runs.
 */
public class ProtocolDialog extends ProtocolBaseDialog {

    public interface ProtocalDialogCallback {
        void okCallback(boolean isAgree);

        void cancelCallback();
    }

    private View contentView;
    private ProtocalDialogCallback callback;

    public ProtocolDialog(Context context, String title, View contentView) {
        super(context, title, null);
        this.contentView = contentView;
        setOnclickListener(new BaseDialogClickListener() {
            @Override
            public void performConfirm(View v) {
                SharedInfoService.getInstance(mContext).setIsAgreeProtocol(true);
                if (callback != null) {
                    callback.okCallback(true);
                }
            }

            @Override
            public void performCancel(View v) {
                if (callback != null) {
                    callback.cancelCallback();
                }
            }
        });
    }

    public void setCallback(ProtocalDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void addContentView() {
        addCenterView(contentView);
    }
}
