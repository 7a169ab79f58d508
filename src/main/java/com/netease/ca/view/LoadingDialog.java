/*
 * Dialog that shows a progress bar and a message from its own layout; the message can be set
 * before or after the dialog is created.
 */
package com.netease.ca.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.ca.R;

public final class LoadingDialog extends AlertDialog {

	private ProgressBar progressBar;
	private TextView messageView;
	private CharSequence message;
	private Context context;

	public LoadingDialog(Context context) {
		super(context);

		this.context = context;
	}

	protected final void onCreate(Bundle savedInstanceState) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_loading_dialog, null);

		progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
		messageView = (TextView) view.findViewById(R.id.tv_message);

		// setView must come before super.onCreate, which builds the dialog's content from the view
		// set so far.
		setView(view);
		if (message != null) {
			messageView.setText(message);
		}

		super.onCreate(savedInstanceState);
	}

	// May be called before onCreate; the text is applied once the view exists
	public final void setMessage(CharSequence message) {
		if (messageView != null) {
			messageView.setText(message);
		}
		this.message = message;
	}
}
