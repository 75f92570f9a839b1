/*
 * Lets the user edit an existing share user or add a new one, then writes the change through the
 * shared Setting application object. onCreate decides the mode: an "ID" extra loads that entry
 * from m_lstUsers and fills the form, while no extras starts an empty form with a default share
 * path for the current OS type. The single click listener validates the fields, updates or adds
 * the user, calls SaveGWConfig, and finishes with result 10. Tapping the share path field opens
 * pathListActivity, and its chosen path comes back through onActivityResult.
 */
package net.jaldanix.AthenaTool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UserSettingActivity extends Activity {


	private EditText m_edtUserName;
	private EditText m_edtSharePath;
	private EditText m_edtPassword;
	private RadioGroup m_rdoGroupRole;
	private RadioButton m_rdoDU;
	private RadioButton m_rdoD;
	private RadioButton m_rdoU;
	private Button m_btnSave;
	private Button m_btnInfo;
	private ImageView m_IVback;
	private ImageView m_IV_Iclauncher;
	private TextView m_lblapp_name;
	
	/**
	 * Application-wide state, taken from getApplicationContext(). It holds the user list, the OS
	 * type code ("W", "L" or "A"), the system share path, MD5 encoding and saving.
	 */
	public Setting m_pSetting;
	public Setting.JUserItem m_pCurrUser;
	/**
	 * Index into m_pSetting.m_lstUsers, read from the "ID" extra. It is only set when editing.
	 */
	public int m_nID;
	
	/**
	 * Static fields, so every instance of this activity shares them. onCreate copies the system
	 * path from Setting, and the file path from the user being edited.
	 */
	public static String m_szSysSharePath = "";
	public static String m_szFileSharePath;
	public UserSettingActivity myself;
	
	public String m_szTest;
	/**
	 * 0 means edit m_pCurrUser and 1 means add a new user. If -1 is left (extras given but a null
	 * entry), Save skips both branches and just finishes with result 10.
	 */
	public int m_nType = -1;
	/**
	 * Shown in the password field when editing. If the field still holds exactly this text on
	 * save, the stored hash is kept rather than re-encoded.
	 */
	public String m_szTempPwd = "******";
	
	/**
	 * Starts unspecified. The first configuration change fixes it, and later changes reapply that
	 * same value.
	 */
	private int m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
	private ListView m_lv_pathlist;
	private TextView m_listpath_title;
	private Button m_btn_path;
	private List<String> m_lstsz_PathHistory_local = null;	
    private List<PathItem> m_lstFileItem_Local = new ArrayList<PathItem>();
	private pathList_Adapte m_fsa1;
	public String m_szClientPath = "/sdcard";
	public String m_firstszClientPath = "/sdcard";	
    private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_user_setting);
		setTitle(R.string.app_name);

		// Only works because the app's Application class is Setting. Otherwise this cast throws.
		m_pSetting = (Setting) getApplicationContext();

		// 取出资源文件设置的对象
		m_edtUserName = findViewById(R.id.editText1);
		m_edtSharePath = findViewById(R.id.editText2);
		m_edtSharePath.setOnClickListener(listener);
		m_edtPassword = findViewById(R.id.editText3);
		m_rdoGroupRole = findViewById(R.id.radioGroup1);
		m_rdoGroupRole.setOnCheckedChangeListener(rdoListener);
		m_rdoDU = findViewById(R.id.radio0);
		m_rdoD = findViewById(R.id.radio2);
		m_rdoU = findViewById(R.id.radio1);
		m_btnSave = findViewById(R.id.button1);
		m_btnSave.setOnClickListener(listener);
		m_IVback = findViewById(R.id.IVback);
		m_IV_Iclauncher = findViewById(R.id.IV_Iclauncher);
		m_lblapp_name = findViewById(R.id.lblapp_name);
		
		m_btnInfo = findViewById(R.id.btnInfo);
		m_btnInfo.setOnClickListener(listener);
		
		m_IVback.setOnClickListener(listener);
		m_IV_Iclauncher.setOnClickListener(listener);
		m_lblapp_name.setOnClickListener(listener);				

		myself = this;

		Bundle bundle = this.getIntent().getExtras();

        //获取系统共享路径
		m_szSysSharePath = m_pSetting.m_szSysSharePath;	
		// Extras present means edit mode for the user at index "ID". Their absence means add mode.
		if(bundle != null) 
		{				
			m_nID = bundle.getInt("ID");
			
			m_pCurrUser = m_pSetting.m_lstUsers.get(m_nID);
			
			if(m_pCurrUser != null)
			{		
	            m_szFileSharePath = m_pCurrUser.m_szSharePath;
	            Log.d("",m_pCurrUser.m_szSharePath);
			    m_edtUserName.setText(m_pCurrUser.m_szUserName);
				
				m_edtPassword.setText(m_szTempPwd);

				if(m_pSetting.m_szOSType.equals("W"))
				{
					m_edtSharePath.setText(m_szFileSharePath);
				}
				else if(m_pSetting.m_szOSType.equals("L"))
				{					
					//提取路径路径字符串 去掉父路径
					String parentPath = "/home/FileSharePath";
			        String path;
				    // Strips the fixed prefix by its length. For example
				    // "/home/FileSharePath/docs" (length 24, prefix 19) gives "/docs", and a path
				    // equal to the prefix shows "/". The stored path is assumed to start with the
				    // prefix.
				    if(parentPath.length() == m_szFileSharePath.length())
			        	path = "";
				    else
			        	path = String.copyValueOf(m_szFileSharePath.toCharArray()
		            		, parentPath.length(), m_szFileSharePath.length() - parentPath.length());					
					if(path.equals(""))
					{
			        	m_edtSharePath.setText("/");
					}
					else
					{
			        	m_edtSharePath.setText(path);
					}
				}
				else if(m_pSetting.m_szOSType.equals("A"))
				{
					m_edtSharePath.setText(m_szFileSharePath);
				}

				
				// Role codes map to radio buttons as 0 to radio0, 1 to radio2 and 2 to radio1. The
				// same mapping is used again when saving.
				if(m_pCurrUser.m_nRole ==0)
				{
					m_rdoDU.setChecked(true);
				}
				else if(m_pCurrUser.m_nRole ==1)
				{
					m_rdoD.setChecked(true);
				}
				else if(m_pCurrUser.m_nRole ==2)
				{
					m_rdoU.setChecked(true);
				}

				m_nType = 0;
			}
		}
		else
		{
			// New users start with a fixed default path per OS type. Type "L" starts at "/", which
			// becomes "/home/FileSharePath/" on save.
			if(m_pSetting.m_szOSType.equals("W"))
			{
	        	m_edtSharePath.setText("C:\\Athena File Sharing Software\\FileSharePath");				
			}
			else if(m_pSetting.m_szOSType.equals("L"))
			{
	        	m_edtSharePath.setText("/");				
			}
			else if(m_pSetting.m_szOSType.equals("A"))
			{
	        	m_edtSharePath.setText("/mnt/sdcard/FileSharePath");				
			}
			
			m_nType = 1;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//如果当前屏幕方向与程序固定屏幕方向不一致则不动
		if(m_nOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
		{
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		setRequestedOrientation(m_nOrientation);
	}

	//捕捉回退按鈕动作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events are ignored so one press finishes once. The event is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(); 
			myself.setResult(10, intent);
			myself.finish();

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        try
        {
            // Item id 1 is matched in onOptionsItemSelected to open the About dialog.
            menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.lblAbout)).setIcon(android.R.drawable.ic_menu_info_details);
    	} catch(Exception ex)
        {
        	
        }
        
        return true;
    }	
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1: bulideDialog(1);
        	break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	Button.OnClickListener listener = new Button.OnClickListener() {
		public void onClick(View v) {
			// Validation runs in order: an empty user name shows dialog 2 and an empty share path
			// shows dialog 3. Only when both are filled is the user edited or added.
			if (v == m_btnSave) {				
				String szValue = m_edtUserName.getText().toString();				
				if(szValue.isEmpty())
				{
					bulideDialog(2);					
				}
				else if(m_edtSharePath.getText().toString().isEmpty())
				{
					bulideDialog(3);
				}
				else
				{
					if(m_nType == 0)
					{
						int nIndex = 0;

						// Edit mode needs a loaded user. Without one, the click does nothing and
						// the activity stays open.
						if(m_pCurrUser == null) return;

						m_pCurrUser.m_szUserName = m_edtUserName.getText().toString();		
						m_pCurrUser.m_szSharePath = m_szSysSharePath;		
						
						String path = m_edtSharePath.getText().toString();
						// Type "L" adds back the "/home/FileSharePath" prefix stripped in
						// onCreate, so "/docs" is saved as "/home/FileSharePath/docs". Other types
						// save the field text unchanged.
						if(!m_pSetting.m_szOSType.equals("W"))
						{
							if(m_pSetting.m_szOSType.equals("L"))
							{
								path = "/home/FileSharePath" + path;
							}
							else if(m_pSetting.m_szOSType.equals("A"))
							{
							}
						}
					
						m_pCurrUser.m_szSharePath = path;
						String szValue1 = m_edtPassword.getText().toString();

						// Any text other than the placeholder, including an empty field, is
						// MD5-encoded through Setting and replaces the stored password.
						if(szValue1.compareTo(m_szTempPwd) != 0)
						{
							m_pCurrUser.m_szPassword = m_pSetting.EncodeMD5(szValue1);
						}
						
						if(m_rdoDU.isChecked())
						{
							m_pCurrUser.m_nRole = 0;
						}
						else if(m_rdoD.isChecked())
						{
							m_pCurrUser.m_nRole = 1;
						}
						else if(m_rdoU.isChecked())
						{
							m_pCurrUser.m_nRole = 2;
						}

						// A nonzero return from SaveGWConfig is treated as failure. The activity
						// then stays open with dialog 4, though the in-memory user has already
						// been changed.
						nIndex = m_pSetting.SaveGWConfig();

						if(nIndex != 0)
						{
							bulideDialog(4);
							return;
						}							
					}
					else if(m_nType == 1)
					{
						// Add mode trims the name before the duplicate check and before storing
						// it. Edit mode stores the untrimmed text.
						String szUserName = m_edtUserName.getText().toString().trim();

						// A duplicate name shows dialog 5 and stops before anything is added or
						// saved.
						if(CheckUserName(szUserName))
						{
							bulideDialog(5);
							return;
						}
						
						String path = m_edtSharePath.getText().toString();
						if(!m_pSetting.m_szOSType.equals("W"))
						{
							if(m_pSetting.m_szOSType.equals("L"))
							{
								path = "/home/FileSharePath" + path;
							}
							else if(m_pSetting.m_szOSType.equals("A"))
							{
							}
						}	
						
						String szPassword = m_edtPassword.getText().toString();
						int nRole = 0;
						
						Log.i("",m_szSysSharePath);

						if(m_rdoDU.isChecked())
							nRole = 0;
						else if(m_rdoD.isChecked())
							nRole = 1;
						else if(m_rdoU.isChecked())
							nRole = 2;

						// The raw password text is handed to AddUser, unlike edit mode, which
						// encodes it here first.
						m_pSetting.AddUser(szUserName, path, szPassword, nRole);
						
						int nIndex = m_pSetting.SaveGWConfig();
						if(nIndex != 0)
						{
							bulideDialog(6);
							return;
						}
					}
					
					// Reached after a successful save in either mode, or in neither mode when
					// m_nType is -1.
					Intent intent = new Intent(); 

					myself.setResult(10, intent);
					myself.finish();
				}
			}
			else if(v == m_IVback || v == m_IV_Iclauncher || v== m_lblapp_name)
			{
				Intent intent = new Intent(); 
				myself.setResult(10, intent);
				myself.finish();
			}
			else if(v == m_btnInfo)
			{
				bulideDialog(1);
			}
			else if(v == m_edtSharePath)
			{
				// Sends the OS type and current field text so the picker can start there. Request
				// code 11 routes its answer back to onActivityResult.
				Intent intent = new Intent(myself, pathListActivity.class);
				intent.putExtra("OSType", m_pSetting.m_szOSType);
				intent.putExtra("nowSharePath", m_edtSharePath.getText().toString());
				startActivityForResult(intent, 11);
			}

		}
	};

    @Override
    //设定在选取路径后弹出框添加进路径名称
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) 
		{
		case 11:
			// The picker returns the literal text "null" when no path was chosen, and the field is
			// then left unchanged.
			if(!data.getExtras().getString("RetutnPath").equals("null"))
				m_edtSharePath.setText(data.getExtras().getString("RetutnPath"));
			break;
		default:
			break;
		}
	}	
	
	private RadioGroup.OnCheckedChangeListener rdoListener = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(m_rdoDU.isChecked())
			{
			}
			else if(m_rdoD.isChecked())
			{
			}
			else if(m_rdoU.isChecked())
			{
			}
		}		
	};	
	
	/**
	 * Returns true if any non-null user has exactly this name. The check compares case-sensitively
	 * with compareTo and scans the whole list.
	 */
	public boolean CheckUserName(String szUserName)
	{
		int nCount = m_pSetting.m_lstUsers.size();
		
		for(int idx = 0; idx< nCount; idx++)
		{
			Setting.JUserItem user = m_pSetting.m_lstUsers.get(idx);
			
			if(user == null) continue;
			
			if(szUserName.compareTo(user.m_szUserName) == 0)
				return true;
		}
		
		return false;
	}
	
    /**
     * Maps the ids to messages: 1 About, 2 empty name, 3 empty path, 4 edit save failed, 5 name
     * exists, 6 add save failed. Dialogs are shown right away, and the return value is always
     * null.
     */
    protected Dialog bulideDialog(int id) {
        
        switch (id) {
        case 1:
        	/* About Dialog */
        	try
        	{
            	// Reads versionName from the installed package. Any failure is swallowed, so no
            	// About dialog appears.
            	PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);        		
        		String myVerName = pi.versionName;  	
        		showAlertDialog(getString(R.string.app_name), (new StringBuilder())
                        .append(getString(R.string.lblVersion)).append(" ").append(myVerName).append("\n\n").append(getString(R.string.lblCopyright)).toString(), R.drawable.ic_launcher);
        	} catch(Exception ex)
        	{
        		
        	}
        	
            break;
        	
        case 2:
        	showAlertDialog(getString(R.string.lblWarningTitle), getString(R.string.lblUserNameIsNaMseeage), android.R.drawable.ic_dialog_alert);

        	break;
        	
        case 3:
        	showAlertDialog(getString(R.string.lblWarningTitle), getString(R.string.lblSharePathIsNaMseeage), android.R.drawable.ic_dialog_alert);

        	break;
        	
        case 4:
        	showAlertDialog(getString(R.string.lblErrorTitle), getString(R.string.lblModifyUserFailedMseeage), android.R.drawable.ic_dialog_alert);

        	break;
        	
        case 5:
        	showAlertDialog(getString(R.string.lblWarningTitle), getString(R.string.lblUserExistMseeage), android.R.drawable.ic_dialog_alert);

        	break;
        	
        case 6:
        	showAlertDialog(getString(R.string.lblErrorTitle), getString(R.string.lblAddUserFailedMseeage), android.R.drawable.ic_dialog_alert);

        	break;
        
        default:
            break;
        }
        return null;
    }

    /**
     * Builds a one-button dialog with no click handler, so OK only dismisses it.
     */
    private void showAlertDialog(String Title, String message, int iconId)
    {
		new AlertDialog.Builder(this)
			.setTitle(Title) //设置标题
			.setMessage(message)
			.setIcon(iconId)
			.setPositiveButton(android.R.string.ok, null)
			.show();
    }
}
