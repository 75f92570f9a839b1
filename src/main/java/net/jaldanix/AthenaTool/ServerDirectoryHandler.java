/*
 * Parses a server's directory listing with SAX: startDocument clears the linked pathListActivity's
 * m_lstsz_ServerFolders, then the trimmed text of each Line element seen after a Folders start tag
 * is added to it, and SourcePath text goes into its m_szServerDir. Text is gathered by characters
 * and cleared at every end tag, so each end tag sees only the text since the previous one.
 * SetParam must be called before parsing, because startDocument already dereferences the activity,
 * and endDocument notifies it when m_nCmdType is 0.
 */
package net.jaldanix.AthenaTool;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ServerDirectoryHandler implements ContentHandler 
{
	private StringBuffer m_buf;
	private pathListActivity	m_pMain = null;
	/**
	 * Holds the most recent Folders or Files start tag; it is not cleared at their end tags, so a
	 * Line after </Folders> still counts as a folder until a Files tag appears.
	 */
	private String 				m_szLevel;
	private String				m_szCurrFileSize;//for server
	
	public int	m_nCmdType=0;//0:list folder
	
	public void	SetParam(pathListActivity p)
	{
		m_pMain = p;
	}
	
	public void setDocumentLocator(Locator locator) {

	}

	public void startDocument() throws SAXException {
		Log.e("Server 問題", "startDocument");
		m_pMain.m_lstsz_ServerFolders.clear();
		m_szLevel = "";
		m_buf = new StringBuffer();
	}

	public void endDocument() throws SAXException 
	{
		Log.e("Server 問題", "endDocument");
		if(m_nCmdType==0)
		{
			m_pMain.OnParserServerDirectory();
		}
	}

	public void processingInstruction(String target, String instruction)
			throws SAXException {

	}

	public void startPrefixMapping(String prefix, String uri) {
		
	}

	public void endPrefixMapping(String prefix) {
		
	}

	public void startElement(String namespaceURI, String localName,
			String fullName, Attributes attributes) throws SAXException 
	{
		if (fullName.compareTo("Folders") == 0 || fullName.compareTo("Files") == 0) 
		{
			m_szLevel = fullName;
			Log.e("Server 問題", "startElement***in m_szLevel=" + m_szLevel);
		}
		// SAX getValue(0) returns null for an element without attributes, so in that case the
		// previously stored value is kept.
		String szValue = attributes.getValue(0);
		if (szValue != null) 
		{
			m_szCurrFileSize = szValue;
			Log.e("Server 問題", "startElement ***in szValue=" + szValue);
		}
	}

	public void endElement(String namespaceURI, String localName, String fullName)
			throws SAXException 
	{
		Log.e("Server 問題", "endElement***fullName=" + fullName + ",m_szLevel=" + m_szLevel);
		if (fullName.compareTo("Line") == 0) 
		{
			Log.e("Server 問題", "m_szLevel=" + m_szLevel + ",m_buf.toString().trim()=" + m_buf.toString().trim());
			if (m_szLevel.compareTo("Folders") == 0) 
			{
				m_pMain.m_lstsz_ServerFolders.add(m_buf.toString().trim());
			} 
			else if (m_szLevel.compareTo("Files") == 0) 
			{
				
				
			}
		}
		else if(fullName.compareTo("SourcePath") == 0)
		{
			m_pMain.m_szServerDir = m_buf.toString().trim();
		}

		m_buf.setLength(0);

	}

	public void characters(char[] chars, int start, int length)
			throws SAXException 
	{
		m_buf.append(chars, start, length);
	}

	public void ignorableWhitespace(char[] chars, int start, int length)
			throws SAXException {
		
	}

	public void skippedEntity(String name) throws SAXException {
		
	}

}
