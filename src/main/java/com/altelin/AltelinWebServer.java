package com.altelin;

import android.content.Context;
import android.net.Uri;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class AltelinWebServer {

	private ServerSocket serverSocket;
	private volatile boolean isRunning;
	private final Context mContext;

	public static final Map<String, String> mimeTypes = Collections.unmodifiableMap(new HashMap<String, String>() {
		private static final long serialVersionUID = -8774938842002544132L;

		{
			put(".ign", "video/ign");
			put(".zip", "application/zip");
			put(".png", "image/png");
			put(".gif", "image/gif");
			put(".jpg", "image/jpg");
			put(".jpeg", "image/jpeg");
			put(".bmp", "image/bmp");
			put(".mp3", "audio/mp3");
			put(".wav", "audio/wav");
			put(".ogg", "audio/ogg");
			put(".oga", "audio/ogg");
			put(".mpeg", "video/mpeg");
			put(".flv", "video/x-flv");
			put(".wmv", "video/x-ms-wmv");
			put(".avi", "video/avi");
			put(".m4v", "video/x-m4v");
			put(".jar", "application/java-archive");
			put(".zip", "application/zip");
			put(".rar", "application/x-rar-compressed");
			put(".gz", "application/gzip");
			put(".htm", "text/html");
			put(".html", "text/html");
			put(".php", "text/php");
			put(".txt", "text/plain");
			put(".csv", "text/csv");
			put(".mp4", "video/mpeg");
			put(".mp4", "video/mp4");
			put(".webm", "video/webm");
			put(".ogv", "video/ogg");
			put(".ep4", "altelin/video");
			put(".ewf", "altelin/video");
			put(".emv", "altelin/video");
			put(".elv", "altelin/video");
			put(".swf", "application/x-shockwave-flash");
			put(".pdf", "application/pdf");
			put(".ppt", "application/vnd.ms-powerpoint");
			put(".doc", "application/msword");
			put(".xml", "text/xml");
			put(".etx", "text/etx");
			put(".ini", "text/rtf");
			put(".js", "text/javascript");
			put(".etx", "altelin/etx");
			put(".ecm", "altelin/concept_map");
			put(".css", "text/css");
			put(".elp", "altelin/live_page");
			put(".apk", "application/vnd.android.package-archive");
		}
	});

	private static final String TAG = "AltelinWebServer";

	public AltelinWebServer(Context context) {
		super();
		this.mContext = context;
	}

	public String getServerIp() {
		return "127.0.0.1";
	}

	public int getPort() {
		return 12345;
	}

	public void startServer() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int count = 0;
					try {
						int port = getPort();
						InetAddress host = InetAddress.getByName(getServerIp());
						serverSocket = new ServerSocket(port, 50, host);
						isRunning = true;
						while (true) {
							Socket accept = null;
							try {
								accept = serverSocket.accept();
								new ClientHandler(accept, count++);
							} catch (Exception e) {
								Log.e(TAG, "Crash 1");
							}
							if (isRunning == false) {
								break;
							}
						}
					} catch (Throwable e) {
						// Error in connecting ip/port
						Log.e(TAG, "Crash 2");
					}
				}
			}).start();
		} catch (Exception e1) {
			Log.e(TAG, "Crash 3");
		}
	}

	class ClientHandler extends Thread {

		private int clientId;
		private Socket socket;

		public ClientHandler(Socket s, int clientId) {
			this.clientId = clientId;
			this.socket = s;
			this.start();
		}

		@Override
		public void run() {
			handleClientRequest(socket, clientId);
		}
	}

	private void handleClientRequest(Socket clientSocket, int clientId) {
		try {
			System.out.println("Timestamp 1" + System.currentTimeMillis());
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			PrintStream out = new PrintStream(new BufferedOutputStream(clientSocket.getOutputStream()));
			String request = in.readLine();
			String file = "";
			if (request != null) {
				StringTokenizer st = new StringTokenizer(request);
				try {
					if ((st.hasMoreElements()) && (st.nextToken().equalsIgnoreCase("GET")) && (st.hasMoreElements())) {
						file = st.nextToken();
					} else {
						throw new FileNotFoundException();
					}
					if (file.endsWith("/")) {
						throw new FileNotFoundException();
					}
					while (file.indexOf("/") == 0) {
						file = file.substring(1);
					}
					file = file.replace('/', File.separator.charAt(0));
					file = "/" + file;
					file = file.replace("//", File.separator.charAt(0) + "");
					file = Uri.decode(file);
					if ((file.indexOf(':') >= 0) || (file.indexOf('|') >= 0)) {
						throw new FileNotFoundException();
					}
					File fChk = new File(file);
					if (fChk.isDirectory()) {
						file = file.replace('\\', '/');
						out.print("HTTP/1.0 301 Moved Permanently\r\n" + "Location: " + file + "/\r\n\r\n");
						out.close();
					} else {
						InputStream in2 = null;
						String mime = null;
						long fSize;
						// Serve the chip's system.ini from the configuration folder
						if (("/educhip/configuration/system.ini").equalsIgnoreCase(file)) {
							file = "/configuration/system.ini";
						}
						if (file.endsWith("_main.html") == true) {
							file = file;
						}
						Uri uri = Uri.parse(file);
						file = uri.getEncodedPath();
						File phisicalFile = new File(file);
						boolean isFromPC = false;
						if (Constants.getPowerChipLocation() != null) {
							isFromPC = file.startsWith(Constants.getPowerChipLocation());
						}
						if ((Constants.CHIP_TYPE_OPEN_ENCRYPTED && isFromPC) || (Constants.CHIP_TYPE_OPEN_ENCRYPTED && file.startsWith("/configuration/"))
								|| file.startsWith("/data/data")) {
							try {
								System.out.println("Timestamp 2" + System.currentTimeMillis());
								EncContentInfo info = NCIS.handleNCISFilePath(phisicalFile, mContext);
								fSize = info.getFileLength();
								in2 = NCIS.getNCIS(file, mContext);
								mime = info.getMimeType();

							} catch (Exception e) {
								e.printStackTrace();
								in2 = new FileInputStream(phisicalFile);
								fSize = phisicalFile.length();
								String ext = FileUtils.getExtension(file);
								mime = mimeTypes.get(ext);
							}
							System.out.println("Timestamp 3" + System.currentTimeMillis());
						} else {
							in2 = new FileInputStream(phisicalFile);
							String ext = FileUtils.getExtension(file);
							mime = mimeTypes.get(ext);
							fSize = phisicalFile.length();
						}

						String header = "HTTP/1.0 200 OK\r\n" + "Content-type: " + mime + "\r\n" + "Content-length: " + fSize + "\r\n";
						header += "\r\n";
						String path = phisicalFile.getAbsolutePath();
						out.print(header);
						int len = 400 * 1024;
						if (fSize < len) {
							len = (int) fSize;
						}

						byte[] buf = new byte[len];
						int nread = 0;
						while ((nread = in2.read(buf)) > 0) {
							out.write(buf, 0, nread);
						}
						out.flush();
						out.close();
						in2.close();
					}
				} catch (FileNotFoundException e) {
					out.println("HTTP/1.0 404 Not Found\r\nContent-type: text/html\r\n\r\n" + "<html><head></head><body>" + file + " not found" + "</body></html>\n");
					out.close();
				}
			} else {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopServer() {
		if (isRunning) {
			if (serverSocket != null) {
				if (serverSocket.isBound()) {
					try {
						serverSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			isRunning = false;
		}
	}
}
