/*
 * Logs the app in as the server's admin, either to a typed IP on the fixed port from resources or
 * to a server picked from a network search. The search runs on its own thread, and its results
 * come back through Setting.OnSearchOK, which reaches this screen because it registers itself as
 * m_pLoginActivity. A successful Setting.Login clears that registration and returns 10, and Back
 * returns 20. When MainActivity hands over an address and password, the login runs at once from
 * onCreate.
 */
package net.jaldanix.AthenaTool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Logs in as the server's admin, by a typed IP or a server found by the search. Returns 10 when
 * logged in and 20 when left with Back.
 */
public class LoginActivity extends Activity {

	private RadioGroup m_rdoGViaLogin;
	private EditText m_edtServerIP;
	private EditText m_edtPassword;
	private Button m_btnOK;
	private Button m_butRefresh;
	private ListView m_listServer;
	private Setting m_pSetting;
	/**
	 * -1 means no server is picked. It is reset by every search, so an index from an older list is
	 * never used.
	 */
	private int m_nSelected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);
		setTitle(R.string.app_name);

		m_pSetting = (Setting) getApplicationContext();
		// Lets Setting.OnSearchOK call back into this screen from the search thread.
		m_pSetting.m_pLoginActivity = this;

		m_rdoGViaLogin = findViewById(R.id.rdoGViaLogin);
		m_edtServerIP = findViewById(R.id.edtServerIP);
		m_edtPassword = findViewById(R.id.edtPassword);
		m_btnOK = findViewById(R.id.btnOK);
		m_butRefresh = findViewById(R.id.butRefresh);
		m_listServer = findViewById(R.id.listServer);

		m_btnOK.setOnClickListener(listener);
		m_butRefresh.setOnClickListener(listener);
		m_listServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_nSelected = position;
			}
		});
		// Switching to search mode hides the IP field and starts a search right away.
		m_rdoGViaLogin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean bSearch = checkedId == R.id.rdoViaSearch;
				m_edtServerIP.setVisibility(bSearch ? View.GONE : View.VISIBLE);
				m_butRefresh.setVisibility(bSearch ? View.VISIBLE : View.GONE);
				m_listServer.setVisibility(bSearch ? View.VISIBLE : View.GONE);
				if (bSearch)
					Search();
			}
		});

		// Handed over from MainActivity: UserID is the server's address, password the admin's.
		Bundle bundle = getIntent().getExtras();
		// The handed-over login runs without a click. If it fails, the error dialog shows and the
		// screen stays open.
		if (bundle != null && bundle.getString("Action", "").equals("UniPCC3")) {
			m_edtServerIP.setText(bundle.getString("UserID"));
			m_edtPassword.setText(bundle.getString("password"));
			Login();
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_btnOK)
				Login();
			else if (v == m_butRefresh)
				Search();
		}
	};

	/**
	 * Clears the old results and disables Refresh, and OnSearchOK enables it again when the search
	 * ends. The search runs off the UI thread.
	 */
	private void Search() {
		m_nSelected = -1;
		m_pSetting.m_ServerInfoArray.clear();
		m_listServer.setAdapter(null);
		m_butRefresh.setEnabled(false);
		final ServerSearch search = new ServerSearch();
		search.m_pMain = m_pSetting;
		final String szHostIP = GetWifiIP();
		new Thread(new Runnable() {
			@Override
			public void run() {
				search.SearchServer(null, szHostIP);
			}
		}).start();
	}

	private String GetWifiIP() {
		int ip = m_pSetting.m_pWifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	/**
	 * Called by Setting.OnSearchOK from the search thread: shows the found servers.
	 */
	public void OnSearchOK() {
		// Called from the search thread, so the views are touched only inside runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_butRefresh.setEnabled(true);
				m_listServer.setAdapter(new ArrayAdapter<ServerInfo>(LoginActivity.this, R.layout.item_device, m_pSetting.m_ServerInfoArray) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// Reuses a recycled row when there is one, and fills in the name and IP of
						// the server at that position.
						View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_device, parent, false);
						((TextView) row.findViewById(R.id.device_name)).setText(getItem(position).Name);
						((TextView) row.findViewById(R.id.device_ip)).setText(getItem(position).IP);
						return row;
					}
				});
				// An empty result still re-enables Refresh and shows a warning.
				if (m_pSetting.m_ServerInfoArray.isEmpty())
					ShowMessage(R.string.lblWarningTitle, R.string.lblSerchServerIsNAMessage);
			}
		});
	}

	private void Login() {
		String szPassword = m_edtPassword.getText().toString();
		String szHost;
		int nPort;
		if (m_rdoGViaLogin.getCheckedRadioButtonId() == R.id.rdoViaSearch) {
			// Rejects both "nothing picked" (-1) and an index beyond the current list.
			if (m_nSelected < 0 || m_nSelected >= m_pSetting.m_ServerInfoArray.size()) {
				ShowMessage(R.string.lblWarningTitle, R.string.lblSerchServerIsNAMessage);
				return;
			}
			ServerInfo info = m_pSetting.m_ServerInfoArray.get(m_nSelected);
			szHost = info.IP;
			// A found server supplies its own port, while a typed IP always uses the port from the
			// resource string.
			nPort = Integer.parseInt(info.Port);
		} else {
			szHost = m_edtServerIP.getText().toString().trim();
			nPort = Integer.parseInt(getString(R.string.sysLOCAL_COMM_PORT_UASERVER));
			if (szHost.isEmpty()) {
				ShowMessage(R.string.lblWarningTitle, R.string.lblServiceIPIsNAMessage);
				return;
			}
		}
		if (szPassword.isEmpty()) {
			ShowMessage(R.string.lblWarningTitle, R.string.lblPassWordIsNAMessage);
			return;
		}
		if (!m_pSetting.Login(szHost, nPort, szPassword)) {
			ShowMessage(R.string.lblErrorTitle, R.string.lblLogErrorMessage);
			return;
		}
		// Unregisters so that a search finishing later cannot call into this finished screen.
		m_pSetting.m_pLoginActivity = null;
		setResult(10, new Intent());
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 20 tells the caller that Back was pressed without logging in, as opposed to the 10
			// of a login.
			setResult(20, new Intent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void ShowMessage(int nTitle, int nMessage) {
		new AlertDialog.Builder(this).setTitle(nTitle).setMessage(nMessage)
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, null).show();
	}
}
