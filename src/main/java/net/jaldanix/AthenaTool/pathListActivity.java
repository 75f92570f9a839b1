/*
 * Lets the user browse a server's folder tree and pick one folder, which is handed back to the
 * calling activity under the extra "RetutnPath". onCreate reads the start path and OS type from
 * the intent and chooses the path separator. Every navigation step then changes m_szClientPath and
 * must call QueryServerDirectory before refreshListPaths_Local. QueryServerDirectory clears
 * m_lstsz_ServerFolders and parses the server's XML reply with a handler that is given this
 * activity. refreshListPaths_Local then rebuilds the rows from that list. The checked row is read
 * from the adapter's static selectedPosition, which is reset to -1 on every rebuild.
 */
package net.jaldanix.AthenaTool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Directory picker activity. The caller receives either a folder path ending in "/" or the literal
 * text "null" when the user backs out.
 */
public class pathListActivity extends Activity {
	

	public pathListActivity	myself;
	public Setting.JUserItem m_pCurrUser;
	private ListView m_listPath;
	private TextView m_tv_allPath;	//顯示目前路徑利用的TextView名稱
	private Button  m_btnInfo,		//顯示App資訊利用的Button對象名稱
	                m_btn_select,   //選擇目前取得的路徑利用的Button對象名稱
	                m_btn_add_Dir;  //新增資料夾利用的Button對象名稱
	private ImageView m_IV_Iclauncher,	//App圖示的ImageView對象名稱
	                  m_IVback;			//回上頁的ImageView對象名稱
	private TextView  m_lblapp_name;	//App名稱利用的TextView對象名稱
	public Setting m_pSetting;
	private pathList_Adapte m_fsa1;
	/**
	 * Rows backing the adapter. Index 0 is always the ".." entry and the server folders follow in
	 * reply order, so a row index equals the radio id and selectedPosition.
	 */
	private List<PathItem> m_lstFileItem_Local = new ArrayList<>();

	/**
	 * Path of the directory currently listed on the server, using Slash as separator. It is
	 * replaced in onCreate by the parent of the intent's "nowSharePath".
	 */
	public String  m_szClientPath  = "/sdcard";		//目前路徑
	
	public String  m_firstszClientPath  = "/sdcard";	//目前路徑
	
	private String newFolderName="";	//新增資料夾名稱
	
	int listViewposition = -1;	//ListView目前位置 
	
	/**
	 * Stays UNSPECIFIED until the first configuration change, after which the chosen orientation
	 * is requested on every change.
	 */
	private int m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;	//鎖定的螢幕方向
	
	/**
	 * Copy of m_szClientPath taken at the last refresh. The returned selection is built from it.
	 */
	private String szPath_Final;
	public String m_szServerDir;
	public String m_szOSType;
	/**
	 * Folder names for the current directory. The list is cleared before each query and read by
	 * BuildListForSimpleAdapter_Local.
	 */
	public List<String> m_lstsz_ServerFolders = new ArrayList<String>();
	private ServerDirectoryHandler m_pSvrDirHandle;
	
	/**
	 * Debug switch that gates the Log.e calls.
	 */
	private boolean D=true;
	
	/**
	 * Separator for server paths: "/" when OSType is "A", "\\" otherwise. It must be set before
	 * GetParentDirectory_Server or any path join runs.
	 */
	private String Slash = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_pathlist);
		
		setTitle(R.string.app_name);

		m_pSetting			= (Setting) getApplicationContext();
				
		m_IVback	  = findViewById(R.id.IVback);
        m_IV_Iclauncher	  = findViewById(R.id.IV_Iclauncher);
        m_lblapp_name	  = findViewById(R.id.lblapp_name);
        m_btnInfo	  = findViewById(R.id.btnInfo);
        m_btn_select = findViewById(R.id.btn_select);
    	m_listPath = findViewById(R.id.listPath);
    	m_tv_allPath = findViewById(R.id.tv_allPath);
    	m_btn_add_Dir= findViewById(R.id.btn_add_Dir);
    	
	    m_btnInfo.setOnClickListener(listener);
	    m_IVback.setOnClickListener(listener);
	    m_IV_Iclauncher.setOnClickListener(listener);
	    m_lblapp_name.setOnClickListener(listener);
	    m_btn_select.setOnClickListener(listener);
	    m_btn_add_Dir.setOnClickListener(listener);
	    
		Bundle bundle = this.getIntent().getExtras();	//接收Intent物件傳送的資料
		// Without extras nothing is queried or listed, and the list view stays empty.
		if(bundle!=null){
			m_szOSType = bundle.getString("OSType");
			m_szClientPath = bundle.getString("nowSharePath");
			// OSType "A" also enables creating folders; other types hide that button.
			if(m_szOSType.equals("A")){
				m_btn_add_Dir.setVisibility(View.VISIBLE);
				Slash="/";
			}
			else{
				m_btn_add_Dir.setVisibility(View.GONE);
				Slash="\\";
			}
			
			// Listing starts one level up. For example "/a/b" becomes "/a" when Slash is "/".
			m_szClientPath=GetParentDirectory_Server(m_szClientPath);
			
			if(m_fsa1!=null){ 
	   			m_lstFileItem_Local.clear();//清除資料庫
	   			    m_fsa1.notifyDataSetChanged();   
			}
			
			
			
			if(D)Log.e("LIST VIEW Server 問題","m_szClientPath="+m_szClientPath);
			
			// The query must come first, because the refresh builds its rows from
			// m_lstsz_ServerFolders.
			QueryServerDirectory();
			refreshListPaths_Local();
		}
	}	 

	 //對話方塊
		protected Dialog bulideDialog(int id){
			// Every case shows its own dialog and the method always returns null. Case 1 shows the
			// about box, 2 the new-folder prompt, and 3 to 5 the warnings.
			switch(id){
			case 1:{
				// 1. 取得版本資訊
		        try {
		            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		            String myVerName = packageInfo.versionName;
		            showAlertDialog(getString(R.string.app_name),
		                            getString(R.string.lblVersion) + " " + myVerName + "\n\n" +
		                            getString(R.string.lblCopyright),
		                            R.drawable.ic_launcher);
		            // If the package info lookup throws, the catch below leaves without showing
		            // any dialog.
		            break;
		        } catch (Exception e) {
		            break;
		        }
				
			}
			case 2: {
				final View v = LayoutInflater.from(this).inflate(R.layout.addnewdir,null);
				AlertDialog.Builder add_NewDir =  new AlertDialog.Builder(
	            		this);
	            add_NewDir.setTitle(getString(R.string.lblCreateFolder_title));
	            // Not cancelable, so only Commit or Cancel closes the prompt.
	            add_NewDir.setCancelable(false);
	            add_NewDir.setView(v);
				
				add_NewDir.setPositiveButton(getString(R.string.btn_Commit), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which){
						EditText editFolderName = v.findViewById(
		        				R.id.et_DirName);
		        		String newFolderName2 = editFolderName.getText().toString();
		        		// The parent directory is taken from the on-screen path, which for OSType
		        		// "A" includes m_pSetting.m_szSysSharePath in front of the server path.
		        		String syspath = m_tv_allPath.getText().toString();
		        		// A name containing any of / \ : * < > ? | is rejected with warning 3 and
		        		// nothing is created.
		        		if(isSpecialCharact(newFolderName2)){
		        			bulideDialog(3);
		        		}else 
		        			
		        			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		        				{	
		    	             	// Joined with "/" whatever Slash is. For example "/sdcard/x" and
		    	             	// "new" give "/sdcard/x/new".
		    	             	String path =
		    	                syspath + "/" + newFolderName2;
								if(D)Log.e("LIST VIEW 新增檔名問題","path="+path); 
			    	            File dirFile = new File(path);
			    	            	
		    	            	if(!dirFile.exists())
		    					{
		    						dirFile.mkdir();
		    						if(m_fsa1!=null){      
			    			   				m_lstFileItem_Local.clear();//清除資料庫 
			    			   				m_fsa1.notifyDataSetChanged();   
			    						}		    			   		
	
		    						// A non-empty newFolderName makes the next refresh call
		    						// setSelection. addfolderName2 makes the adapter check the row
		    						// whose name matches the new folder.
		    						newFolderName = newFolderName2;
		    						pathList_Adapte.addfolderName2 = newFolderName;
		    			            QueryServerDirectory();
		    				    	refreshListPaths_Local();	//刷新檔案目錄列表
		    				    	
				                }
		    				    else
		                		{
		                			// The folder already exists, so warning 5 is shown and the
		                			// list is left unchanged.
		                			bulideDialog(5);
		                		} 	
		    	            }
		             	else
		             	{
		             		Log.i("FolderName問題", "確定SD卡可讀寫 false");
		             	}		
						
					}	    	         	
				});
				
				add_NewDir.setNegativeButton(getString(R.string.btn_Cancle),new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						//不作操作取消事件的對話方塊
					}
				});
				add_NewDir.show();
				break;
			}
			//資料夾名稱含有不允許的字元
			case 3:{
				showAlertDialog(getString(R.string.lblWarningTitle),
		                getString(R.string.lblinputDirNameRule),
		                android.R.drawable.ic_dialog_alert);
				break;
			}
			case 4: {	//路徑名稱不存在
				showAlertDialog(getString(R.string.lblWarningTitle),
		                        getString(R.string.lblPathIsNAMessage),
		                        android.R.drawable.ic_dialog_alert);
			break;
			}
			case 5 :{	//顯示資料夾名稱已經存在
				showAlertDialog(getString(R.string.lblWarningTitle),
		                getString(R.string.lblfilenameIsexistMessage),
		                android.R.drawable.ic_dialog_alert);
				break;
			}
			
			default:
				break;
			}
			return null;
		}	
	
		//AlertDialog以及標題
	    private void showAlertDialog(String Title,String message, int icLauncher)
	    {   	
	        // Single OK button with no listener, so it only dismisses.
	        new AlertDialog.Builder(this)
	            .setTitle(Title)
	            .setMessage(message)
	            .setIcon(icLauncher)
	            .setPositiveButton(android.R.string.ok, null)    
	            .show();
	    }	

		public void BuildListForSimpleAdapter_Local( String szpath )
		{
			// Indexes from the previous listing no longer match the new rows, so any selection is
			// dropped before rebuilding.
			pathList_Adapte.selectedPosition = -1;
			m_lstFileItem_Local.clear();//清除資料庫
			// The ".." row at index 0 navigates up when tapped. The adapter hides its radio
			// button.
			PathItem item = new PathItem("..",  // Name
					 ".." , // Path
					 "folder",     // Type
					 ""); 	       // Size
		m_lstFileItem_Local.add(item);	   	
		
		for( int i=0 ; i<m_lstsz_ServerFolders.size() ; i++ ) {
			   String szfoldername = m_lstsz_ServerFolders.get(i);
				   // Each folder name serves as both display name and path. Sizes are blank for
				   // all rows.
				   PathItem item2 = new PathItem(szfoldername,  // Name
						 szfoldername , // Path
						 "folder",     // Type
						 ""); 	       // Size
				   m_lstFileItem_Local.add(item2);
		}
		
	}
		
		//Back to the parent directory on Server
		public void goToParent_Local(){
			// Uses java.io.File, which splits on the platform separator rather than Slash. At the
			// top, getParentFile returns null and nothing changes.
			File file = new File(m_szClientPath);
			File str_pa = file.getParentFile();
				if(str_pa != null) //如果parent存在
				{
					m_szClientPath = str_pa.getAbsolutePath();//就取得parent的路徑					
					QueryServerDirectory();
					refreshListPaths_Local();	//刷新檔案目錄列表
				}		
		}	
		
	
		//Refresh list items for the server folders
		public void refreshListPaths_Local(){
			
			// Empties the old adapter's list and cache before the same list object is refilled
			// below.
			if(m_fsa1!=null)
			{
					m_lstFileItem_Local.clear();//清除資料庫  
										
					m_fsa1.notifyDataSetChanged();   
			}
			szPath_Final = m_szClientPath;
			
        	BuildListForSimpleAdapter_Local(szPath_Final);   
        	
        	// A new adapter is made on every refresh, so its position-to-view cache starts empty.
        	m_fsa1 = new pathList_Adapte(
		            this,
		            R.layout.item_path,
		            m_lstFileItem_Local);
			
			// For OSType "A" the label shows the share prefix joined to the server path. Folder
			// creation reads this text back as its parent directory.
			if(m_szOSType.equals("A"))
				m_tv_allPath.setText(m_pSetting.m_szSysSharePath + szPath_Final);	
			else
				m_tv_allPath.setText(szPath_Final);	//將目前路徑的字串設定顯示為目前路徑
		    		    
		    m_listPath.setAdapter(m_fsa1);      //設定list view 的適配器         	    
		    if(newFolderName.equals("")==false)
			{
				  m_listPath.setSelection(listViewposition);
		    	
				// Cleared so that later refreshes do not move the selection again.
				newFolderName="";   	
			}
			    
		    //設定list view 要如何回應與執行 被點按的動作   	    
		    m_listPath.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id){					
						// Row 0 is "..". At the root, which equals Slash, a tap on it does
						// nothing.
						if(position==0){  
							if( m_szClientPath.equals(Slash) ){								
								if(D)Log.e("LIST VIEW 問題","in : onItemClick ,已經是頂層無動作！！");
							}
							else
							{
							  m_szClientPath = GetParentDirectory_Server(m_szClientPath);			
							  QueryServerDirectory();
			 				  refreshListPaths_Local();	//刷新檔案列表
							}
						}
						else{
							String szName = m_lstFileItem_Local.get(position).getname();
							String szServerPath = m_szClientPath;
	
							if(D)Log.e("LIST VIEW 問題","in : onItemClick ,szName="+szName+",szServerPath="+szServerPath);
								
							// At the root no extra separator is added. "/" plus "docs" gives
							// "/docs", while "/a" gives "/a" + "/" + "docs" = "/a/docs".
							if( szServerPath.equals(Slash) ){
								m_szClientPath = szServerPath+szName;
								if(D)Log.e("LIST VIEW 問題","[equals]onItemClick ,m_pSetting.m_szServerPath="+Setting.m_szServerPath);
							}								
							else{
								m_szClientPath = szServerPath+Slash+szName;
								if(D)Log.e("LIST VIEW 問題","onItemClick ,m_pSetting.m_szServerPath="+Setting.m_szServerPath);
							}
							 				 
							QueryServerDirectory();
							refreshListPaths_Local();	//刷新檔案列表
							
				 				
						}
			 			 				
						
						
					}});		
		    
		}		
			
		//重設目前操作之手機螢幕為橫式或直式		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// On the first change, the orientation opposite to the current one is stored. For
			// example, a device now in landscape gets portrait, and that value is requested on
			// this and every later change.
			if (m_nOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
	            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	            	m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	            	m_nOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	        }
			this.setRequestedOrientation(m_nOrientation);
		}
		
		//當按下返回鍵時
	    @Override
	    public boolean onKeyDown(int kc, KeyEvent ke) {
	        switch (kc) {
	        case KeyEvent.KEYCODE_BACK:
	        	// Only the first key-down event, not auto-repeats, returns the "null" result and
	        	// finishes.
	        	if(ke.getRepeatCount() == 0){
	        		Intent i = new Intent();	//宣告一個Intent物件
					Bundle b = new Bundle();
					b.putString("RetutnPath","null");
					i.putExtras(b);
					setResult(RESULT_OK, i);
					finish();
	        	}
	        }
	 
	        return super.onKeyDown(kc, ke);
	    }
	    
	   //按右上角menu呈現的清單及功能
		 @Override
			public boolean onCreateOptionsMenu(Menu menu) {
		        super.onCreateOptionsMenu(menu);
		        try {
		            // Item id 1 is the one handled by onOptionsItemSelected, which opens the about
		            // dialog.
		            menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.lblAbout))
		               .setIcon(android.R.drawable.ic_menu_info_details);
		        } catch (Exception e) {
		        }
		        return true;
			}	
		 
			//當按下menu後,詳細的功能名稱及動作
		 @Override
			public boolean onOptionsItemSelected(MenuItem item) {
				switch (item.getItemId()) {
		        case 1:
		            //本程式的資訊選單
				bulideDialog(1);
		            break;
		        default:
		            break;
		    }
		    return super.onOptionsItemSelected(item);
		 }	

		/**
		 * Returns the name of the row whose index equals pathList_Adapte.selectedPosition, or "XXOO"
		 * when no row matches.
		 */
		private String final_Fold(){
			String returnString = "XXOO";
			int i_count = 0;
			for ( PathItem i1 : m_lstFileItem_Local ) 
			{
				if(pathList_Adapte.selectedPosition == i_count)
				{
					returnString = i1.getname(); 
					break;
				}
				i_count++;
			  
			}
			return returnString;
		}

		
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
	        	// Back arrow, launcher icon and app name all cancel the same way as the back key.
	        	if(v==m_IVback||v==m_IV_Iclauncher||v==m_lblapp_name){
	        		Intent i = new Intent();	//宣告一個Intent物件
					Bundle b = new Bundle();
					b.putString("RetutnPath","null");
					i.putExtras(b);
					setResult(RESULT_OK, i);
					finish();
	        	}
	        	if( v==m_btnInfo )
				{
					bulideDialog(1);
				}

	        	else if( v==m_btn_select )
				{
					// selectedPosition stays -1 until a radio button is checked.
					// BuildListForSimpleAdapter_Local resets it on every refresh.
					if(pathList_Adapte.selectedPosition != -1)
					{
						
						Intent i = new Intent();	//宣告一個Intent物件
						Bundle b = new Bundle();
						String selFold = final_Fold();
						
						// The selected folder name is appended with "/" on both sides. For example
						// szPath_Final "/a" and row "docs" give "/a/docs/".
						b.putString("RetutnPath",szPath_Final+"/"+selFold+"/");
						i.putExtras(b);
						setResult(RESULT_OK, i);
						finish();						
					}
					else
					{
						//尚未選取資料夾
						bulideDialog(4);
					}	
				}
				else if( v==m_btn_add_Dir )
				{
		        				// Only reachable for OSType "A", since the button is hidden
		        				// otherwise.
		        				bulideDialog(2);
				}
	        	
			}
		};
	    
		public boolean isSpecialCharact(String num)
		{
	    	 
	    	 // A character class, so the repeated "||" only adds '|' again. It matches any one of
	    	 // / \ : * < > ? |. Case-insensitivity has no effect on these symbols.
	    	 String regExpn ="[/||\\\\||:||\\*||<||>||\\?||\\|]";
	      
	    	 Pattern pattern = Pattern.compile(regExpn,Pattern.CASE_INSENSITIVE);
	    	 Matcher matcher = pattern.matcher(num);
	      
	    	 // True if at least one such character occurs anywhere. An empty name contains none of
	    	 // them and so passes.
	    	 return matcher.find();
	     }
		//移到Server後 要列出其目錄 下的資料夾清單
		void QueryServerDirectory()
		{	
			// Cleared first, so a failed request or parse leaves only the ".." row after the next
			// refresh.
			m_lstsz_ServerFolders.clear();
			// 路徑中的XML特殊字元需轉義
			String szPath = m_szClientPath == null ? null : Setting.XMLText(m_szClientPath);
			String szXML = "<UniMSG><Path>"+szPath+"</Path></UniMSG>";
						
			String szRet = m_pSetting.SubmitRequest("GetServerFolderListByPath", szXML);
			
			// Command type 0 is passed to the handler as m_nCmdType.
			ParseXML(0, szRet);			
			
		}
		private void ParseXML(int nCmdType , String szXML) {
			// Parser configuration, SAX and I/O exceptions are caught and ignored. Whatever the
			// handler had done before the failure stays in place.
			try {
			  SAXParserFactory factory = SAXParserFactory.newInstance(); 
			  factory.setNamespaceAware( false ); 
			  factory.setValidating( false ); 
			  SAXParser parser = factory.newSAXParser(); 
			  XMLReader reader = parser.getXMLReader();

			  // One handler is created lazily and reused. It is re-bound to this activity and
			  // given the command type before each parse.
			  if ( m_pSvrDirHandle == null )
				  	m_pSvrDirHandle = new ServerDirectoryHandler(); 

			  m_pSvrDirHandle.SetParam( this );
			  m_pSvrDirHandle.m_nCmdType = nCmdType;

			  reader.setContentHandler( m_pSvrDirHandle );

			  
			  InputSource inputSource = new InputSource(new StringReader(szXML));
			  reader.parse(inputSource); 
			  
			}  catch ( ParserConfigurationException e ) {} 
			   catch ( SAXException e ) {} 
			   catch ( IOException e ) {} 
			
		}
		
		public void OnQueryPrinters() {
		
		}
		
		public void OnParserServerDirectory() {
			
			
		}
		
		/**
		 * Returns the path up to its last Slash, or Slash when that leaves nothing. "/a/b" gives
		 * "/a", "/a" gives "/", "C:\x\y" gives "C:\x", and "C:" gives Slash. The loop ends only
		 * when indexOf returns -1, so nBegin is -1 after it.
		 */
		public String GetParentDirectory_Server ( String pathServer) {
			String szDir = pathServer;
			int nBegin = 0;
			int nFound = -1;
			// nBegin++ restarts the search one past each hit, so nFound ends at the last
			// separator. For example "/a/b/" gives "/a/b".
			while ((nBegin=szDir.indexOf(Slash, nBegin))>-1 ) {
				nFound = nBegin;
				nBegin++;
			}

			if (nBegin==-1)
				szDir = szDir.substring(0, Math.max(nFound, 0));
			if (szDir.isEmpty())
				szDir = Slash;
			
			return szDir;
		}

}
