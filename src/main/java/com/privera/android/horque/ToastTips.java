/*
 * Logs a message and shows it as a toast built from a custom layout, placed at the bottom of the
 * screen 68dp up. ToastTips is an eagerly created facade over the lazily created ToastUtils
 * singleton. init must be called with a Context before show, because that stored context is used
 * for the dp conversion, the layout inflation and creating the Toast. Calls from any thread are
 * routed to the main looper. Each new toast cancels the previous one, so rapid messages replace
 * each other instead of queuing. Errors while building or showing a toast are swallowed.
 */
package com.privera.android.horque;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privera.android.horque.protocol.UiHelper;

public class ToastTips {

    private static final String TAG = "tips";

    private static final int MSG_DURATION = 2990;

    private static ToastTips instance = new ToastTips();

    public static ToastTips getInstance() {
        return instance;
    }

    /**
     * Only stores the context in the ToastUtils singleton; every later toast uses this context.
     */
    public static void init(Context context) {
        ToastUtils.getInstance().init(context);
    }

    public void show(String msg) {
        Log.d(TAG, msg);
        ToastUtils.getInstance().toast(msg);
    }

    private static class ToastUtils {
        private static volatile ToastUtils mToastUtil;
        private Toast mToast;
        private Context mContext;
        /**
         * Bound to the main looper, so posted runnables run on the UI thread whichever thread
         * called toast.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        private void init(Context context) {
            mContext = context;
        }

        /**
         * Double-checked locking: the volatile field makes the fully built instance visible to
         * other threads, and the lock ensures only one instance is created.
         */
        public static ToastUtils getInstance() {
            if (mToastUtil == null) {
                synchronized (ToastUtils.class) {
                    if (mToastUtil == null) {
                        mToastUtil = new ToastUtils();
                    }
                }
            }
            return mToastUtil;
        }

        public void toast(String msg) {
            // 68dp is converted to pixels with the stored context. Duration stays the Builder
            // default, LENGTH_SHORT, and horizontal offset stays 0.
            toast(new Builder()
                    .gravity(Gravity.BOTTOM)
                    .yOffset((int) UiHelper.dp2px(mContext, 68))
                    .toast(msg));
        }

        public void toast(final Builder builder) {
            // Toasts must be created on the main thread, so calls from other threads are posted
            // through mHandler.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                innerToast(builder);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        innerToast(builder);
                    }
                });
            }
        }

        private void innerToast(Builder builder) {
            if (builder == null) return;
            // Cancelling the current toast first means a second call within its display time
            // replaces it rather than waiting behind it.
            innerCancelToast();
            try {
                createView(builder);
                // Guards the case where no view was produced; the catch below also silently drops
                // any failure, so a failed toast simply shows nothing.
                if (builder.view == null) return;
                mToast = new Toast(mContext);
                mToast.setView(builder.view);
                mToast.setGravity(builder.gravity, builder.xOffset, builder.yOffset);
                mToast.setDuration(builder.duration);
                mToast.show();
            } catch (Throwable t) {
            }
        }

        private void createView(Builder builder) {
            if (builder.view == null) {
                // The default layout is inflated only when no custom view was supplied, and the
                // message text is applied only in that case. A Builder given a custom view
                // therefore ignores its message.
                builder.view = View.inflate(mContext, R.layout.main_toast_custom, null);
                TextView tv = builder.view.findViewById(R.id.tv_toast);
                tv.setText(builder.message);
            }
        }

        private void innerCancelToast() {
            try {
                if (mToast != null) {
                    mToast.cancel();
                }
            } catch (Throwable e) {
            }
        }

        public static class Builder {
            private String message;
            private View view;
            /**
             * The defaults are centered gravity, zero offsets and short duration; toast(String)
             * overrides gravity and yOffset.
             */
            private int gravity = Gravity.CENTER;
            private int xOffset = 0;
            private int yOffset = 0;
            private int duration = Toast.LENGTH_SHORT;


            public Builder toast(String message) {
                this.message = message;
                return this;
            }


            /**
             * 自定义View
             */
            public Builder view(View view) {
                this.view = view;
                return this;
            }

            /**
             * 弹出位置
             */
            public Builder gravity(int gravity) {
                this.gravity = gravity;
                return this;
            }

            /**
             * 横向偏移
             */
            public Builder xOffset(int xOffset) {
                this.xOffset = xOffset;
                return this;
            }

            /**
             * 纵向偏移
             */
            public Builder yOffset(int yOffset) {
                this.yOffset = yOffset;
                return this;
            }

            /**
             * 弹出时长
             *
             * @param duration Toast.LENGTH_LONG 或 Toast.LENGTH_SHORT
             */
            public Builder duration(int duration) {
                // Any other value is ignored and the previous duration is kept, which is
                // LENGTH_SHORT unless it was already changed.
                if (duration == Toast.LENGTH_LONG || duration == Toast.LENGTH_SHORT) {
                    this.duration = duration;
                }
                return this;
            }
        }
    }
}
