/*
 * Acts as the launcher screen. On creation it first sends the user to LoginActivity with request
 * code 1, forwarding UserID and password when the incoming extras carry Action "UniPCC". It then
 * shows a three-entry menu whose labels follow the device language. Each menu row opens its
 * activity with its own request code (2, 3 or 4), and onActivityResult reacts to result codes 10
 * and 20 from those children. m_pSetting is filled only after a successful login and is then used
 * by the back key handler; the info button and the options menu item both open the same version
 * dialog.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener{
    
	private Button m_btnInfo;
	private Setting m_pSetting;
	
	/**
	 * Pairs of label and target activity: the row at position p has its label at index p*2 and its
	 * class at p*2+1, so row 1 maps to indices 2 and 3.
	 */
	private Object[] MenuList = new Object[]{
			"Change Password",ChangePwdActivity.class,
			"General Settings  ",GeneralSetting.class,
			"HermesDDS Settings",HermesActivity.class};
	/**
	 * Same layout as MenuList, but only its labels are read; the click handler takes target
	 * classes from MenuList in every language.
	 */
	private Object[] MenuList_TW = new Object[]{
			"變更密碼",ChangePwdActivity.class,
			"一般設定",GeneralSetting.class,
			"HermesDDS 設定",HermesActivity.class};
	
	public String tag = "MENU_LIST";
	
	/**
	 * SCREEN_ORIENTATION_UNSPECIFIED means no orientation has been chosen yet. It is set on the
	 * first configuration change.
	 */
	private int m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Bundle m_UniPCCbundle = this.getIntent().getExtras();
		if(m_UniPCCbundle != null)
		{
			// The getString default of "" lets equals run even when extras exist but carry no
			// Action. All three branches start LoginActivity with request code 1, and only this
			// one forwards the credentials, under Action "UniPCC3".
			if( m_UniPCCbundle.getString("Action","").equals("UniPCC") )
			{
				Intent intentLogin = new Intent(MainActivity.this, LoginActivity.class);
				Bundle bundle = new Bundle();
            	bundle.putString("Action", "UniPCC3");
            	bundle.putString("UserID", m_UniPCCbundle.getString("UserID"));
            	bundle.putString("password", m_UniPCCbundle.getString("password"));
            	intentLogin.putExtras(bundle);
            	
            	startActivityForResult(intentLogin,1);
			}
			else
			{
			
				Intent intentLogin = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intentLogin,1);
			}
		}
		else
		{
			Intent intentLogin = new Intent(MainActivity.this, LoginActivity.class);
			startActivityForResult(intentLogin,1);
		}
		
        m_btnInfo = findViewById(R.id.btnInfo);
        m_btnInfo.setOnClickListener(this);
        
		// Sized to the three label-class pairs, so adding a menu entry means changing this size,
		// both arrays and the click handler together.
		String[] list = new String[3];
		
	    Locale l=Locale.getDefault();
        Log.i(tag,"Language = "+l.getLanguage());
        // Any language other than "zh" falls back to the English labels.
        if(l.getLanguage().equals("zh"))
        {
        	for(int i = 0;i<list.length;i++)
        	{
        		list[i] = (String) MenuList_TW[i*2];
        	}
        }
        else
        {
        	for(int i = 0;i<list.length;i++)
        	{
        		list[i] = (String) MenuList[i*2];
        	}
        }
        
        ArrayAdapter<CharSequence> aa= new ArrayAdapter<CharSequence>(
        							this,android.R.layout.simple_list_item_1, list);
        
        ListView listView = findViewById(R.id.listview01); 
        listView.setAdapter(aa);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, 
					        				int position,long id)
        	{
        		// Positions outside 0 to 2 start nothing.
        		if(position == 0)
        		{
        			Intent intent = new Intent(MainActivity.this,
        					(Class<?>) MenuList[position*2+1]);
    			startActivityForResult(intent,2);
        		}
        		else if(position == 1)
        		{
        			Intent intent = new Intent(MainActivity.this,
        					(Class<?>) MenuList[position*2+1]);
    			    startActivityForResult(intent,3);
        		}
        		else if(position == 2)
        		{
        			Intent intent = new Intent(MainActivity.this,
        					(Class<?>) MenuList[position*2+1]);
    			    startActivityForResult(intent,4);
        		}
        	}

		});
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig); 
		
		// Chooses the orientation once, opposite to the current one: a landscape configuration
		// yields portrait and a portrait one yields landscape, and later changes reapply the
		// stored value. If the current orientation is neither, the value stays unspecified and the
		// choice is retried on the next change.
		if(m_nOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//first set
		{
			
			if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			else if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;	
			}
		}
		
		this.setRequestedOrientation(m_nOrientation);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// A repeat count of zero limits this to the first press of a held key; other keys and
		// repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
		{
			m_pSetting.ClearSDK();
			
	        int nPid = android.os.Process. myPid();//退出程式
	        android.os.Process. killProcess(nPid);
	       
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		super.onCreateOptionsMenu(menu);
		
		try
		{
			// Item id 1 matches the case handled in onOptionsItemSelected.
			menu.add(Menu.NONE,1,Menu.NONE,getString(R.string.lblAbout)).setIcon(android.R.drawable.ic_menu_info_details);
		}
		catch(Exception er){}
		return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	switch(item.getItemId())
    	{
    	case 1:
    		bulideDialog(1);
    		break;
    	}
    	return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{ 
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Result code 10 from login stores the application object as a Setting and calls
	    // GetGWType, while 20 ends the process. Any pair not listed, such as a login returning
	    // another code or a child returning something other than 10, finishes this activity.
	    if (requestCode == 1 && resultCode == 10) 
	    {	// LoginActivity returned OK
	    	m_pSetting = (Setting) getApplicationContext();
	        System.out.print("click btnOK");
	        m_pSetting.GetGWType();
	    }
	    else if(requestCode == 1 && resultCode == 20)
	    {
	    	int nPid = android.os.Process. myPid();//退出程式
	        android.os.Process. killProcess(nPid);
	        finish();
	    }
	    else if(requestCode == 2 && resultCode == 10)
	    {
	    	System.out.print("click btnOK");
	    }
	    else if(requestCode == 3 && resultCode == 10)
	    {
	    	System.out.print("click btnOK");
	    }
	    else if(requestCode == 4 && resultCode == 10)
	    {
	    	System.out.print("click btnOK");
	    }
	    else
	    	finish();
	} 
    
	@Override
	public void onClick(View view)
	{
		if(view == m_btnInfo)
		{
			bulideDialog(1);
		}
	
	}
	
	/*
	 * Utilities 
	 */
	protected Dialog bulideDialog(int id) {
		// Only id 1 is handled, and the dialog is shown directly, so null is always returned. A
		// failure while reading package info means no dialog is shown.
		switch (id) {
		case 1:
			try {
				PackageInfo packageInfo;
				String myVerName, strMsg;

				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				
				myVerName  = packageInfo.versionName;

				strMsg = new StringBuilder(getString(R.string.lblVersion)).append(" ").append(myVerName).append("\n\n").append(getString(R.string.lblCopyright)).toString(); 
				
				showAlertDialog(getString(R.string.app_name), strMsg, R.drawable.ic_launcher);
			} catch (Exception er) {
			}
			break;
		
		}
		return null;
	}
	
    private void showAlertDialog(String title, String message, int iIconDrawable) {
	// The OK button has no listener, so it only dismisses the dialog.
	new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(iIconDrawable).setPositiveButton(android.R.string.ok, null).show();
    }
	
}
