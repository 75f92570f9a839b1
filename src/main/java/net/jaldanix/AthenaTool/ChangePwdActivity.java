/*
 * Lets the logged-in admin set a new password for the server. The save button checks the two typed
 * fields and hands the password to the shared Setting application, which sends it to the server
 * and, on success, keeps the new hash for later requests. Both the back image and the Back key
 * leave the screen with result code 10, and so does closing the success dialog.
 */
package net.jaldanix.AthenaTool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Changes the server's admin password. Leaving, by Back or after a change, returns 10.
 */
public class ChangePwdActivity extends Activity {

	private EditText m_edtNewPassword;
	private EditText m_edtConfirmPassword;
	private Button m_btnSave;
	private ImageView m_IVback;
	private Setting m_pSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		setTitle(R.string.app_name);

		// The application object is the shared Setting, so a successful change updates the hash
		// that every other screen sends with its requests.
		m_pSetting = (Setting) getApplicationContext();
		m_edtNewPassword = findViewById(R.id.editUserName);
		m_edtConfirmPassword = findViewById(R.id.editText2);
		m_btnSave = findViewById(R.id.button1);
		m_IVback = findViewById(R.id.IVback);
		m_btnSave.setOnClickListener(listener);
		m_IVback.setOnClickListener(listener);
	}

	/**
	 * One listener serves both the save button and the back image, and tells them apart by view
	 * identity.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_IVback) {
				Leave();
				return;
			}
			String szPassword = m_edtNewPassword.getText().toString();
			// An empty password or two fields that differ (for example "one" and "two") only shows
			// a warning, and no request is sent to the server.
			if (szPassword.isEmpty() || !szPassword.equals(m_edtConfirmPassword.getText().toString())) {
				new AlertDialog.Builder(ChangePwdActivity.this).setTitle(R.string.lblErrorTitle)
						.setMessage(R.string.lblPDErrorMessage).setPositiveButton(android.R.string.ok, null).show();
			} else if (m_pSetting.ChangePassword(szPassword)) {
				// The success dialog cannot be cancelled, so its OK button is the only way out of
				// it, and that button leaves the screen.
				new AlertDialog.Builder(ChangePwdActivity.this).setTitle(R.string.lblSuccessedTitle)
						.setMessage(R.string.lblPDChangeOKMessage).setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Leave();
							}
						}).show();
			} else {
				new AlertDialog.Builder(ChangePwdActivity.this).setTitle(R.string.lblErrorTitle)
						.setMessage(R.string.lblPDChangeErrorMessage).setPositiveButton(android.R.string.ok, null).show();
			}
		}
	};

	/**
	 * Every way out of this screen ends here, so the caller always gets 10 back whether or not the
	 * password was changed.
	 */
	private void Leave() {
		setResult(10, new Intent());
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, so holding Back does not call Leave
		// again while the activity is finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
