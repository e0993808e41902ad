/*
 * Sends the typed address to the API on a ResetPasswordTask, running at most one at a time. The
 * reply is parsed as JSON with a StatusCode and a Message; the message is shown and a 200 closes
 * the dialog. An offline device gets the connection error instead, and any unreadable reply gets a
 * generic failure message.
 */
package com.mitefen.android.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mitefen.android.R;
import com.mitefen.android.api.API;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Asks for an e-mail address and requests a password reset for it.
 * 
 */
public class ResendPasswordDialog extends DialogFragment {

	private ResetPasswordTask resetTask;
	Context context;

	public static ResendPasswordDialog newInstance() {
		return new ResendPasswordDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.dialog_resend_password, container, false);		
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);

		TextView title = (TextView) myView.findViewById(R.id.textTitle);
		title.setText(getString(R.string.rp_title));
		
		final EditText email = (EditText) myView.findViewById(R.id.rp_email);
		myView.findViewById(R.id.rp_reset).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the empty string is refused, so spaces alone are sent; clicks while a task
				// runs are ignored.
				if(!email.getText().toString().equals("")){
					if (resetTask == null || resetTask.getStatus() != AsyncTask.Status.RUNNING) {
						resetTask = new ResetPasswordTask();
						resetTask.execute(email.getText().toString());
					}
				}
			}
		});

		return myView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A reset already sent still completes; only its answer, for a gone dialog, is dropped.
		if (resetTask != null)
			resetTask.cancel(false);
	}

	private class ResetPasswordTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				// An encoding failure yields a null response, which onPostExecute cannot parse and
				// reports as a failure.
				response = API.resendPassword(context, params[0]);
			} catch (UnsupportedEncodingException e) {
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// Checked after the call: when the device is offline, the connection message is shown
			// and the response is ignored.
			if (Utils.isOffline(context)) {
				Dialogs.showDialog(getActivity(), "MiteFen", getString(R.string.error_connection));
			} else {
				try {
					JSONObject result = new JSONObject(response);
					// Both keys are required; a missing key, bad JSON or a null response all fall
					// into the catch.
					int status = result.getInt("StatusCode");
					String msg = result.getString("Message");
					Dialogs.showDialog(getActivity(), "MiteFen", msg);
					if(status == 200){
						// dismissAllowingStateLoss lets the dialog close even if the reply arrives
						// after its state was saved.
						dismissAllowingStateLoss();
					}
				} catch (Exception e) {
					Dialogs.showDialog(getActivity(), getString(R.string.reset_password), getString(R.string.reset_password_failed));
				}
			}
		}
	}

}
