/*
 * Shows a dialog after a login error. Its body text comes from the "message" argument, and its
 * resend button passes taps to resendButtonClickListener, which the caller sets. newInstance packs
 * the strings into arguments, onCreate reads the message back, and onCreateView binds the views
 * from the base class's contentView. As a LoginErrorOptInListener, it receives the result of
 * sending the verification mail, hides the progress bar and shows the returned text below the
 * body.
 */
package com.mitefen.android.authentication.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.mitefen.android.R
import com.mitefen.android.base.BaseDialogFragment

class LoginErrorOptInDialog : BaseDialogFragment(), LoginErrorOptInListener {

    companion object {
        /**
         * The values go into fragment arguments, so they survive the fragment being recreated.
         * Only "message" is read back in this class. The other keys, including dialogHasNoPadding
         * set to true, are not read here.
         */
        fun newInstance(title: String?, message: String?, positiveButtonText: String?, negativeButtonText: String?): LoginErrorOptInDialog {
            val dialog = LoginErrorOptInDialog()
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            args.putString("positiveButtonText", positiveButtonText)
            args.putString("negativeButtonText", negativeButtonText)
            args.putBoolean("dialogHasNoPadding", true)
            dialog.arguments = args
            return dialog
        }
    }

    var mMessage: String? = null
    /**
     * Read on every tap of the resend button, so it can be set or replaced after the view exists.
     * While it is null, taps do nothing.
     */
    var resendButtonClickListener: View.OnClickListener? = null
    var bodyTextView: TextView? = null
    var messageFromApiTextView: TextView? = null
    var progressBar: ProgressBar? = null
    var resendButton: Button? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mMessage = it.getString("message")
        }

    }

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.login_error_opt_in_dialog, container, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        bodyTextView = contentView.findViewById(R.id.message)
        messageFromApiTextView = contentView.findViewById(R.id.messageFromApiTextView)
        progressBar = contentView.findViewById(R.id.progressBar)
        resendButton = contentView.findViewById(R.id.resendButton)

        // A null message leaves the body text empty.
        bodyTextView?.text = mMessage
        resendButton?.setOnClickListener { v ->
            resendButtonClickListener?.onClick(v)
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Both callbacks end the loading state the same way and differ only in the text they show. The
     * views are null-checked, so calls that arrive before onCreateView has bound them change
     * nothing.
     */
    override fun onSendVerificationMailSuccess(successMessage: String) {
        progressBar?.visibility = View.GONE
        messageFromApiTextView?.text = successMessage
    }

    override fun onSendVerificationMailError(errorMessage: String) {
        progressBar?.visibility = View.GONE
        messageFromApiTextView?.text = errorMessage

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
