package com.cyterex.crazychina.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonFunc {

	/**
	 * POSTs body as JSON text and returns the answer's text, or "" when it fails. The system
	 * property crazychina.server, when set, takes the place of the URL's scheme, host and port.
	 * The request runs on a worker thread, which the calling thread waits for.
	 */
	public static String postUrl(final String url, final String body) {
		final String[] answer = { "" };
		Thread worker = new Thread() {
			@Override
			public void run() {
				answer[0] = post(url, body);
			}
		};
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			UtilFunc.logI("CommonFunc", "postUrl interrupted: " + url);
		}
		return answer[0];
	}

	private static String post(String url, String body) {
		try {
			URL u = new URL(url);
			String server = System.getProperty("crazychina.server");
			if (server != null && server.length() > 0) {
				u = new URL(server + u.getFile());
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("utf-8"));
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			is.close();
			conn.disconnect();
			return out.toString("utf-8");
		} catch (Exception e) {
			UtilFunc.logI("CommonFunc", "postUrl failed: " + url + " " + e);
			return "";
		}
	}
}
