/*
 * The binding step that checks location before pairing. The next button runs
 * DelegatingClickListener, which asks connectHelper to request the location permissions. The
 * result is routed to a CallbackAdapter in mode 4. warningDialog is built here but not shown here;
 * its acknowledge button runs ActionClickListener code 0, which advances the flow.
 */
package com.elrifen.jni.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrifen.home.R;
import com.elrifen.jni.async.CallbackAdapter;
import com.elrifen.jni.dialog.BottomAlertDialog;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.PermissionChecker;

public class CheckLocationFragment extends BaseGatewayBindingFragment {
    public PermissionChecker connectHelper;
    public BottomAlertDialog warningDialog;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_binding_gateway_check_location_service, container, false);

        // The 4 is passed to CallbackAdapter to select how it handles the result.
        CallbackAdapter connectionCallback = new CallbackAdapter(this, 4);
        connectHelper = new PermissionChecker(this, connectionCallback);

        Button nextButton = rootView.findViewById(R.id.btn_next_confirm);
        nextButton.setOnClickListener(new DelegatingClickListener(this, DelegatingClickListener.ACTION_REQUEST_LOCATION_PERMISSION));

        // Built during view creation with requireContext, so the fragment must already be
        // attached. The dialog exists before any permission result arrives.
        warningDialog = new BottomAlertDialog(requireContext(), AppUtils.getString(R.string.binding_gateway_check_location_warning_title), AppUtils.getString(R.string.binding_gateway_check_location_warning_content), AppUtils.getString(R.string.common_i_know), AppUtils.getColor(R.color.afColorAccent), new ActionClickListener(this, ActionClickListener.ACTION_CONFIRM_LOCATION));

        return rootView;
    }
}
