/*
 * Abstract base for the add-device screens that shows messages and alert dialogs and keeps the
 * host as an AddDeviceUI. onAttach checks and stores the host before the superclass attaches.
 * showAlertDialog sends its strings through the shared alertCallback, which builds a NotifyDialog
 * from one or two of them.
 */
package com.elrifen.jni.binding;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elrifen.jni.async.BleScanLauncherActivity;
import com.elrifen.jni.async.ChunkedLogger;
import com.elrifen.jni.async.ParamRunnable2;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.util.AppUtils;

/**
 * 设备添加父Fragment
 */
public abstract class AddDeviceFragmentBase extends BleScanLauncherActivity {
    // 页面更新接口
    public AddDeviceUI addDeviceUi;

    // 提示
    public final ParamRunnable2<String> alertCallback = new ParamRunnable2<String>() {
        // Picks the dialog by argument count: one string is the message, two are title then
        // message. Any other count builds no dialog, and the stored params field is left as it
        // was.
        @Override
        public final void execute(String... params) {
            String message = null;
            String title = null;

            NotifyDialog dialog = null;
            switch (params.length) {
                case 1:
                    message = params[0];
                    dialog = new NotifyDialog(getActivity(), message);
                    break;

                case 2:
                    title = params[0];
                    message = params[1];
                    dialog = new NotifyDialog(getActivity(), title, message);
                    break;
            }

            if (dialog != null) {
                dialog.show();
                // Clears the callback's stored params field only after a dialog was shown; the
                // switch above reads the method argument, which shadows that field.
                this.params = null;
            }
        }
    };

    /**
     * 显示信息
     */
    public abstract void showMessage(String message);

    /**
     * 显示信息
     */
    public final void showFormattedMessage(String format, Object... args) {
        showMessage(AppUtils.format(format, args));
    }

    /**
     * 显示提示
     */
    public final void showAlertDialog(String... params) {
        // The strings are parked in the single shared callback's params field before it is handed
        // to ChunkedLogger.runOnMain, so two calls in quick succession share that one field.
        alertCallback.params = params;
        ChunkedLogger.runOnMain(alertCallback);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The host Context must implement AddDeviceUI; otherwise attaching fails with
        // ClassCastException before super.onAttach is reached.
        if (!(context instanceof AddDeviceUI)) {
            throw new ClassCastException(context.toString() + " must implement IAddDeviceUI");
        }
        addDeviceUi = (AddDeviceUI) context;
        super.onAttach(context);
    }
}
