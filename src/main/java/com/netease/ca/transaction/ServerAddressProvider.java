/*
 * Resolves the server address and port the app connects to by asking a balancer over HTTP and
 * caching the answer in static five-slot arrays. fetchServerInfo checks for a connected network,
 * builds a GET URL, sends it through executeGet, reads the body via getResponseStream and splits
 * it with AccountMatcher.SERVER_IP_PATTERN into ips and ports. getServerIp and getServerPort read
 * slot 0 and fall back to the built-in defaults while it is empty, so they return a value before
 * any fetch and after a failed one.
 */
package com.netease.ca.transaction;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.netease.ca.log.Logger;
import com.netease.ca.util.AccountMatcher;
import com.netease.ca.app.CaApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.regex.Matcher;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public final class ServerAddressProvider {

	// ips and ports are parsed by AccountMatcher.SERVER_IP_PATTERN.
	private static String[] ips = new String[5];
	/**
	 * Slot i of ports pairs with slot i of ips; a failed fetch replaces both with fresh empty
	 * arrays, which sends the getters back to the defaults.
	 */
	private static String[] ports = new String[5];
	// default values
	private static String[] defaultHosts = { "203.0.113.11", "203.0.113.12",
			"203.0.113.13", "host.example", "203.0.113.19" };
	private static String[] defaultPorts = { "1492", "40004", "41000", "80",
			"9091" };

	/**
	 * Built lazily in executeGet and set back to null after every request, so each request gets a
	 * new client.
	 */
	private static HttpClient httpClient;
	private static ServerAddressProvider instance = null;

	public static String getServerIp() {
		if (ips[0] != null)
			return ips[0];
		else
			return defaultHosts[0];
	}

	public static String getServerPort() {
		if (ports[0] != null)
			return ports[0];
		else
			return defaultPorts[0];
	}

	/**
	 * Returns the entity's content stream, or null when the response is null or reading the entity
	 * throws; the caller owns the stream and must close it.
	 */
	private static InputStream getResponseStream(HttpResponse response) {
		if (null == response) {
			return null;
		}

		InputStream resultStream = null;
		try {
			HttpEntity entity = response.getEntity();
			resultStream = entity.getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Logger.error("Response IllegalStateException", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error("Response IOException", e.getMessage());
		}
		return resultStream;
	}

	/**
	 * Sends the GET with 20-second connect and read timeouts over plain http on port 80. Any
	 * exception from execute is logged and turned into a null return, as is a null request.
	 */
	private static HttpResponse executeGet(HttpGet httpGet) {
		if (null == httpClient) {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
			HttpProtocolParams.setUseExpectContinue(httpParameters, true);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			ClientConnectionManager conn = new ThreadSafeClientConnManager(
					httpParameters, schemeRegistry);
			httpClient = new DefaultHttpClient(conn, httpParameters);
			httpClient.getParams().setParameter(
					ClientPNames.COOKIE_POLICY,
					org.apache.http.client.params.CookiePolicy.BEST_MATCH);
		}
		// With redirects off, a 3xx reply comes back as-is and then fails the caller's 200 check.
		HttpClientParams.setRedirecting(httpClient.getParams(), false);
		if (null == httpGet) {
			return null;
		}

		HttpResponse response = null;
		try {
			response = httpClient.execute(httpGet);
		} catch (SocketException e) {
			response = null;
			Logger.error("ServerAdrr", "SocketException in HttpPostReq!");
		} catch (UnknownHostException e) {
			response = null;
			Logger.error("ServerAdrr", "UnknownHostException in HttpPostReq!");
		} catch (ClientProtocolException e) {
			response = null;
			Logger.error("ServerAdrr", "ClientProtocolException in HttpPostReq!");
			e.printStackTrace();
		} catch (IOException e) {
			response = null;
			Logger.error("ServerAdrr",
					"IOException in getHttpResponse! Exception: " + e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			response = null;
			Logger.error("ServerAdrr",
					"Exception in getHttpResponse!" + e.toString());
			e.printStackTrace();
		}
		// Dropping the client here means the next call rebuilds it with a new connection manager.
		httpClient = null;
		return response;
	}

	/**
	 * Returns true only when five ip/port pairs were parsed. Any other outcome after a request
	 * resets ips and ports and returns false. With no connected network, it returns false without
	 * touching the arrays.
	 */
	public static boolean fetchServerInfo(String account) {
		// get network available
		String netTypeName = null;
		ConnectivityManager cManager = (ConnectivityManager) CaApp
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cManager == null) {
			netTypeName = null;
			Logger.warn("ServerAdrr", "couldn't get connectivity manager");
		} else {
			NetworkInfo[] info = cManager.getAllNetworkInfo();
			if (info != null) {
				// The type name of the first CONNECTED network decides the request; only "MOBILE"
				// leads to the carrier lookup below.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Logger.info("ServerAdrr", "network is available");
						netTypeName = info[i].getTypeName();
						break;
					}
				}
			}
		}
		if (netTypeName == null) {
			Logger.info("ServerAdrr", "network is not available");
		}

		if (null == netTypeName) {
			Logger.error("ServerAdrr", "getNetworkAvailableTypeName error!");
		} else {

			StringBuffer url = new StringBuffer();
			url.append("http://balancer.example/getServerIP");
			boolean hasQues = false;
			String net = null;
			if (netTypeName != null && netTypeName.equals("MOBILE")) {
				TelephonyManager telManager = (TelephonyManager) CaApp
						.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				String imsi = telManager.getSubscriberId();
				Logger.info("ServerAdrr", "getPhoneIMSI=" + imsi);
				// A known IMSI prefix maps to a one-letter net code; a missing or short IMSI or an
				// unknown prefix leaves net null, and the URL gets no net parameter.
				if (imsi != null && imsi.length() > 4) {
					if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
						net = "m";
					} else if (imsi.startsWith("46001")) {
						net = "c";
					} else if (imsi.startsWith("46003")) {
						net = "t";
					}
				}
			}
			if (net != null && net.length() > 0) {
				hasQues = true;
				url.append("?net=");
				url.append(net);
				url.append("&");
			}
			// The length checks are always true once a name has been appended, so typeName is
			// always "mim,mail,pushMail,ups,sohp". With net "m" and no matching account, the URL
			// becomes ".../getServerIP?net=m&server=mim,mail,pushMail,ups,sohp".
			StringBuffer content = new StringBuffer();
			content.append("mim");
			if (content.length() > 0)
				content.append(',');
			content.append("mail");
			if (content.length() > 0)
				content.append(',');
			content.append("pushMail");
			if (content.length() > 0)
				content.append(',');
			content.append("ups");
			if (content.length() > 0)
				content.append(',');
			content.append("sohp");
			String typeName = content.toString();
			if (typeName != null && typeName.length() > 0) {
				if (!hasQues) {
					hasQues = true;
					url.append("?");
				}
				url.append("server=");
				url.append(typeName);
			}
			// The account is added as "&account=..." only when AccountMatcher accepts it;
			// otherwise it is only logged.
			if (account != null && account.length() > 0) {
				if (AccountMatcher.matches(account)) {
					Logger.info("ServerAdrr",
							"getServerUrlStr,find matches,account=" + account);
					if (!hasQues) {
						hasQues = true;
						url.append("?");
					}
					url.append("&account=");
					url.append(account);
				} else {
					Logger.info("ServerAdrr", "getServerUrlStr,no match,account="
							+ account);
				}
			}
			String serverUrl = url.toString();

			Logger.info("ServerAdrr", "doGetServerInfo getServerUrlStr netTypeName="
					+ netTypeName + ",serverUrl=" + serverUrl);
			// do http req
			boolean bGetServerInfo = false;
			InputStream result = null;

			if (null == serverUrl) {
				Logger.info("HttpReqWrap", "url=null");
			} else {
				Logger.info("HttpReqWrap", "type=" + 1
						+ ",url=" + serverUrl + ",postStr=" + null);
				HttpGet httpGet = new HttpGet(serverUrl);
				HttpResponse response = executeGet(httpGet);
				// Only a 200 reply yields a body; a null response or any other status leaves
				// result null and ends in the failure reset.
				if (null != response
						&& response.getStatusLine().getStatusCode() == 200) {
					result = getResponseStream(response);
				}
			}
			// fetch result

			if (result != null) {
				try {
					int c;
					StringBuffer sb = new StringBuffer();
					// Each byte becomes one char, so the body is read as single-byte text.
					while ((c = result.read()) != -1) {
						sb.append((char) c);
					}
					result.close();

					String strResponse = sb.toString();
					Logger.info("Server Info:", strResponse);
					Matcher s = AccountMatcher.SERVER_IP_PATTERN.matcher(strResponse);
					int i = 0;
					// groupCount reports the capturing groups defined in the pattern, not the
					// matches found in the response, so this branch depends only on the pattern.
					int groupCnt = s.groupCount();
					Logger.info("Server Info:", "ip match group number="
							+ groupCnt);
					if (groupCnt <= 4) {
						Logger.error("Server Info:", "ip match group number="
								+ groupCnt + ",<= " + 4);
						bGetServerInfo = false;
						ips = null;
						ports = null;
						ips = new String[5];
						ports = new String[5];
					} else {
						// the first four entries are "ip;port" pairs, the last port runs to the end
						while (s.find()) {
							ips[i] = s.group().trim();
							int iEnd = s.end();
							if (i < 4) {
								// The character right after the match is skipped as a separator,
								// and the port runs up to the next ';'. For example, a match
								// ending at index 10 with the next ';' at 15 gives substring(11,
								// 15), trimmed.
								int indexOfPort = strResponse.indexOf(";", iEnd);
								if (indexOfPort != -1) {
									ports[i] = strResponse.substring(iEnd + 1,
											indexOfPort).trim();
								} else {
									bGetServerInfo = false;
									Logger.error("ServerAdrr", "doGetServerInfo group=" + i
											+ "failure in finding port");
									break;
								}
							} else {
								// The fifth port takes the rest of the body. Only this branch sets
								// bGetServerInfo to true, so fewer than five matches, or a missing
								// ';', end in failure.
								ports[4] = strResponse.substring(
										iEnd + 1, strResponse.length()).trim();
								bGetServerInfo = true;
								Logger.info("Server Info:",
										"ip match group number=" + groupCnt);
								Logger.info("Server Info:",
										"ip match group number No." + 4 + ",ip="
												+ ips[4] + ",port=" + ports[4]);
								break;
							}
							Logger.info("Server Info:", "ip match group number="
									+ groupCnt);
							Logger.info("Server Info:", "ip match group number No."
									+ i + ",ip=" + ips[i] + ",port="
									+ ports[i]);
							i++;
						}
					}
				} catch (IllegalStateException e) {
					bGetServerInfo = false;
					e.printStackTrace();
					Logger.error("doGetServerInfo Response IllegalStateException",
							e.toString());
				} catch (IOException e) {
					bGetServerInfo = false;
					e.printStackTrace();
					Logger.error("doGetServerInfo Response IOException",
							e.toString());
				} catch (Exception e) {
					bGetServerInfo = false;
					e.printStackTrace();
					Logger.error("doGetServerInfo Response Exception",
							e.toString());
				} catch (Error e) {
					// On an Error, an unfinished parse still resets the arrays before the error is
					// rethrown to the caller.
					if (!bGetServerInfo) {
						Logger.error("doGetServerInfo",
								"bGetServerInfo = false,serverAdress and server Port = null");
						ips = null;
						ports = null;
						ips = new String[5];
						ports = new String[5];
					}
					throw e;
				}
			}

			// The reset here leaves slot 0 null, so getServerIp and getServerPort return the
			// defaults until a later fetch succeeds.
			if (bGetServerInfo == false) {
				Logger.error("doGetServerInfo",
						"bGetServerInfo = false,serverAdress and server Port = null");
				ips = null;
				ports = null;
				ips = new String[5];
				ports = new String[5];

				return false;
			} else
				return true;
		}
		return false;
	}
}
