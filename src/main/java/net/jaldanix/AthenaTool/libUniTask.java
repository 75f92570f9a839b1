/*
 * Exposes a native library through Java methods: session setup and release, message submission,
 * event polling, and loading and saving configuration on a host given by address. A few plain Java
 * methods forward to natives under other names, and all other calls go straight to native code.
 * Every native method is synchronized on the instance, so calls through one libUniTask object run
 * one at a time.
 */
package net.jaldanix.AthenaTool;

public class libUniTask
{

	public static final String tag = "libUniTask";

	/**
	 * init this dll
	 */
	public void Init(int nTaskType)
	{
		// Creates the native task for the given type. Release tears it down by calling
		// ReleaseUniTask.
		CreateUniTask(nTaskType);
	}

	/**
	 * release this dll
	 */
	public void Release()
	{
		ReleaseUniTask();
	}

	/**
	 * submit a message
	 */
	public String SubmitMsg(String szHostAddr, String szUniMSG, int nHostPort)
	{
		// This overload goes to Submit. The overload with role and password arguments goes to
		// SubmitHermes instead.
		return Submit(szHostAddr, szUniMSG, nHostPort);
	}

	/**
	 * submit a message
	 */
	public String SubmitMsg(String szHostAddr, String szUniMSG, int nHostPort, String strSrcRoleID, String strSrcPwd, String strDstRoleID, String strDstRoleName)
	{
		return SubmitHermes(szHostAddr, szUniMSG, nHostPort, strSrcRoleID, strSrcPwd, strDstRoleID, strDstRoleName);
	}

	/**
	 * Get Event Message
	 */
	public String GetAlmEvent()
	{
		return GetEvent();
	}

	/**
	 * Because each native here is synchronized, a long call such as Submit or a Load method blocks
	 * every other call on the same instance until it returns.
	 */
	public native synchronized String Submit(String strHostAddr, String strUniMSG, int nHostPort);

	public native synchronized String SubmitHermes(String strHostAddr, String strUniMSG, int nHostPort, String strSrcRoleID, String strSrcPwd, String strDstRoleID, String strDstRoleName);

	public native synchronized void CreateUniTask(int TaskType);

	public native synchronized void ReleaseUniTask();

	public native synchronized String GetEvent();

	public native synchronized void ReConnect();

	public native synchronized String GetHermesLoginState(String strHostAddr);

	//
	// Load function interface
	//
	public native synchronized void LoadingInterrupt();

	public native synchronized String LoadSysTime(String szHostAddr);

	public native synchronized String LoadHermesInfo(String szHostAddr);

	public native synchronized String LoadHostIP(String szHostAddr);

	public native synchronized String LoadUPnPHercules(String szHostAddr);

	public native synchronized String LoadUPnPJaldaNix(String szHostAddr);

	public native synchronized String LoadUPnPOnvif(String szHostAddr);

	public native synchronized String LoadONVIF(String szHostAddr);

	public native synchronized String LoadDeviceType(String szHostAddr);

	public native synchronized String LoadGateWayName(String szHostAddr);

	/**
	 * Unlike the other Load methods, this takes a file path rather than a host address.
	 */
	public native synchronized String GetIPInfo(String strIplistPath);

	public native synchronized String LoadDevice(String szHostAddr);

	//
	// Save function interface
	//
	public native synchronized boolean SaveSysTime(String szConfig);

	public native synchronized boolean SaveHermesInfo(String szConfig);

	public native synchronized boolean SaveHostIP(String szConfig);

	public native synchronized boolean SaveGateWayName(String szConfig);

	public native synchronized boolean SaveDevice(String szConfig);

	public native synchronized String GetType(String szXml);

	//
	// Change Password
	//
	public native synchronized boolean ChangePassword(String szConfig);

	public native synchronized boolean MaintainConfig(String szConfig);

	public native synchronized boolean MaintainConfigX(String szConfig);

	//
	// MD5
	//
	public native synchronized String MD5(String szUniMSG);

	public native synchronized String MD5PWD(String szUniMSG);

}
