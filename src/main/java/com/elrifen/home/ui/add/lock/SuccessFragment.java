/*
 * Final binding step: lets the user name the lock, falling back to its device ID, and on Finish
 * sends the name to the device service, then to the lock service. Every outcome of those calls
 * posts BindingResultEvent(true), and the local name is changed only after the first call
 * succeeds. Separately, an EventBus subscription waits for details of this lock, then dismisses
 * the dialog and advances. Registration happens in createView, so unregisterEventBus must be
 * called to end it.
 */
package com.elrifen.home.ui.add.lock;

import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.home.core.net.CloudApi;
import com.elrifen.home.core.net.callback.NetCallback;
import com.elrifen.home.event.BindingResultEvent;
import com.elrifen.home.event.DeviceDetailsEvent;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuccessFragment extends AddLockFragment {
    private TextInputEditText aliasInput;

    private KdsLock lock;

    private LoadingDialog progressDialog;

    final String getDeviceAlias() {
        String name = aliasInput.getEditableText().toString();
        // Example: a blank input on a lock with device ID "X" yields "X".
        return TextUtils.isEmpty(name) ? lock.getDeviceID() : name;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        // Looked up by the device ID the scanning step stored on the host, so that lock must
        // already be in the repository.
        lock = lockRepository.getLock(bindingHost.getDeviceId());

        View v = inflater.inflate(R.layout.fragment_binding_lock_success, container, false);

        aliasInput = (TextInputEditText) v.findViewById(R.id.input_binding_dev_alias);
        aliasInput.setText(lock.getExt().getName());

        Button btnFinish = (Button) v.findViewById(R.id.btn_binding_dev_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户设置了智能锁的Alias，然后我们去同步DeviceName。
                final Map<String, Object> parameters = new HashMap<>();
                // The alias is read when Finish is pressed, not when the view is built.
                parameters.put("name", getDeviceAlias());

                progressDialog.show();

                // 更新设备信息
                CloudApi.deviceService.updateDevice(lock.getDid(), parameters, new NetCallback() {
                    @Override
                    public void onFail(Object object) {
                        // A failure posts the same result as success, so the flow finishes either
                        // way.
                        EventBus.getDefault().post(new BindingResultEvent(true));
                    }

                    @Override
                    public void onSucc(Object object) {
                        final KdsLock lock = lockRepository.getLock(bindingHost.getDeviceId());
                        // The local name changes before the second call, and that call's outcome
                        // does not undo it.
                        lock.getExt().setName(getDeviceAlias());

                        // 同步设备名称
                        CloudApi.lockService.updateDeviceName(lock.getDeviceID(), getDeviceAlias(), new NetCallback() {
                            @Override
                            public void onFail(Object object) {
                                EventBus.getDefault().post(new BindingResultEvent(true));
                            }

                            @Override
                            public void onSucc(Object object) {
                                EventBus.getDefault().post(new BindingResultEvent(true));
                            }
                        });
                    }
                });
            }
        });

        progressDialog = new LoadingDialog(getActivity());

        EventBus.getDefault().register(SuccessFragment.this);

        return v;
    }

    @Override
    public final void unregisterEventBus() {
        EventBus.getDefault().unregister(SuccessFragment.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvDeviceGotDetails(DeviceDetailsEvent event) {
        new StringBuilder("EvDeviceGotDetails(\"").append(event.deviceID).append("\")");

        // Details for any other device are ignored; only this lock's event closes the dialog and
        // moves on.
        if(!lock.getDeviceID().equals(event.deviceID)) {
            return;
        }

        progressDialog.dismiss();

        bindingHost.goNext();
    }
}
