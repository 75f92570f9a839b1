/*
 * Edits the server's HermesDDS settings: an enable flag, member ID, member password, device name
 * and an optional static port. onCreate fills the fields from a "LoadHermesInfo" reply. Save
 * checks the fields only while the feature is enabled, then builds a UniMSG and sends it as
 * "SaveHermesInfo", with the reply shown as success or failure. Both the back image and the Back
 * key return 10.
 */
package net.jaldanix.AthenaTool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import org.w3c.dom.Element;

/**
 * Shows and saves the server's HermesDDS settings. Leaving returns 10.
 */
public class HermesActivity extends Activity {

	private CheckBox m_chkEnable;
	private EditText m_edtMemberID;
	private EditText m_edtMemberPassword;
	private EditText m_edtDeviceName;
	private CheckBox m_chkStaticPort;
	private EditText m_edtStaticPort;
	private Button m_btnSave;
	private ImageView m_IVback;
	private Setting m_pSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hermes);
		setTitle(R.string.app_name);

		m_pSetting = (Setting) getApplicationContext();
		m_chkEnable = findViewById(R.id.checkBox1);
		m_edtMemberID = findViewById(R.id.editUserName);
		m_edtMemberPassword = findViewById(R.id.editText2);
		m_edtDeviceName = findViewById(R.id.editUserName2);
		m_chkStaticPort = findViewById(R.id.chk_StaticPortEnable);
		m_edtStaticPort = findViewById(R.id.editText4);
		m_btnSave = findViewById(R.id.button1);
		m_IVback = findViewById(R.id.IVback);
		m_btnSave.setOnClickListener(listener);
		m_IVback.setOnClickListener(listener);

		// When there is no reply or it is not XML, the root is null and the fields stay blank. A
		// missing tag reads as "", so the checkbox comparisons cannot hit null.
		Element root = Setting.ParseXML(m_pSetting.SubmitRequest("LoadHermesInfo", ""));
		if (root != null) {
			m_chkEnable.setChecked(Setting.GetValue(root, "Enable").equals("1"));
			m_edtMemberID.setText(Setting.GetValue(root, "MemberID"));
			m_edtMemberPassword.setText(Setting.GetValue(root, "MemberPassword"));
			m_edtDeviceName.setText(Setting.GetValue(root, "DeviceName"));
			m_chkStaticPort.setChecked(Setting.GetValue(root, "StaticPortEnable").equals("1"));
			m_edtStaticPort.setText(Setting.GetValue(root, "StaticPort"));
		}
	}

	/**
	 * One listener for both views: the back image leaves, and any other click saves.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_IVback)
				Leave();
			else
				Save();
		}
	};

	/**
	 * While the feature is unchecked no check runs, and whatever is typed is sent as it stands.
	 */
	private void Save() {
		// The port is trimmed once and the same value is used in the checks and in the message.
		String szPort = m_edtStaticPort.getText().toString().trim();
		if (m_chkEnable.isChecked()) {
			if (m_edtMemberID.getText().toString().trim().isEmpty()) {
				ShowMessage(R.string.lblWarningTitle, R.string.lblNoMemberIDWarning);
				return;
			}
			// The password is not trimmed, so a password made only of spaces passes this check.
			if (m_edtMemberPassword.getText().toString().isEmpty()) {
				ShowMessage(R.string.lblWarningTitle, R.string.lblNoPasswordWarning);
				return;
			}
			if (m_edtDeviceName.getText().toString().trim().isEmpty()) {
				ShowMessage(R.string.lblWarningTitle, R.string.lblNoDeviceWarning);
				return;
			}
			// Emptiness is checked before validity so that an empty port gets its own warning
			// instead of the invalid-port one.
			if (m_chkStaticPort.isChecked() && szPort.isEmpty()) {
				ShowMessage(R.string.lblWarningTitle, R.string.lblNoStaticPortWarning);
				return;
			}
			if (m_chkStaticPort.isChecked() && !IsValidPort(szPort)) {
				ShowMessage(R.string.lblWarningTitle, R.string.lblPortIsNotValid);
				return;
			}
		}
		// The text fields go through XMLText so that &, < and > cannot break the message. The
		// flags are written as 1 or 0, which is how onCreate reads them back.
		String szXML = "<UniMSG><Enable>" + (m_chkEnable.isChecked() ? "1" : "0")
				+ "</Enable><MemberID>" + Setting.XMLText(m_edtMemberID.getText().toString().trim())
				+ "</MemberID><MemberPassword>" + Setting.XMLText(m_edtMemberPassword.getText().toString())
				+ "</MemberPassword><DeviceName>" + Setting.XMLText(m_edtDeviceName.getText().toString().trim())
				+ "</DeviceName><StaticPortEnable>" + (m_chkStaticPort.isChecked() ? "1" : "0")
				+ "</StaticPortEnable><StaticPort>" + Setting.XMLText(szPort) + "</StaticPort></UniMSG>";
		// IsOK is true only when the reply parses and its Result element reads "OK".
		if (m_pSetting.IsOK(m_pSetting.SubmitRequest("SaveHermesInfo", szXML)))
			ShowMessage(R.string.lblSuccessedTitle, R.string.lblSaveHermessettingOKMessage);
		else
			ShowMessage(R.string.lblErrorTitle, R.string.lblSaveHermessettingFailedMessage);
	}

	/**
	 * Non-numeric text such as "80a" throws and returns false. Numbers must lie in 1 to 65535, so
	 * "0" and "65536" are rejected and "65535" is accepted.
	 */
	private static boolean IsValidPort(String szPort) {
		try {
			int nPort = Integer.parseInt(szPort);
			return nPort >= 1 && nPort <= 65535;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void Leave() {
		setResult(10, new Intent());
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The alert icon is shown for success messages too.
	 */
	private void ShowMessage(int nTitle, int nMessage) {
		new AlertDialog.Builder(this).setTitle(nTitle).setMessage(nMessage)
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, null).show();
	}
}
