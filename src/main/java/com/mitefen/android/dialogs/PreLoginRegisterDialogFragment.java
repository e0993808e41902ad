/*
 * Shows a membership prompt with three buttons: sign up, sign in and cancel. Sign up and sign in
 * open the matching dialog through the Dialogs helpers, passing on the same close listener, and
 * then close this one. On phones, unless Utils.isAcerPreload says otherwise, the activity is
 * locked to portrait while the dialog is started. It is set back to sensor-driven orientation on
 * stop.
 */
package com.mitefen.android.dialogs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;

public class PreLoginRegisterDialogFragment extends DialogFragment
{    
    /**
     * Set only through newInstance and never called here; it is passed on unchanged to the
     * register or login dialog.
     */
    OnDialogCloseListener listener;

    public static PreLoginRegisterDialogFragment newInstance(OnDialogCloseListener listener)
    {
        PreLoginRegisterDialogFragment f = new PreLoginRegisterDialogFragment();
        f.listener = listener;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myView = inflater.inflate(R.layout.dialog_pre_login_register, container, false);
        getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);

        TextView title = (TextView)myView.findViewById(R.id.textTitle);
        title.setText(getString(R.string.membership_dialog_title));

        myView.findViewById(R.id.button_sign_up).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Dialogs.showRegister(getActivity(), listener);
				// dismissAllowingStateLoss does not throw if the activity's state was already
				// saved, at the cost of that dismissal not being kept in it.
				dismissAllowingStateLoss();
			}});

        myView.findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Dialogs.showLogin(getActivity(), listener);
				dismissAllowingStateLoss();
			}});
        myView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}});

        return myView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Activity activity = getActivity();
        // This check matches the one in onStop, so each portrait lock here has a matching release.
        if (!Utils.isTablet(activity) && !Utils.isAcerPreload(activity))
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Activity activity = getActivity();
        if (!Utils.isTablet(activity) && !Utils.isAcerPreload(activity))
        {
            // Sensor orientation is restored, not whatever the activity requested before onStart.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
