/*
 * Shows the users held in Setting.m_lstUsers as a table, one row per user with name, share path,
 * role and Modify and Delete buttons. Add and Modify open UserSettingActivity, and Modify passes
 * the row's list index as "ID". When that screen returns, the whole table is rebuilt from the
 * list. Delete removes the user from the local list and saves the whole list to the server, and
 * reloads the list from the server if the save fails.
 */
package net.jaldanix.AthenaTool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Lists the server's users (name, share path, role) with Modify and Delete on each row; Add and
 * Modify open UserSettingActivity. Leaving returns 10.
 */
public class GeneralSetting extends Activity {

	/**
	 * Indexed by JUserItem.m_nRole: 0 is download and upload, 1 is download only, and 2 is upload
	 * only.
	 */
	private static final int[] ROLE_NAMES = {R.string.rb_DownloadUpload, R.string.rb_Download, R.string.rb_Upload};

	private TableLayout m_dictTable;
	private Button m_btnAdd;
	private Setting m_pSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_setting);
		setTitle(R.string.app_name);

		m_pSetting = (Setting) getApplicationContext();
		m_dictTable = findViewById(R.id.dictTable);
		m_btnAdd = findViewById(R.id.btnAdd);
		m_btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(GeneralSetting.this, UserSettingActivity.class), 1);
			}
		});
		BuildTable();
	}

	/**
	 * Clears the table and builds it again from the current list, so rows are never doubled and
	 * each row matches the list as it is now.
	 */
	private void BuildTable() {
		m_dictTable.removeAllViews();
		for (int i = 0; i < m_pSetting.m_lstUsers.size(); i++) {
			// The row index is captured as the list index at build time, which holds because the
			// table is rebuilt after every add, change or delete.
			final int nID = i;
			Setting.JUserItem user = m_pSetting.m_lstUsers.get(i);
			TableRow row = new TableRow(this);
			row.setGravity(Gravity.CENTER_VERTICAL);
			AddText(row, user.m_szUserName);
			AddText(row, user.m_szSharePath);
			// A role outside 0 to 2 shows an empty cell instead of throwing an index error.
			AddText(row, user.m_nRole >= 0 && user.m_nRole < ROLE_NAMES.length ? getString(ROLE_NAMES[user.m_nRole]) : "");
			Button btnModify = new Button(this);
			btnModify.setText(R.string.lblModify);
			btnModify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "ID" tells UserSettingActivity which list entry to edit, while Add sends no
					// extra.
					startActivityForResult(new Intent(GeneralSetting.this, UserSettingActivity.class).putExtra("ID", nID), 1);
				}
			});
			row.addView(btnModify);
			Button btnDelete = new Button(this);
			btnDelete.setText(R.string.lblDelete);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AskDelete(nID);
				}
			});
			row.addView(btnDelete);
			m_dictTable.addView(row);
		}
	}

	private void AddText(TableRow row, String szText) {
		TextView tv = new TextView(this);
		tv.setText(szText);
		tv.setPadding(8, 8, 8, 8);
		row.addView(tv, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT));
	}

	private void AskDelete(final int nID) {
		new AlertDialog.Builder(this).setTitle(R.string.lblWarningTitle).setMessage(R.string.lblDeleteWarningMessage)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The local list changes before the save, so a failed save would leave it
						// out of step with the server until it is reloaded.
						m_pSetting.m_lstUsers.remove(nID);
						if (m_pSetting.SaveGWConfig() != 0) {
							// Reloads the users from the server so that the removed user appears
							// again after the rebuild below.
							m_pSetting.GetGWType();
							new AlertDialog.Builder(GeneralSetting.this).setTitle(R.string.lblErrorTitle)
									.setMessage(R.string.lblDeleteFailedWarningMessage)
									.setPositiveButton(android.R.string.ok, null).show();
						}
						BuildTable();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds whatever the result code is, because the child screen may have changed
		// m_lstUsers in place.
		BuildTable();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns 10, like the other settings screens do.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(10, new Intent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
