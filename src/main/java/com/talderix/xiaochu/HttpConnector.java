/*
 * Wraps HttpURLConnection for one request at a time. Callers add headers with setRequestProperty,
 * choose a method, timeout or proxy, and then call one connect variant. Every variant opens a
 * fresh connection into the shared connection field and records responseCode, replacing the
 * previous connection. The connect(url, ...) variants that return a status code leave a successful
 * connection open, so getData, getHeaderField or getDataLength can read it until disconnect.
 * Redirect statuses reopen the same url, up to four times, without reading Location.
 */
package com.talderix.xiaochu;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

public class HttpConnector {
	public static final String METHOD_POST = "POST";
	public static final String METHOD_GET = "GET";
	/**
	 * Besides these two codes, the int-returning connect variants return 6 after an exception, and
	 * -1 if the loop ends without setting a result.
	 */
	public static final int CONNECT_OK = 0;
	public static final int CONNECT_FAIL = 1;

	public interface HttpEgnDataCallback {
		/**
		 * Returning false stops the block loop in getData(int, HttpEgnDataCallback).
		 */
		public boolean onDataReady(byte[] data, int count);
	}

	/**
	 * Key and value pairs applied in insertion order to every later request and never cleared. For
	 * a repeated key, the last pair set wins.
	 */
	private final Vector<String[]> propertys = new Vector<String[]>();
	private String requestMethod;
	private Proxy proxy = null;

	private HttpURLConnection connection;

	private int responseCode;

	/**
	 * Values of 0 or below leave the platform's connect and read timeouts untouched.
	 */
	private int timeout;// ms

	public HttpConnector() {
		requestMethod = METHOD_GET;
		responseCode = -1;
		connection = null;
		timeout = -1;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Sends a POST with a JSON content type when data is non-null and isPost is true, and a GET
	 * otherwise, ignoring requestMethod. It returns the body through readStream on 200 or 206. It
	 * returns null on any other status, on an exception, or after four 301/302 responses.
	 */
	public String connect1(String url, String data, boolean isPost) {
		int maxConnect = 4;
		int connected = 0;
		try {
			while (connected < maxConnect) {
				Log.i("Pay", "ttttttttt123333");
				final URL myURL = new URL(url);
				connection = (HttpURLConnection) myURL.openConnection();
				if (connection == null) {
					return null;
				}
				Log.i("Pay", "ttttttttt1444");
				if (timeout > 0) {
					connection.setReadTimeout(timeout);
					connection.setConnectTimeout(timeout);
				}

				// 设置headers
				connection.setRequestProperty("Accept", "*/*");
				String[] temp = null;
				Log.i("Pay", "ttttttttt15552  propertys.size() = "
						+ propertys.size());
				for (int d = 0; d < propertys.size(); d++) {
					temp = propertys.elementAt(d);
					connection.setRequestProperty(temp[0], temp[1]);
				}

				// 设置请求方式(POST, GET)
				Log.i("Pay", "ttttttttt1222");
				if (data != null && isPost) {
					// 设置POST数据
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setInstanceFollowRedirects(true);
					connection.setRequestProperty("Content-Type",
							"application/json");
					connection.setRequestProperty("Content-Length",
							Integer.toString(data.getBytes().length));
					connection.setRequestMethod(METHOD_POST);
					sendData(data);
				} else {
					connection.setRequestMethod(METHOD_GET);
				}

				// Calling getResponseCode sends the request, so every header and the body must be
				// set before this line.
				responseCode = connection.getResponseCode();

				Log.i("Pay", "ResponseCode:" + responseCode);
				if (responseCode == HttpURLConnection.HTTP_OK
						|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
					return readStream(connection.getInputStream());
				} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
					connection.disconnect();
					connected++;
				} else {

					// 连接失败,中断连接
					connection.disconnect();
					connection = null;
					return null;
				}
			}
		} catch (Exception ex) {
			// Any exception, such as a malformed url or an I/O failure, ends in the null return
			// below.
			ex.getStackTrace();
		}
		return null;
	}

	/**
	 * A GET-style variant that uses requestMethod, sends no body, and otherwise follows connect1's
	 * status handling.
	 */
	public String connect2(String url) {
		int maxConnect = 4;
		int connected = 0;
		try {
			while (connected < maxConnect) {
				final URL myURL = new URL(url);
				connection = (HttpURLConnection) myURL.openConnection();
				if (connection == null) {
					return null;
				}

				if (timeout > 0) {
					connection.setReadTimeout(timeout);
					connection.setConnectTimeout(timeout);
				}

				// 设置headers
				connection.setRequestProperty("Accept", "*/*");
				String[] temp = null;
				for (int d = 0; d < propertys.size(); d++) {
					temp = propertys.elementAt(d);
					connection.setRequestProperty(temp[0], temp[1]);
				}

				// 设置请求方式(POST, GET)
				connection.setRequestMethod(requestMethod);

				responseCode = connection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK
						|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
					return readStream(connection.getInputStream());
				} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
					connection.disconnect();
					connected++;
				} else {

					// 连接失败,中断连接
					connection.disconnect();
					connection = null;
					return null;

				}
			}
		} catch (Exception ex) {

		}
		return null;
	}

	/**
	 * Lines are joined without their terminators, so a body "a\nb" becomes "ab". The reader uses
	 * the default charset and closes the stream.
	 */
	public static String readStream(InputStream inStream) throws Exception {
		BufferedReader br = null;
		br = new BufferedReader(new InputStreamReader(inStream));

		StringBuffer sb = new StringBuffer();
		String s = null;
		while ((s = br.readLine()) != null) {
			sb.append(s);
		}
		br.close();
		inStream.close();
		return sb.toString();
	}

	/**
	 * Returns a status code instead of the body. On CONNECT_OK the connection stays open for
	 * getData. Four redirects in a row leave result at -1.
	 */
	public int connect(String url, byte[] data) {
		int maxConnect = 4;
		int connected = 0;
		int result = -1;
		try {
			while (connected < maxConnect) {
				final URL myURL = new URL(url);

				if (proxy != null) {
					try {
						connection = (HttpURLConnection) myURL.openConnection(proxy);
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					connection = (HttpURLConnection) myURL.openConnection();
				}

				if (connection != null) {
					// 设置请求方式(POST, GET)
					connection.setRequestMethod(requestMethod);

					if (timeout > 0) {
						connection.setReadTimeout(timeout);
						connection.setConnectTimeout(timeout);
					}

					// 设置headers
					for (int d = 0; d < propertys.size(); d++) {
						String[] temp = propertys.elementAt(d);
						connection.setRequestProperty(temp[0], temp[1]);
					}

					// Set after the custom headers, so in this variant it overrides any
					// caller-supplied Accept.
					connection.setRequestProperty("Accept", "*/*");

					// A body is sent only when requestMethod is POST and data is non-null. An
					// empty array sets the headers but writes nothing.
					if (requestMethod.equals(METHOD_POST)) {
						if (data != null) {
							connection.setRequestMethod(METHOD_POST);

							// 设置POST数据
							connection.setDoInput(true);
							connection.setDoOutput(true);
							connection.setUseCaches(false);
							connection.setInstanceFollowRedirects(true);
							connection.setRequestProperty("Content-Type",
									"text/html");
							connection.setRequestProperty("Content-Length",
									Integer.toString(data.length));

							sendData(data);
						}
					}

					try {
						responseCode = connection.getResponseCode();
					} catch (IOException e) {
						e.printStackTrace();
						// A failed status read becomes -1, which falls into the CONNECT_FAIL
						// branch below.
						responseCode = -1;
					}

					if (responseCode == HttpURLConnection.HTTP_OK
							|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
						result = CONNECT_OK;
						break;
					} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
							|| responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
						Log.e("ttt", "跳转2");
						connection.disconnect();
						connected++;
					} else {
						Log.e("ttt", "跳转3");
						// 连接失败,中断连接
						connection.disconnect();
						connection = null;
						result = CONNECT_FAIL;
						break;
					}

				} else {
					result = CONNECT_FAIL;
					break;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e("test", e.toString());
			// Malformed url, protocol and I/O errors all map to 6.
			result = 6;
		} catch (ProtocolException ee) {
			ee.printStackTrace();
			Log.e("test", ee.toString());
			result = 6;
		} catch (IOException eee) {
			eee.printStackTrace();
			Log.e("test", eee.toString());
			result = 6;
		}
		return result;
	}

	/**
	 * Requests bytes startPos through endPos - 1 with a forced GET. A 301 or 302 counts as a
	 * failure here. A WAP content type is retried up to four times, and after four retries the
	 * result stays -1.
	 */
	public int connect(String url, long startPos, long endPos) {
		int maxConnect = 4;
		int connected = 0;
		int result = -1;
		try {
			while (connected < maxConnect) {
				final URL myURL = new URL(url);

				if (proxy != null) {
					connection = (HttpURLConnection) myURL
							.openConnection(proxy);
				} else {
					connection = (HttpURLConnection) myURL.openConnection();
				}

				if (connection != null) {
					// 设置请求方式(POST, GET)
					connection.setRequestMethod(requestMethod);

					if (timeout > 0) {
						connection.setReadTimeout(timeout);
						connection.setConnectTimeout(timeout);
					}

					// 设置headers
					for (int d = 0; d < propertys.size(); d++) {
						String[] temp = propertys.elementAt(d);
						connection.setRequestProperty(temp[0], temp[1]);
					}

					connection.setRequestProperty("Accept", "*/*");

					// 获取指定范围的数据
					String sProperty = "bytes=" + startPos + "-" + (endPos - 1);

					// 设置请求方式(POST, GET)
					connection.setRequestMethod(METHOD_GET);
					connection.setRequestProperty("RANGE", sProperty);
					responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK
							|| responseCode == HttpURLConnection.HTTP_PARTIAL) {

						// 检查返回内容类型，WAP页面时重试
						String s = connection.getHeaderField("Content-Type");
						if (s != null && s.startsWith("text/vnd.wap.wml")) {
							connection.disconnect();
							connection = null;
							connected++;
							continue;
						}
						result = CONNECT_OK;
						break;
					} else {
						// 连接失败,中断连接
						connection.disconnect();
						connection = null;
						result = CONNECT_FAIL;
						break;
					}
				} else {
					result = CONNECT_FAIL;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = 6;
		}
		return result;
	}

	public void setRequestProperty(String key, String value) {
		// Appends without replacing any earlier pair that has the same key.
		propertys.addElement(new String[] { key, value });
	}

	public void setRequestMethod(String method) {
		requestMethod = method;
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	public InputStream getInputStream() {
		InputStream is = null;
		if (connection != null)
			try {
				is = connection.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return is;
	}

	public OutputStream getOutputStream() {
		OutputStream os = null;
		if (connection != null)
			try {
				os = connection.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return os;
	}

	/**
	 * Reads the body of the last connection. With a Content-Length it fills exactly that many
	 * bytes, or gives those that came if the stream ends first. Without one (-1) it reads to end
	 * of stream in 512-byte chunks. Returns null when there is no connection.
	 */
	public byte[] getData() {
		byte[] data = null;
		// Works on a local copy of the field for the whole read.
		HttpURLConnection connection = this.connection;
		try {
			if (connection == null) { return data; }
			InputStream is = getInputStream();
			int length = connection.getContentLength();
			if (length >= 0) {
				data = new byte[length];
				int idx = 0;
				while (idx < length) {
					int len = is.read(data, idx, length - idx);
					if (len == -1) {
						// The array is shortened to the bytes received. For a Content-Length of
						// 100 with the stream ending after 60 bytes, 60 bytes are returned.
						data = Arrays.copyOf(data, idx);
						break;
					}
					idx += len;
				}
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int i = 0;
				byte[] temp = new byte[512];
				while ((i = is.read(temp)) != -1) {
					baos.write(temp, 0, i);
				}
				data = baos.toByteArray();
				baos.close();
			}
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return data;
	}

	/**
	 * Reads the body of the last connection in blocks of at most blockLength bytes, handing each
	 * to dataCallback until the body ends or onDataReady returns false.
	 */
	public void getData(int blockLength, HttpEgnDataCallback dataCallback) {
		HttpURLConnection connection = this.connection;
		try {
			if (connection == null) { return; }
			InputStream is = getInputStream();
			// blockLength must be positive. The same buffer is refilled on each read, so the
			// callback must copy any bytes it keeps, and only the first count bytes are valid on
			// each call.
			byte[] data = new byte[blockLength];
			int count = 0;
			while ((count = is.read(data)) != -1) {
				if (!dataCallback.onDataReady(data, count)) {
					break;
				}
			}
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes and closes the request body, so it must run before getResponseCode.
	 */
	private void sendData(byte[] data) {
		if (connection == null) { return; }
		if (data.length > 0) {
			try {
				OutputStream os = connection.getOutputStream();
				os.write(data);
				os.flush();
				os.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void sendData(String data) {
		if (connection == null) { return; }
		if (data.length() > 0) {
			try {
				PrintWriter os = new PrintWriter(connection.getOutputStream());
				os.write(data);
				os.flush();
				os.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public long getDataLength() {
		// Stays -1 when there is no connection or the server sends no Content-Length.
		long length = -1;
		if (connection != null) {
			length = connection.getContentLength();
		}
		return length;
	}

	/**
	 * The last status seen by any connect method, or -1 before the first and when
	 * connect(url, data) could not read one.
	 */
	public int getResponseCode() {
		return responseCode;
	}

	public String getHeaderField(String key) {
		if (connection != null) { return connection.getHeaderField(key); }
		return null;
	}

	/**
	 * Opens a request only to read its Content-Length. A 301 or 302 returns -1 at once without
	 * reopening, so the loop body runs only once. On 200 or 206 the connection stays open.
	 */
	public int GetDataLength(String url) {

		try {
			int maxConnect = 4;
			int connected = 0;

			while (connected < maxConnect) {
				final URL myURL = new URL(url);
				connection = (HttpURLConnection) myURL.openConnection();
				if (connection == null) {
					return -1;
				}

				if (timeout > 0) {
					connection.setReadTimeout(timeout);
					connection.setConnectTimeout(timeout);
				}

				// 设置headers
				connection.setRequestProperty("Accept", "*/*");
				String[] temp;
				for (int d = 0; d < propertys.size(); d++) {
					temp = propertys.elementAt(d);
					connection.setRequestProperty(temp[0], temp[1]);
				}

				// 设置请求方式(POST, GET)
				connection.setRequestMethod(requestMethod);

				responseCode = connection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK
						|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
					return connection.getContentLength();
				} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
					connected++;
					return -1;
				} else {

					// 连接失败,中断连接
					connection.disconnect();
					connection = null;
					return -1;
				}
			}
		} catch (Exception ex) {

		}
		return -1;
	}

	/**
	 * Returns the live response stream on 200 or 206, which the caller must close before calling
	 * disconnect. It returns null on any other status, on an exception, or after four redirects.
	 */
	public InputStream connect3(String url) {
		int maxConnect = 4;
		int connected = 0;

		try {
			while (connected < maxConnect) {
				final URL myURL = new URL(url);
				connection = (HttpURLConnection) myURL.openConnection();
				if (connection == null) {
					return null;
				}

				if (timeout > 0) {
					connection.setReadTimeout(timeout);
					connection.setConnectTimeout(timeout);
				}

				// 设置headers
				connection.setRequestProperty("Accept", "*/*");
				String[] temp;
				for (int d = 0; d < propertys.size(); d++) {
					temp = propertys.elementAt(d);
					connection.setRequestProperty(temp[0], temp[1]);
				}

				// 设置请求方式(POST, GET)
				connection.setRequestMethod(requestMethod);

				responseCode = connection.getResponseCode();

				Log.i("Pay", "ResponseCode:" + responseCode);
				if (responseCode == HttpURLConnection.HTTP_OK
						|| responseCode == HttpURLConnection.HTTP_PARTIAL) {

					return connection.getInputStream();
				} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
					connection.disconnect();
					connected++;
				} else {

					// 连接失败,中断连接
					connection.disconnect();
					connection = null;
					break;
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}
}
