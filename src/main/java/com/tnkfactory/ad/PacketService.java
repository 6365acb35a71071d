/*
 * Sends requests to the ad server and returns the decoded replies. invokeHttp reads a plain text
 * page under a fixed base path. invoke uses the ConcurrentInvokeControl so one service target and
 * operation pair is not in flight twice, then calls invokeInternal. invokeInternal picks the
 * endpoint from urlMap, writes a PacketParcel whose headers come from SessionInfo, compressed then
 * encrypted, and reads the reply decrypted then inflated. Callers of invoke see server errors and
 * transport failures alike as PacketException.
 */
package com.tnkfactory.ad;

import com.tnkfactory.framework.crypto.Cryptor;
import com.tnkfactory.framework.crypto.DecryptInputStream;
import com.tnkfactory.framework.crypto.EncryptOutputStream;
import com.tnkfactory.framework.crypto.RC4Cryptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.NoSuchPaddingException;

/**
 * Packet Service
 */
class PacketService {

	/**
	 * In milliseconds, as URLConnection expects: 10 seconds to connect and 60 seconds between
	 * reads.
	 */
	private static final int REQUEST_CONNECT_TIMEOUT = 10000;
	private static final int REQUEST_READ_TIMEOUT = 60000;

	public static String VIDEO_URL = "https://ap.adservice.example/sdk/vdo/";

	protected SessionInfo sessionInfo = null;
	protected ConcurrentInvokeControl cic = null;

	/**
	 * Maps service target to endpoint; it is built once in the constructor and read by
	 * getServiceUrl.
	 */
	protected Map<String, String> urlMap = null;

	PacketService(SessionInfo sessionInfo, ConcurrentInvokeControl cic) {
		this.sessionInfo = sessionInfo;
		this.cic = cic;
		initServiceUrl();
	}

	/**
	 * invokeHttp
	 * - 주어진 주소(reqOperation)로  요청 후 결과를 리턴한다.
	 * 
	 * @param reqOperation 	요청 주소
	 */
	public String invokeHttp(String reqOperation, String charSet) {
		StringBuilder sb = new StringBuilder();
		try {
			// reqOperation is appended directly to the base path, with nothing added between them.
			URL url = new URL("https://ap.adservice.example/sdk" + reqOperation);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(REQUEST_CONNECT_TIMEOUT);
			conn.setReadTimeout(REQUEST_READ_TIMEOUT);

			// The reader is closed along with the connection's stream even when reading fails.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), charSet))) {
				while (true) {
					String inputLine = in.readLine();
					if (inputLine == null) {
						break;
					}
					// Each line gets a trailing newline, so a body "ok" returns "ok\n"; an empty
					// body returns "" while any failure returns null.
					sb.append(inputLine).append("\n");
				}
			}
		} catch (Exception ex) {
			Logger.e("invokeHttp() error " + ex.toString());
			return null;
		}

		return sb.toString();
	}

	/**
	 * invoke
	 * 
	 * @param serviceTarget 	서버 서비스의 대상
	 * @param oper				메소드 명 
	 * @param args				파라메터 목록
	 */
	public Object invoke(String serviceTarget, String oper, Object[] args) {
		return invoke(serviceTarget, oper, args, null);
	}

	public Object invoke(String serviceTarget, String oper, Object[] args, Map<String, Object> optionParams) {
		Object retObj = null;

		// A pair already marked as in flight returns null at once without a request, so a null
		// result means either a skipped call or a null reply message.
		if (cic.checkInvoke(serviceTarget, oper) == true) {
			retObj = null;
		} else {
			try {
				cic.markInvoke(serviceTarget, oper);

				retObj = invokeInternal(serviceTarget, oper, args, optionParams);

			} catch (PacketException ex) {
				// PacketException must be unchecked, since invoke declares no throws; server
				// errors pass through unchanged while other errors are wrapped.
				throw ex;
			} catch (Exception ex) {
				Logger.e("invoke() error " + ex.toString());
				throw new PacketException("Request failed.", ex);
			} finally {
				// Clears the mark on success and on failure alike, so a failed call does not block
				// the same pair later.
				cic.clearInvoke(serviceTarget, oper);
			}
		}

		return retObj;
	}

	/**
	 * @param serviceTarget 	서버 서비스의 대상
	 * @param oper				메소드 명 
	 * @param args				파라메터 목록
	 */
	private Object invokeInternal(String serviceTarget, String oper, Object[] args, Map<String, Object> optionParams) 
			throws IOException, ClassNotFoundException, NoSuchAlgorithmException, NoSuchPaddingException, KeyException {
		URL url = new URL(getServiceUrl(serviceTarget));
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(REQUEST_CONNECT_TIMEOUT);
		conn.setReadTimeout(REQUEST_READ_TIMEOUT);
		conn.setDoOutput(true);

		// Each direction gets its own cryptor.init() result, one for the request stream and one
		// for the reply.
		Cryptor cryptor = new RC4Cryptor(TnkCore.RC4_KEY);
		EncryptOutputStream cout = new EncryptOutputStream(conn.getOutputStream(), cryptor.init());
		// The deflater wraps the encrypting stream, so bytes are compressed before encryption; the
		// reply chain reverses this.
		OutputStream out = new DeflaterOutputStream(cout);

		PacketParcel packet = new PacketParcel();
		packet.putHeader("p", 1);
		packet.putHeader("t", serviceTarget);
		packet.putHeader("m", oper);
		String appId = sessionInfo.applicationId;
		if (optionParams != null) {
			if (optionParams.containsKey("override_app_id") == true) {
				// Dashes are stripped, so "ab-cd" is sent as "abcd"; without this option the
				// session's application id is sent.
				appId = (String) optionParams.get("override_app_id");
				appId = appId.replaceAll("-", "");
			}
		}
		packet.putHeader("a", appId);
		packet.putHeader("i", sessionInfo.udid);
		packet.putHeader("u", sessionInfo.deviceId);
		packet.putHeader("d", sessionInfo.mdid);
		packet.putHeader("v", sessionInfo.appVersion);
		// Header n is left out when there is no media user name.
		if (sessionInfo.mediaUserName != null) {
			packet.putHeader("n", sessionInfo.mediaUserName);
		}
		packet.putHeader("r", sessionInfo.rootYn);
		packet.putHeader("k", Constants.VERSION_NUMBER);

		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				packet.addMessage(args[i]);
			}
		}

		packet.writeExternal(new PacketOutputStream(out));
		// Closing finishes the deflate data and the request body; the reply is read only after
		// this.
		out.close();

		DecryptInputStream cin = new DecryptInputStream(conn.getInputStream(), cryptor.init());
		PacketParcel retPcl = new PacketParcel();
		try (InputStream in = new InflaterInputStream(cin)) {
			retPcl.readExternal(new PacketInputStream(in));
		}

		// 프로토콜 헤더 11 은 서버 오류 응답
		if (retPcl.getIntHeader("p") == 11) {
			// String.valueOf turns a null message into the text "null" for the exception.
			String errMessage = String.valueOf(retPcl.getMessage());
			throw new PacketException(errMessage);
		}

		return retPcl.getMessage();
	}

	/**
	 * Several targets map to a separate endpoint; every target not listed uses the "*" default.
	 */
	private void initServiceUrl() {
		urlMap = new HashMap<String, String>();
	
		// default
		urlMap.put("*", "https://ap.adservice.example/sdk/.ad");

		urlMap.put("ad.h", "https://api.adservice.example/sdk/.ad");

		urlMap.put("ad.z", "https://api.adservice.example/sdk/.ad");

		urlMap.put("ad.at", "https://api.adservice.example/sdk/.ad");
		
		urlMap.put("pushcash.Members", "https://api.adservice.example/sdk/.ad");

		urlMap.put("pushcash.PushManager", "https://api.adservice.example/sdk/.ad");
		
		urlMap.put("pushcash.RewardManager", "https://api.adservice.example/sdk/.ad");
	}

	/**
	 * Matches the exact target name, else uses the "*" entry; for example "ad.h" has its own entry
	 * while "ad.x" falls back to the default.
	 */
	private String getServiceUrl(String serviceTarget) {
		String url = urlMap.get(serviceTarget);

		if (url == null) {
			url = urlMap.get("*");
		}
		return url;
	}

}
