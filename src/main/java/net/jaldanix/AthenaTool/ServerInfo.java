/*
 * Serializable record of one discovered server's reply fields, all kept as strings.
 */
package net.jaldanix.AthenaTool;

import java.io.Serializable;

public class ServerInfo implements Serializable
{
	public String MsgType;
	public String IP;
	public String Port;
	public String Name;
	public String Status;
	public String DeviceMaker;
	public String ModelNumber;
	public String MAC;
	
	/**
	 * Sets every field to an empty string rather than null.
	 */
	public void Reset(){
		MsgType = "";
		IP = "";
		Port = "";
		Name = "";
		Status = "";
		DeviceMaker = "";
		ModelNumber = "";
		MAC = "";
	}
}
