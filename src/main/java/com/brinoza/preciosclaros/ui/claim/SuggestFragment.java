/*
 * Shows a contact form and, when send is pressed, packs its five fields into the body of a mailto
 * intent. The intent goes to an app chooser, and the host activity is finished once the chooser
 * returns. The field views are looked up in onViewCreated and captured by the click listener, so
 * their text is read at click time. The request code links the launch in the listener to
 * onActivityResult.
 */
package com.brinoza.preciosclaros.ui.claim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brinoza.preciosclaros.R;

/**
 * Fragment containing a form that lets the user
 * send a suggestion by e-mail.
 */
public class SuggestFragment extends Fragment {

	private static final String LOG_TAG = SuggestFragment.class.getSimpleName();
	private static final int SEND_EMAIL_REQUEST_CODE = 1005;

	private Button mSendView;

	public static SuggestFragment newInstance() {
		SuggestFragment fragment = new SuggestFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance across configuration changes such as rotation; the views
		// and the listener are still rebuilt each time onViewCreated runs.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_suggest, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final EditText name = (EditText) view.findViewById(R.id.name);
		final EditText dni = (EditText) view.findViewById(R.id.dni);
		final EditText telephone = (EditText) view.findViewById(R.id.telephone);
		final EditText email = (EditText) view.findViewById(R.id.email);
		final EditText message = (EditText) view.findViewById(R.id.message);
		mSendView = (Button) view.findViewById(R.id.send);
		mSendView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Build emailIntent.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", getString(R.string.claim_email), null));
				// A mailto URI holding only the address lets ACTION_SENDTO match e-mail apps; the
				// subject comes from a string resource.
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.claim_email_subject));
				// The body has one "label:  value" line per field, with the message last and no
				// trailing newline; an empty field still yields its label line.
				String emailMessage = "";
				emailMessage = emailMessage + getString(R.string.name) + ":  " + name.getText() + "\n";
				emailMessage = emailMessage + getString(R.string.dni) + ":  " + dni.getText() + "\n";
				emailMessage = emailMessage + getString(R.string.telephone) + ":  " + telephone.getText() + "\n";
				emailMessage = emailMessage + getString(R.string.email) + ":  " + email.getText() + "\n";
				emailMessage = emailMessage + getString(R.string.message) + ":  " + message.getText();
				emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessage);

				// Send email.
				startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.claim_email_chooser_title)),
						SEND_EMAIL_REQUEST_CODE);
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the chooser closes the activity, whether the user sent, cancelled or
		// picked no app, since resultCode is not checked.
		if (requestCode == SEND_EMAIL_REQUEST_CODE) {
			// getActivity() returns null once the fragment is detached, and finish is skipped
			// then.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}
}
