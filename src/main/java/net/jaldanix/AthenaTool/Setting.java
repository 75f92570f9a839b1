package net.jaldanix.AthenaTool;

import android.app.Application;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The application: holds the logged-in server, its OS type, system share path and users, and
 * sends every request to that server through libUniTask.
 */
public class Setting extends Application {

	/**
	 * The one message form: command, the admin password's MD5, then the request's own UniMSG.
	 * The server answers with one UniMSG.
	 */
	public static final String MSG_FORM = "<Request><Cmd>%s</Cmd><Auth>%s</Auth>%s</Request>";

	static {
		System.loadLibrary("UniTask");
	}

	public static class JUserItem {
		public String m_szUserName;
		public String m_szSharePath;
		public String m_szPassword;
		public int m_nRole;
	}

	public static String m_szServerPath = "";
	private int m_nServerPort;
	private String m_szAuth = "";

	public String m_szSysSharePath = "";
	public String m_szOSType = "";
	public List<JUserItem> m_lstUsers = new ArrayList<JUserItem>();
	public List<ServerInfo> m_ServerInfoArray = new ArrayList<ServerInfo>();

	public WifiManager m_pWifiManager;
	public WifiManager.MulticastLock m_pmcLock;
	public String m_strEncodetype = "UTF-8";
	public LoginActivity m_pLoginActivity;

	private libUniTask m_pUniTask = new libUniTask();

	@Override
	public void onCreate() {
		super.onCreate();
		m_pWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
	}

	/**
	 * Logs in as the admin; true when the server accepts the password.
	 */
	public boolean Login(String szHost, int nPort, String szPassword) {
		m_szServerPath = szHost;
		m_nServerPort = nPort;
		m_szAuth = EncodeMD5(szPassword);
		m_pUniTask.Init(0);
		return IsOK(SubmitRequest("Login", ""));
	}

	public String SubmitRequest(String szCmd, String szXML) {
		String szRet = m_pUniTask.SubmitMsg(m_szServerPath, String.format(MSG_FORM, szCmd, m_szAuth, szXML), m_nServerPort);
		appendLog(szCmd + " -> " + szRet);
		return szRet;
	}

	/**
	 * Loads the server's OS type, system share path and users.
	 */
	public void GetGWType() {
		Element root = ParseXML(SubmitRequest("GetGWConfig", ""));
		if (root == null)
			return;
		m_szOSType = GetValue(root, "OSType");
		m_szSysSharePath = GetValue(root, "SysSharePath");
		m_lstUsers.clear();
		NodeList users = root.getElementsByTagName("User");
		for (int i = 0; i < users.getLength(); i++) {
			Element user = (Element) users.item(i);
			JUserItem item = new JUserItem();
			item.m_szUserName = GetValue(user, "UserName");
			item.m_szSharePath = GetValue(user, "SharePath");
			item.m_szPassword = GetValue(user, "Password");
			item.m_nRole = Integer.parseInt(GetValue(user, "Role"));
			m_lstUsers.add(item);
		}
	}

	public void AddUser(String szUserName, String szSharePath, String szPassword, int nRole) {
		JUserItem item = new JUserItem();
		item.m_szUserName = szUserName;
		item.m_szSharePath = szSharePath;
		item.m_szPassword = EncodeMD5(szPassword);
		item.m_nRole = nRole;
		m_lstUsers.add(item);
	}

	/**
	 * Sends the users to the server: 0 when it stored them, -1 otherwise.
	 */
	public int SaveGWConfig() {
		StringBuilder sb = new StringBuilder("<UniMSG><Users>");
		for (JUserItem user : m_lstUsers) {
			sb.append("<User><UserName>").append(XMLText(user.m_szUserName))
				.append("</UserName><SharePath>").append(XMLText(user.m_szSharePath))
				.append("</SharePath><Password>").append(user.m_szPassword)
				.append("</Password><Role>").append(user.m_nRole).append("</Role></User>");
		}
		return IsOK(SubmitRequest("SaveGWConfig", sb.append("</Users></UniMSG>").toString())) ? 0 : -1;
	}

	/**
	 * Changes the admin password; later requests carry the new one.
	 */
	public boolean ChangePassword(String szNewPassword) {
		String szMD5 = EncodeMD5(szNewPassword);
		if (!IsOK(SubmitRequest("ChangePassword", "<UniMSG><Password>" + szMD5 + "</Password></UniMSG>")))
			return false;
		m_szAuth = szMD5;
		return true;
	}

	public void ClearSDK() {
		m_pUniTask.Release();
	}

	public void appendLog(String szLog) {
		Log.i("Setting", szLog);
	}

	public void OnSearchOK() {
		if (m_pLoginActivity != null)
			m_pLoginActivity.OnSearchOK();
	}

	public String EncodeMD5(String szText) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(szText.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}

	public boolean IsOK(String szXML) {
		Element root = ParseXML(szXML);
		return root != null && GetValue(root, "Result").equals("OK");
	}

	/**
	 * The root element of a reply, or null when the reply is empty or no XML.
	 */
	public static Element ParseXML(String szXML) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(szXML))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The text of the first element named szTag below e, or "" when there is none.
	 */
	public static String GetValue(Element e, String szTag) {
		NodeList list = e.getElementsByTagName(szTag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent();
	}

	public static String XMLText(String szText) {
		return szText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
