/*
 * Finds servers on the local network by broadcasting a UDP discovery message to the host's /24
 * broadcast address and collecting the XML replies. SearchServer sends three times per listed
 * port, reads up to ten replies after each send, concatenates the distinct UniMSG replies inside a
 * Data root, and then parses that text with ServerInfoContentHandler, which adds the entries to
 * the Setting's m_ServerInfoArray. A Wi-Fi multicast lock is held while sending and receiving,
 * progress goes to the Setting through appendLog, and OnSearchOK is called at the end.
 */
package net.jaldanix.AthenaTool;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ServerSearch
{
	/**
	 * All state is static, so it is shared by every ServerSearch instance and every call.
	 */
	private static InetAddress address;
	private static byte[]		data;
	private static byte[]		recvData;
	private static DatagramSocket sock = null;	
	private static DatagramPacket m_DataPack = null;
	private static DatagramPacket recvPacket = null;
	
    private static int m_nPort[] = {9539};
    /**
     * Receive timeout in milliseconds; with 3 sends and 10 receives per port, a silent network
     * makes each port take about 30 × 200 ms = 6 seconds.
     */
    private static int m_nTimeout = 200;
    public static String 		m_strSearchCode = "30";
    private static String m_strRet = "<Data>";
    private static String	tag = "SERVERSEARCH";
    private static boolean	finished=false;
    private static int		m_nFound=0;
    
    public Setting m_pMain = null;
    
    
	public void SearchServer(InetAddress addressBroad, String strHostIP) 
    {
    	Log.i("SearchServer", "started");
    	// Returns at once when no Setting is linked, since every later step logs to it or stores
    	// results in it.
    	if(m_pMain == null)
    	{
    		return;
    	}

    	
        if(m_pMain.m_pWifiManager != null)
        {
        	m_pMain.m_pmcLock = m_pMain.m_pWifiManager.createMulticastLock("AFSS_Discovery");
        	//Acquire use of the multicast lock
        	m_pMain.m_pmcLock.acquire();
        	Log.i("", "mclock=" + m_pMain.m_pmcLock);
        }  
        else
        {
        	Log.i("", "mclock=(no wifi?)");
        }

	    // Reset on each call because the field is static and would otherwise keep replies from the
	    // previous search.
	    m_strRet = "<Data>";
    	String	szSendMSG = "JALDANIX_UDP|DISCOVERY";
    	boolean isReceiveData = false;
		String	strtempMsg="";
		
		Log.i("", "strHostIP="+strHostIP);
		
		// broadcast address of the host's /24 network
		String[] strHostIPList=strHostIP.split("\\.");
		
		byte[] quads = new byte[4];		
		quads[0]=(byte)Integer.parseInt(strHostIPList[0]);
		quads[1]=(byte)Integer.parseInt(strHostIPList[1]);
		quads[2]=(byte)Integer.parseInt(strHostIPList[2]);
		quads[3]=(byte)0xff;
		
		try
		{
			address = InetAddress.getByAddress(quads);
		}
		catch (Exception e)
		{

		}		
		
		Log.i("", "broadcast address="+address);
		      
        try
        {
            for(int n=0; n<m_nPort.length; n++)
            {
                Log.i("", "port="+m_nPort[n]);
        		// A new socket on an ephemeral local port for each target port, with broadcast
        		// enabled so the .255 address can be sent to.
        		sock = new DatagramSocket(0);
    			sock.setBroadcast(true);
    			sock.setSoTimeout(m_nTimeout);
    			m_DataPack = new DatagramPacket(szSendMSG.getBytes(), szSendMSG.getBytes().length, address, m_nPort[n]);
    			

                // Each send is followed by up to ten receives. A reply to an earlier send can be
                // read later; a reply already appended is skipped, so each server is listed once.
                for(int j=0; j<3; j++)
                {
		    		sock.send(m_DataPack);
					Log.i("", "Send UDP: "+(j+1));
					     
					for(int k=0; k<10; k++)
					{
						
						try
						{
							
							data = new byte[2048];
							recvPacket = new DatagramPacket(data, data.length);
	                    	sock.receive(recvPacket);
	                    	Log.i("", "Receive UDP: 0-"+(k+1));
                		    
                		    // getData returns the packet's whole buffer. All 2048 bytes are decoded,
                		    // not just getLength(), and the trailing NULs are stripped below.
                		    recvData = recvPacket.getData();
                		    
                		    // The buffer is decoded with the Setting's m_strEncodetype, re-encoded
                		    // as UTF-8, and decoded again with the platform default charset, which
                		    // on Android is UTF-8.
                		    byte[] fullByte=new String(recvData, m_pMain.m_strEncodetype).getBytes("UTF-8");
                    	    strtempMsg = new String(fullByte).replace("\0", "");
                    	    if (strtempMsg != null)
                    	    {
                    	    	isReceiveData=true;
                    	    }
                    	    else
                    	    {
                    	    	isReceiveData=false;
                    	    }
                    		Log.i("", "isReceiveData="+isReceiveData+", strtempMsg=["+strtempMsg+"]");
             		    } catch (SocketTimeoutException e) 
             		    {
							Log.i("", "Receive UDP: 0-"+(k+1)+" (timeout)");
             		    	// A timeout only ends this receive; the k loop goes on, so a quiet
             		    	// network still uses all ten slots after each send.
             		    	isReceiveData=false;
							Log.i("", "Socket receive time out :" + e.getMessage());
             		    } 
             		    finally
             		    {                   	              			    
							if(isReceiveData)
							{
								// Only complete UniMSG replies not yet seen are concatenated.
								// Any other datagram is ignored.
								if(strtempMsg.startsWith("<UniMSG>") && strtempMsg.endsWith("</UniMSG>") && !m_strRet.contains(strtempMsg)) 
								{                           	                     								                    
								    m_strRet += strtempMsg;
								    m_nFound++;
								} 						    
							}
							else
							{
								Log.i("", "nothing received, strtempMsg="+strtempMsg);
							}
												    		
							// Per-receive state is cleared so the next slot starts without the
							// previous datagram.
							strtempMsg=null;
							data=null;
							recvPacket = null;
							recvData = null;
					    }
					}//end of 'k'
				}//end of 'j'
				
				// Closing here lets the next port in m_nPort get its own fresh socket.
				if (sock != null)
		         {
			    	 sock.close();
			     }
			     sock = null;		            		            	 
			}//end of 'n'
		}
		catch(SocketException se)
		{
			// Any socket or I/O error leaves the port loops early; replies gathered so far are
			// still parsed below.
			m_pMain.appendLog(se.getMessage());
			
			Log.e(tag, "SocketException :" + se.getMessage());
		} 
		catch (UnknownHostException e)
		{
			m_pMain.appendLog(e.getMessage());
			Log.e(tag, "UnknownHostException :" + e.getMessage());
		} 
		catch (IOException e1) 
		{
			m_pMain.appendLog(e1.getMessage());
			
			Log.e(tag, "IOException :" + e1.getMessage());

		} 
		finally 
		{
			// The closing tag is added even after an error, so two replies give
			// <Data><UniMSG>…</UniMSG><UniMSG>…</UniMSG></Data>, a single-root document the SAX
			// parser accepts.
			m_strRet += "</Data>";
			m_pMain.appendLog("\nReceived : "+m_strRet);
			Log.i(tag, "Discovery result: m_strRet="+m_strRet);
			if (sock != null) {
				sock.close();
			}
			sock = null;
			data = null;
			m_DataPack = null;
			Log.i(tag, "Release udp socket");
		}
        
        if(m_pMain.m_pmcLock.isHeld())
        {
        	m_pMain.m_pmcLock.release();    
        	Log.i(tag, "mcLock.released(), "+m_pMain.m_pmcLock);
        }
        
        Log.i("", "To phase XML, m_strRet="+m_strRet);
        // Parsing is skipped when no UniMSG reply was collected.
        if (m_strRet.compareTo("<Data></Data>") != 0 && m_strRet.contains("UniMSG")) 
        {
        	try
        	{
    			SAXParserFactory factory = SAXParserFactory.newInstance();
    			factory.setNamespaceAware(false);
    			factory.setValidating(false);

    			SAXParser parser = factory.newSAXParser();
    			XMLReader reader = parser.getXMLReader();
    			// the data comes from the network; do not resolve external entities
    			try
    			{
    				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			}
    			catch (SAXException e)
    			{
    			}

    			// A new handler per search gives a fresh accumulator; SetParam has to come before
    			// parse.
    			ServerInfoContentHandler contentHandler = new ServerInfoContentHandler(); 
    			contentHandler.SetParam(m_pMain);
    			reader.setContentHandler(contentHandler);

    			InputSource inputSource = new InputSource(new StringReader(m_strRet));
    			reader.parse(inputSource);
    		} 
    		catch (IOException e) 
    		{
    			m_pMain.appendLog(e.getMessage());
    			System.out.println("IOException: "+ e.getMessage()); }
    		catch (SAXException e) 
    		{
    			m_pMain.appendLog(e.getMessage());
    			System.out.println("SAXException: "+ e.getMessage()); 
    		}
    		catch (ParserConfigurationException e) 
    		{
    			m_pMain.appendLog(e.getMessage());
    			System.out.println("ParserConfigurationException: "+ e.getMessage());
    		}    
    		finally
    		{
    			Log.i(tag, "XML phase done.");
    		}            	
        }     
		m_pMain.appendLog("\n========== END SearchServer ======\n");
		// Reached after parsing or its errors and whether or not any server replied, so the
		// Setting is notified even when its list stays empty.
		m_pMain.OnSearchOK();
		
	}
}
