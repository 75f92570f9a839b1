/*
 * Stand-in for the file-sharing server that the app manages. It reads the one message form
 * that Setting writes (Setting.MSG_FORM: <Request><Cmd/><Auth/><UniMSG/></Request>, one request
 * per TCP connection, answered by one <UniMSG>) and answers UDP discovery
 * ("JALDANIX_UDP|DISCOVERY") on the broadcast address of its own /24. It keeps its admin
 * password, users and HermesDDS settings while it runs; folders are real ones below its share
 * folder.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.ShareServer
 *        -Dexec.args="--share DIR [--address 127.0.0.1] [--port 9540] [--udp-port 9539] [--os A]
 *        [--password admin] [--name Server]"
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShareServer {

	public final Map<String, String> settings = new HashMap<>();
	public final File share;
	public String adminMD5;
	/** Each user's UserName, SharePath, Password (MD5) and Role, by name. */
	public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	public final Map<String, String> hermes = new LinkedHashMap<>();
	private ServerSocket tcp;
	private DatagramSocket udp;

	public ShareServer(String... args) throws Exception {
		settings.put("--address", "127.0.0.1");
		settings.put("--port", "9540");
		settings.put("--udp-port", "9539");
		settings.put("--os", "A");
		settings.put("--password", "admin");
		settings.put("--name", "Server");
		for (int i = 0; i + 1 < args.length; i += 2)
			settings.put(args[i], args[i + 1]);
		share = new File(settings.get("--share")).getCanonicalFile();
		adminMD5 = md5(settings.get("--password"));
		for (String key : new String[] {"Enable", "MemberID", "MemberPassword", "DeviceName", "StaticPortEnable", "StaticPort"})
			hermes.put(key, "");
	}

	public static void main(String[] args) throws Exception {
		new ShareServer(args).start();
		System.out.println("ShareServer listening; Ctrl-C ends it");
		Thread.currentThread().join();
	}

	public ShareServer start() throws Exception {
		InetAddress address = InetAddress.getByName(settings.get("--address"));
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(address, Integer.parseInt(settings.get("--port"))));
		byte[] broadcast = address.getAddress();
		broadcast[3] = (byte) 0xff;
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(InetAddress.getByAddress(broadcast), Integer.parseInt(settings.get("--udp-port"))));
		daemon(this::serveTcp);
		daemon(this::serveUdp);
		return this;
	}

	public void stop() {
		try {
			tcp.close();
			udp.close();
		} catch (Exception e) {
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private void serveUdp() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				udp.receive(packet);
				if (!new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).equals("JALDANIX_UDP|DISCOVERY"))
					continue;
				byte[] reply = ("<UniMSG><MsgType>Server</MsgType><IP>" + settings.get("--address")
						+ "</IP><Port>" + settings.get("--port") + "</Port><Name>" + text(settings.get("--name"))
						+ "</Name></UniMSG>").getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			} catch (Exception e) {
			}
		}
	}

	private void serveTcp() {
		while (!tcp.isClosed()) {
			try (Socket s = tcp.accept()) {
				InputStream in = s.getInputStream();
				byte[] request = in.readAllBytes();
				String reply;
				try {
					reply = answer(request);
				} catch (Exception e) {
					reply = result(false);
				}
				OutputStream out = s.getOutputStream();
				out.write(reply.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (Exception e) {
			}
		}
	}

	/** One request in Setting.MSG_FORM -> one UniMSG reply. */
	synchronized String answer(byte[] request) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(request)).getDocumentElement();
		String cmd = value(root, "Cmd");
		if (!value(root, "Auth").equals(adminMD5))
			return result(false);
		switch (cmd) {
		case "Login":
			return result(true);
		case "GetGWConfig": {
			StringBuilder sb = new StringBuilder("<UniMSG><OSType>").append(settings.get("--os"))
					.append("</OSType><SysSharePath>").append(text(share.getPath())).append("</SysSharePath><Users>");
			for (Map<String, String> user : users.values()) {
				sb.append("<User>");
				user.forEach((k, v) -> sb.append('<').append(k).append('>').append(text(v)).append("</").append(k).append('>'));
				sb.append("</User>");
			}
			return sb.append("</Users></UniMSG>").toString();
		}
		case "SaveGWConfig": {
			NodeList list = root.getElementsByTagName("User");
			users.clear();
			for (int i = 0; i < list.getLength(); i++) {
				Map<String, String> user = new LinkedHashMap<>();
				for (String key : new String[] {"UserName", "SharePath", "Password", "Role"})
					user.put(key, value((Element) list.item(i), key));
				users.put(user.get("UserName"), user);
			}
			return result(true);
		}
		case "ChangePassword":
			if (value(root, "Password").isEmpty())
				return result(false);
			adminMD5 = value(root, "Password");
			return result(true);
		case "LoadHermesInfo": {
			StringBuilder sb = new StringBuilder("<UniMSG>");
			hermes.forEach((k, v) -> sb.append('<').append(k).append('>').append(text(v)).append("</").append(k).append('>'));
			return sb.append("</UniMSG>").toString();
		}
		case "SaveHermesInfo":
			for (String key : hermes.keySet())
				hermes.put(key, value(root, key));
			return result(true);
		case "GetServerFolderListByPath": {
			String path = value(root, "Path");
			File dir = new File(share, path);
			StringBuilder sb = new StringBuilder("<UniMSG><SourcePath>").append(text(path)).append("</SourcePath><Folders>");
			File[] folders = dir.isDirectory() ? dir.listFiles(File::isDirectory) : new File[0];
			Arrays.sort(folders);
			for (File f : folders)
				sb.append("<Line>").append(text(f.getName())).append("</Line>");
			return sb.append("</Folders></UniMSG>").toString();
		}
		default:
			return result(false);
		}
	}

	private static String result(boolean ok) {
		return "<UniMSG><Result>" + (ok ? "OK" : "Fail") + "</Result></UniMSG>";
	}

	private static String value(Element e, String tag) {
		NodeList list = e.getElementsByTagName(tag);
		Node n = list.getLength() == 0 ? null : list.item(0);
		return n == null ? "" : n.getTextContent();
	}

	private static String text(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
