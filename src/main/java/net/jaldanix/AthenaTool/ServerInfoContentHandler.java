/*
 * Turns a SAX stream of UniMSG records into ServerInfo entries appended to the Setting's
 * m_ServerInfoArray. Each end tag whose name matches a ServerInfo field copies the trimmed
 * buffered text into a shared accumulator, and the closing UniMSG tag snapshots that accumulator
 * into a new ServerInfo and resets it. SetParam creates the accumulator and must run before
 * parsing; otherwise endElement does nothing.
 */
package net.jaldanix.AthenaTool;

import android.text.TextUtils;

import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ServerInfoContentHandler implements ContentHandler {

	private StringBuffer buf;
	private ServerInfo m_Serverinfo;
	public Setting m_pMain = null;
	
	public void SetParam(Setting p)
	{
		m_Serverinfo = new ServerInfo();
		m_pMain = p;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{
		buf.append(ch, start, length);

	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String fullName)
			throws SAXException {
		
		// Empty or whitespace-only text leaves the field unchanged, so an element like <Port>
		// </Port> keeps whatever value the accumulator already held.
		if (m_Serverinfo != null) {
			// process some character data.
			if(!buf.toString().trim().equals("")) {
				String szValue = buf.toString().trim();
				if(fullName.equals("MsgType"))
				{
					m_Serverinfo.MsgType = szValue==null?"":szValue;
				}
				else if(fullName.equals("IP"))
				{
					m_Serverinfo.IP = szValue==null?"":szValue;
				}
				else if(fullName.equals("Port"))
				{
					m_Serverinfo.Port = szValue==null?"":szValue;
				}
				else if(fullName.equals("Name"))
				{
					m_Serverinfo.Name = szValue==null?"":szValue;
				}
				else if(fullName.equals("Status"))
				{
					m_Serverinfo.Status = szValue==null?"":szValue;
				}
				else if(fullName.equals("DeviceMaker"))
				{
					m_Serverinfo.DeviceMaker = szValue==null?"":szValue;
				}
				else if(fullName.equals("ModelNumber"))
				{
					m_Serverinfo.ModelNumber = szValue==null?"":szValue;
				}
				else if(fullName.equals("MAC"))
				{
					m_Serverinfo.MAC = szValue==null?"":szValue;
				}
			}
			
			// The buffer is cleared at every end tag, including UniMSG and unrecognised tags, so
			// text never leaks into the next element.
			buf.setLength(0);
			
			if (m_pMain != null) {
				if(fullName.equals("UniMSG"))
				{
					ServerInfo oSrvInfo = new ServerInfo();
					oSrvInfo.MsgType = this.m_Serverinfo.MsgType;
					oSrvInfo.IP = this.m_Serverinfo.IP;
					oSrvInfo.Port = this.m_Serverinfo.Port;
					oSrvInfo.Name = this.m_Serverinfo.Name==null?"":this.m_Serverinfo.Name;
					oSrvInfo.Status = this.m_Serverinfo.Status;
					oSrvInfo.DeviceMaker = this.m_Serverinfo.DeviceMaker;
					oSrvInfo.ModelNumber = this.m_Serverinfo.ModelNumber;
					oSrvInfo.MAC = this.m_Serverinfo.MAC;
					
					// Reset happens before the check below, so a rejected record does not carry
					// its values into the next UniMSG.
					m_Serverinfo.Reset();
					
					// Records lacking MsgType or IP are dropped; TextUtils.isEmpty also covers the
					// null fields a freshly created accumulator starts with.
					if(!TextUtils.isEmpty(oSrvInfo.MsgType) && !TextUtils.isEmpty(oSrvInfo.IP))
					{
						m_pMain.m_ServerInfoArray.add(oSrvInfo);
					}
				}
				
				// drop null entries
				m_pMain.m_ServerInfoArray.removeAll(Arrays.asList(new Object[1]));				
				
			}
		}
		
	

	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
		// Created here rather than in a constructor, so characters depends on startDocument having
		// run first.
		buf = new StringBuffer();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes atts) throws SAXException {
		
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		
	}
}
