/*
 * Sends form-encoded POST requests to the SDK server for config, account, login, payment,
 * reporting and notice calls, and passes each response body back through a JallaRenHttpsResult
 * callback. Every public request method follows the same path: it fills a HashMap of fields, turns
 * it into a body with paramEncode, and submits an HYGameAcyncTask to the shared single-thread
 * executor along with the server base URL plus an endpoint path. The task may show a loading
 * dialog, performs the blocking HTTP exchange on the executor thread, and then on the UI thread
 * dismisses the dialog and hands the callback the body, or null on any failure. A session cookie
 * taken from the first response that carries one is kept on the singleton and sent with every
 * later request. Instances come only from getInstance, which also creates the executor, so
 * requests run one at a time in submission order.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.JallaRenLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 调用http请求相关工具类
 */
public class JallaRenHttpsApi {
	/**
	 * Process-wide instance, created on the first getInstance call; because it is static, the
	 * session cookie it holds outlives any single Activity and is shared by every caller.
	 */
	public static JallaRenHttpsApi mWebAPI = null;
	private static final String LOG_TAG = "JallaRenHttpsApi";
	// 单线程执行器，请求按顺序执行
	public static ExecutorService threadExecutor = null;

	/**
	 * Cookie pair (name=value, with attributes stripped) captured by the first task whose response
	 * has a set-cookie header; only doInBackground writes it, and only while it is null, so later
	 * cookies from the server do not replace it.
	 */
	private String sessionId = null;

	/**
	 * Each null check is independent: the instance and the executor are each created on first use,
	 * and the same instance is returned afterwards. Because the executor field is public, an
	 * executor set to null from outside is recreated on the next call.
	 */
	public static JallaRenHttpsApi getInstance() {
		if (mWebAPI == null) {
			mWebAPI = new JallaRenHttpsApi();
		}
		if (threadExecutor == null) {
			threadExecutor = Executors.newSingleThreadExecutor();
		}
		return mWebAPI;
	}

	/**
	 * Private, so an instance can only come from getInstance, which creates the executor before
	 * returning the instance.
	 */
	private JallaRenHttpsApi() {

	}

	/**
	 * Joins the map into key=value pairs separated by '&'. Each value is URL-encoded as UTF-8,
	 * keys are appended as is, and null or empty values become key= with nothing after it. Pair
	 * order follows the map's iteration order, which for the HashMaps built here is not the put
	 * order. For example, {"email":"a b@c", "code":null} gives email=a+b%40c&code=, with the two
	 * pairs in either order. A null map throws on entrySet inside the try, so the result is an
	 * empty string.
	 */
	private String paramEncode(Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null || entry.getValue().equals("")) {
					sb.append(entry.getKey()).append("=").append("")
							.append("&");
					continue;
				}
				sb.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), "utf-8"))
						.append("&");
			}
			// Drops the trailing '&' left by the loop. With an empty map the buffer is empty,
			// deleteCharAt(-1) throws, the catch below swallows the exception, and the method
			// returns an empty string.
			sb.deleteCharAt(sb.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * One request, where params[0] is the full URL and params[1] is the encoded body. It is an
	 * inner class, so every task reads and writes the enclosing singleton's sessionId. The dialog
	 * field is written by the UI runnable in onPreExecute and read by the one in onPostExecute, so
	 * both accesses happen on the UI thread.
	 */
	class HYGameAcyncTask extends AsyncTask<String, Integer, String> {
		private JallaRenHttpsResult mRes;
		private boolean bShowLoading;
		private String loadingMsg;
		private JallaRenLoadingDialog loadingDialog;
		private Activity activity;

		/**
		 * Stores the callback, the dialog flag and its message, and the Activity. The Activity
		 * both hosts the dialog and is used to post UI work. Nothing is checked here: a null
		 * activity only fails later, when a dialog is requested.
		 */
		public HYGameAcyncTask(Activity activity, String loadingMsg,
				boolean showLoading, JallaRenHttpsResult res) {
			mRes = res;
			bShowLoading = showLoading;
			this.activity = activity;
			this.loadingMsg = loadingMsg;
		}

		/**
		 * executeOnExecutor calls this synchronously on the thread that submits the task, before
		 * the task is queued. runOnUiThread keeps the dialog work on the UI thread even when a
		 * request method is called from a background thread; in that case the dialog may appear
		 * after the request has already started.
		 */
		@Override
		protected void onPreExecute() {
			Log.d(LOG_TAG, "onPreExecute >>>>>>>>>>>>>>>>>>");
			super.onPreExecute();
			// 进度条
			if (bShowLoading) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A new dialog is built for every task. Several requests submitted in
						// quick succession can therefore each show their own dialog while they
						// wait behind one another in the executor queue.
						loadingDialog = new JallaRenLoadingDialog(activity, loadingMsg);
						if (!loadingDialog.isShowing()) {
							loadingDialog.show();
						}
					}
				});
			}
		}

		// 不支持NetWork主线程网络请求
		@Override
		protected String doInBackground(String... params) {
			// Stays null unless a 200 response is read to the end, so every error path reaches the
			// callback as null.
			String result = null;
			HttpURLConnection connection = null;
			try {

				Log.d(LOG_TAG, "doInBackground >>>>>>>>>>>>>>>>>>  url = " + params[0]);
				// A null body is replaced by the literal "0", so getBytes below always has a
				// string to encode.
				if (params[1] == null) {
					params[1] = "0";
				}
				// An unparsable address throws MalformedURLException. It is caught below, and the
				// task yields null without opening a connection.
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Accept", "application/json;charset=UTF-8");
				// The method and doOutput must be set before getOutputStream, because that call
				// connects and the method cannot be changed once connected.
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				// A timeout surfaces as SocketTimeoutException, which is an IOException, so it
				// ends in the null-result path rather than reaching the callback as an error.
				connection.setConnectTimeout(30000); // 连接超时 :30s
				connection.setReadTimeout(30000); // 读取超时 :30s
				// The cookie header has to be added before the connection opens; request
				// properties cannot be changed after getOutputStream connects.
				if (sessionId != null) {
					connection.setRequestProperty("cookie", sessionId);
				}

				// The body must be fully written and closed before any response header or status
				// is read. Reading the response ends the request phase, and writing afterwards
				// would fail.
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				// getBytes() uses the platform default charset, which is UTF-8 on Android.
				// paramEncode has already escaped the values, but the keys go out unescaped.
				out.write(params[1].getBytes());
				out.flush();
				out.close();

				// getHeaderField waits for the response. Only the first response with a set-cookie
				// header sets the session: for example, "sid=abc123; Path=/; HttpOnly" stores
				// "sid=abc123".
				if (sessionId == null) {
					String sessionStr = connection.getHeaderField("set-cookie");
					if (sessionStr != null) {
						// When there is no ';', indexOf returns -1 and the whole header value is
						// kept as the cookie.
						int end = sessionStr.indexOf(";");
						sessionId = end >= 0 ? sessionStr.substring(0, end) : sessionStr;
					}
				}
				// Logs only whether a session exists, not the cookie value.
				Log.d(LOG_TAG, "sessionId set >>>>>>>>>>>>>>>> = " + (sessionId != null));
				int responseCode = connection.getResponseCode();
				Log.e(LOG_TAG, "statusCode = " + responseCode);
				// Any other status leaves result null, and the body of a non-200 response is never
				// read, so the callback cannot tell an HTTP error from a network failure.
				if (responseCode == HttpURLConnection.HTTP_OK) { // 请求成功，按字节接收数据
					InputStream inputStream = connection.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Copies the stream at most 1024 bytes per read until read returns -1 at end
					// of stream. The ByteArrayOutputStream grows as needed, so the body size is
					// not limited by the buffer.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					inputStream.close();
					bos.close();
					// Decodes with the platform default charset, not with any charset the server
					// declares in its headers.
					result = new String(bos.toByteArray());
				}
			} catch (MalformedURLException e) {
				// Both catches only print the stack trace. The task then returns the still-null
				// result, and the callback receives null.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// httpUrlConnection 资源释放
				if (connection != null) { // 关闭连接
					// Runs on every path, including after exceptions, so each request releases its
					// connection before the next queued task starts.
					connection.disconnect();
				}
			}
			return result;
		}

		/**
		 * AsyncTask runs this on the UI thread. Activity.runOnUiThread executes immediately when
		 * already on the UI thread, so the dialog is dismissed before the callback below runs.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// 进度条
			if (bShowLoading) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Null only if onPreExecute did not create a dialog. In practice
						// bShowLoading is the same flag in both places, so this is a guard.
						// Once the activity is destroyed (left or turned), its windows are gone
						// and dismissing would throw, so the dialog is left alone.
						if (loadingDialog != null) {
							if (loadingDialog.isShowing() && !activity.isDestroyed()) {
								loadingDialog.dismiss();
							}
						}
					}
				});
			}
			// Logs -1 for a null result, which separates failures from an empty 200 body of length
			// 0.
			Log.e(LOG_TAG, "onPostExecute >>>>>>>>>>>>>>>>>result length = " + (result == null ? -1 : result.length()));
			// The callback receives the raw body string, or null; any parsing of the response is
			// left to the callback.
			mRes.result(result);
		}

		/**
		 * Only logs; progress values are neither shown nor forwarded to the callback.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.d(LOG_TAG, "onProgressUpdate >>>>>>>>>>>>>>>>>>");
		}
	}

	// 发送通用POST请求
	public void jallarenDoPostAction(Activity activity, String requrl, Map<String, String> params, boolean bShowLoading,
			String loadingMsg, JallaRenHttpsResult res) {
		// Generic entry point: the caller supplies the full URL and the fields, and the task is
		// queued behind any earlier request. If building or submitting the task throws, the error
		// is only logged and res is never called. A null params map sends an empty body.
		try {

			HYGameAcyncTask task = new HYGameAcyncTask(activity, loadingMsg, bShowLoading, res);
			task.executeOnExecutor(threadExecutor, requrl, paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 获取初始化参数
	public void jallarenGetInitConfig(Activity activity, JallaRenHttpsResult res) {
		// Fetches config with the app id and current language, and shows a dialog with the
		// jallaren_loading_web resource message. A failure while loading that string is caught
		// below, and then no request is sent.
		try {
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_web"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", JallaRenAppInfo.getAppId(activity));
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Interface/getConfig", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 发送邮箱验证码
	public void jallarenSendCode(Activity activity, String email, String type, String sign, JallaRenHttpsResult res) {
		try {
			// Requests an email code for the given type. The email, type and sign come from the
			// caller; the app id and language are read here.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_getemailcode"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", JallaRenAppInfo.getAppId(activity));
			params.put("email", email);
			params.put("type", type);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/sendEmail", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 邮箱注册
	public void jallarenEmailRegister(Activity activity, String account, String code, String picCode,
			String passwordMd5, String deviceid, String appid, String bundleid, String uuid, String sign,
			JallaRenHttpsResult res) {
		try {
			// Builds an email registration. The channel is read from app info, but the app id and
			// bundle id are taken from the caller rather than read here.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_register"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("email", account);
			// A null code or picCode makes equals throw NullPointerException, which the catch
			// below logs, so no request is sent and res is never called. An empty code or captcha
			// leaves the field out instead of sending it empty.
			if (!code.equals("")) {
				params.put("code", code);
			}
			if (!picCode.equals("")) {
				params.put("captcha", picCode);
			}

			params.put("password", passwordMd5);
			params.put("deviceid", deviceid);
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("app_id", appid);
			params.put("bundleId", bundleid);
			// A null uuid is left out. Other null values in this map are sent by paramEncode as
			// key= with no value rather than omitted.
			if (uuid != null) {
				params.put("uuid", uuid);
			}
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/registerForEmail", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 账号注册
	public void jallarenRegister(Activity activity, String account, String passwordMd5, String deviceid, String appid,
			String bundleid, String sign, JallaRenHttpsResult res) {
		try {
			// Plain account registration sends username instead of email and has no code, captcha
			// or uuid fields.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_register"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("username", account);
			params.put("password", passwordMd5);
			params.put("deviceid", deviceid);
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("app_id", appid);
			params.put("bundleId", bundleid);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/register", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 快速登录
	public void jallarenQuickLogin(Activity activity, String sign, JallaRenHttpsResult res) {
		try {
			// Device login reads every field from the app and device helpers itself; only the sign
			// comes from the caller.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_getcode"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("app_id", JallaRenAppInfo.getAppId(activity));
			params.put("bundleId", JallaRenAppInfo.getBundleId(activity));
			params.put("version", JallaRenDeviceInfo.getSystemVersion());
			params.put("device_name", JallaRenDeviceInfo.getDeviceModel());
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/DeviceIdLogin", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 账号登录
	public void jallarenGetLoginCode(Activity activity, String account, String passwordMd5, String deviceid,
			String appId, String bundleId, String sign, JallaRenHttpsResult res) {
		try {
			// Password login sends the same device fields as the device login, plus the username
			// and password supplied by the caller.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_getcode"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("username", account);
			params.put("password", passwordMd5);
			params.put("deviceid", deviceid);
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("app_id", appId);
			params.put("bundleId", bundleId);
			params.put("version", JallaRenDeviceInfo.getSystemVersion());
			params.put("device_name", JallaRenDeviceInfo.getDeviceModel());
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/login", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 通过code获取token
	public void getTokenByCode(Activity activity, String code, String version, String appId, String appSecret,
			JallaRenHttpsResult res) {
		try {
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_gettoken"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			// grant_type and redirect_uri are fixed literals here; only the code, version, client
			// id and client secret vary between calls.
			params.put("grant_type", "authorization_code");
			params.put("client_id", appId);
			params.put("client_secret", appSecret);
			params.put("redirect_uri", "obb");
			params.put("code", code);
			params.put("version", version);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/token", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 通过token获获取用户信息
	public void getUserInfoByToken(Activity activity, String token, JallaRenHttpsResult res) {

		try {
			// Sends only the access token and language, so which user is returned depends on the
			// token and the stored session cookie.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_getuserinfo"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", token);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/me", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 获取随机账号
	public void getRandomAccount(Activity activity, JallaRenHttpsResult res) {
		try {
			// Sends only the language field.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_getrandom"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/randomMember", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 邮箱_修改密码
	public void jallarenChangePwdByEmail(Activity activity, String email, String code, String newPasswordMd5, String appid,
										 String sign, JallaRenHttpsResult res) {
		try {
			// Changes the password through an email code. Unlike jallarenChangePwd it sends no old
			// password, second new password, device id or channel.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_changepwd"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("email", email);
			params.put("code", code);
			params.put("newpwd", newPasswordMd5);
			params.put("app_id", appid);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/changePwdForEmail", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 修改密码
	public void jallarenChangePwd(Activity activity, String account, String oldPasswordMd5, String newPasswordMd5,
			String newPassword2Md5, String deviceid, String appid, String sign, JallaRenHttpsResult res) {
		try {
			// Sends the old password and the new one twice (newpwd and newpwd2), plus the device
			// id and channel.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_changepwd"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("username", account);
			params.put("oldpwd", oldPasswordMd5);
			params.put("newpwd", newPasswordMd5);
			params.put("newpwd2", newPassword2Md5);
			params.put("deviceid", deviceid);
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("app_id", appid);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/changePassWord", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// FaceBook 登录
	public void jallarenVerifyFbLoginToken(Activity activity, String appid, String access_token, String deviceid,
			String bundleid, String sign, JallaRenHttpsResult res) {
		try {
			// Third-party logins below share one field layout: a provider token, the caller's
			// device, app and bundle ids, and channel, OS version and model read here, plus sign
			// and language. This one sends the token as access_token.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_fblogin"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", access_token);
			params.put("deviceid", deviceid);
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("app_id", appid);
			params.put("bundleId", bundleid);
			params.put("version", JallaRenDeviceInfo.getSystemVersion());
			params.put("device_name", JallaRenDeviceInfo.getDeviceModel());
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/FaceBookLogin", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 华为登录
	public void jallarenVerifyHuaWeiLoginToken(Activity activity, String appid, String token, String deviceid,
			String bundleid, String sign, JallaRenHttpsResult res) {
		try {
			// Same layout as the Facebook login, but with the Huawei loading message and endpoint.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_huaweilogin"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", token);
			params.put("deviceid", deviceid);
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("app_id", appid);
			params.put("bundleId", bundleid);
			params.put("version", JallaRenDeviceInfo.getSystemVersion());
			params.put("device_name", JallaRenDeviceInfo.getDeviceModel());
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/HuaWeiLoginForClient", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// Google 登录
	public void jallarenVerifyGoogleLoginToken(Activity activity, String appid, String id_token, String deviceid,
			String bundleid, String sign, JallaRenHttpsResult res) {
		try {
			// Sends the provider token under id_token instead of access_token.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_googlelogin"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("id_token", id_token);
			params.put("deviceid", deviceid);
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("app_id", appid);
			params.put("bundleId", bundleid);
			params.put("version", JallaRenDeviceInfo.getSystemVersion());
			params.put("device_name", JallaRenDeviceInfo.getDeviceModel());
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/GoogleLogin", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// Apple 登录
	public void jallarenVerifyAppleLoginToken(Activity activity, String appid, String code, String id_token, String deviceid,
			String bundleid, String sign, JallaRenHttpsResult res) {
		try {
			// The only provider login here that sends both an authorization code and an id_token.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_applelogin"), true, res);

			Map<String, String> params = new HashMap<String, String>();

			params.put("code", code);
			params.put("id_token", id_token);
			params.put("deviceid", deviceid);
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("app_id", appid);
			params.put("bundleId", bundleid);
			params.put("version", JallaRenDeviceInfo.getSystemVersion());
			params.put("device_name", JallaRenDeviceInfo.getDeviceModel());
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/AppStoreLogin", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// naver 登录
	public void jallarenVerifyNaverLoginToken(Activity activity, String appid, String naverToken, String deviceid,
			String bundleid, String sign, JallaRenHttpsResult res) {
		try {
			// Same layout as the Facebook login, with the Naver token sent as access_token.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_naverlogin"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", naverToken);
			params.put("deviceid", deviceid);
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("app_id", appid);
			params.put("bundleId", bundleid);
			params.put("version", JallaRenDeviceInfo.getSystemVersion());
			params.put("device_name", JallaRenDeviceInfo.getDeviceModel());
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/NaverLogin", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 创建订单
	public void jallarenCreateOrder(Activity activity, String userid, String token, String platform, String orderId,
			String productName, String productId, String price, String extendInfo, String serverId, String order_type,
			String extra, String roleId, String roleName, String sign, JallaRenHttpsResult res) {
		try {
			// The price is sent under the key "account", and serverId is sent twice, as both
			// gateway and server_id. version here is the app version code, not the OS version that
			// the login calls send, and imei carries the Android ID.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_createorder"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", token);
			params.put("user_id", userid);
			params.put("product_name", productName);
			params.put("product_id", productId);
			params.put("account", price);
			params.put("app_order_id", orderId);
			params.put("app_name", JallaRenAppInfo.getAppName(activity));
			params.put("gamename", JallaRenAppInfo.getBundleId(activity));
			params.put("client_id", JallaRenAppInfo.getAppId(activity));
			params.put("gateway", serverId);
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("platform", platform);
			params.put("order_type", order_type);
			params.put("extra", extra);
			params.put("extend", extendInfo);
			params.put("version", JallaRenAppInfo.getAppVersionCode(activity));
			params.put("imei", JallaRenDeviceInfo.getAndroidID(activity));
			params.put("server_id", serverId);
			params.put("role_id", roleId);
			params.put("role_name", roleName);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/create_order_new", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 获取产品信息
	public void jallarenGetProductInfo(Activity activity, String productId, String sign, JallaRenHttpsResult res) {
		try {
			// The device id comes from getAndroidID rather than from the caller, and unlike most
			// calls no language field is sent.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_createorder"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", JallaRenAppInfo.getAppId(activity));
			params.put("product_id", productId);
			params.put("deviceid", JallaRenDeviceInfo.getAndroidID(activity));
			params.put("bundleId", JallaRenAppInfo.getBundleId(activity));
			params.put("sign", sign);
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/getProduct", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 获取Mycard授权码
	public void jallarenGetMyCardAuthCode(Activity activity, String deviceid, String appid, String bundleid,
			String orderId, String sign, JallaRenHttpsResult res) {
		try {
			// Sends the order, bundle, device and app ids with sign and language to get a MyCard
			// auth code.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_createorder"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("order_id", orderId);
			params.put("bundleId", bundleid);
			params.put("deviceid", deviceid);
			params.put("app_id", appid);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Mycard/getAuthcode", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 获取Payermax支付的token
	public void jallarenGetPayermaxToken(Activity activity, String deviceid, String appid, String bundleid,
			String orderId, String sign, JallaRenHttpsResult res) {
		try {
			// Sends the same field set as the MyCard auth-code request; only the endpoint differs.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_createorder"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("order_id", orderId);
			params.put("bundleId", bundleid);
			params.put("deviceid", deviceid);
			params.put("app_id", appid);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/getPayerMaxParam", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 订单支付成功,再次向服务器发送令牌
	public void jallarenVerifyMyCardOrder(Activity activity, String deviceid, String appid, String bundleid,
			String orderId, String description, String sign, JallaRenHttpsResult res) {
		try {
			// Adds a description to the usual order fields and queries the MyCard trade endpoint.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_verifyorder"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("order_id", orderId);
			params.put("bundleId", bundleid);
			params.put("deviceid", deviceid);
			params.put("app_id", appid);
			params.put("description", description);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/mycard/tradeQuery", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 谷歌支付再次向服务器发送订单信息
	public void jallarenVerifyGoogleOrder(Activity activity, String user_id, String orderid, String client_id,
			String client_package, String client_version, String originalJson, String sign, JallaRenHttpsResult res) {
		try {
			// Forwards the purchase JSON under originalJson, along with the user id and client
			// package and version.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_verifyorder"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("orderid", orderid);
			params.put("client_id", client_id);
			params.put("client_package", client_package);
			params.put("client_version", client_version);
			params.put("originalJson", originalJson);
			params.put("user_id", user_id);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/notifyGoogle", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 华为支付再次向服务器发送订单信息
	public void jallarenVerifyHuaWeiOrder(Activity activity, String orderid, String client_id, String client_package,
			String client_version, String InAppPurchaseData, String sign, JallaRenHttpsResult res) {
		try {
			// Same shape as the Google notify, but the purchase data goes under InAppPurchaseData
			// and no user_id is sent.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_verifyorder"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("orderid", orderid);
			params.put("client_id", client_id);
			params.put("client_package", client_package);
			params.put("client_version", client_version);
			params.put("InAppPurchaseData", InAppPurchaseData);

			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/notifyHuaWei", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 从服务器获取订单状态
	public void jallarenCheckOrderStatus(Activity activity, String deviceid, String appid, String bundleid, String orderId,
			String sign, JallaRenHttpsResult res) {
		try {
			// Sends the same order field set as the MyCard auth request, but to the generic
			// tradeQuery endpoint.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_verifyorder"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("order_id", orderId);
			params.put("bundleId", bundleid);
			params.put("deviceid", deviceid);
			params.put("app_id", appid);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/tradeQuery", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 上传激活
	public void jallarenUploadActive(Activity activity, JallaRenHttpsResult res) {
		try {
			// showLoading is false and the message is empty, so no dialog is created and the
			// request runs silently.
			HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", JallaRenAppInfo.getAppId(activity));
			params.put("imei", JallaRenDeviceInfo.getAndroidID(activity));
			// idfa is always empty, so paramEncode emits idfa= with no value.
			params.put("idfa", "");
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("model", JallaRenDeviceInfo.getDeviceModel());
			params.put("os", JallaRenDeviceInfo.getSystemVersion());
			params.put("platform", "android");
			params.put("gamename", JallaRenAppInfo.getBundleId(activity)); // 包名
			params.put("language", JallaRenLanguage.getLanguage(activity));

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/install", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 上传角色创建
	public void jallarenUploadRoleCreate(Activity activity, String userid, String roleid, String roleName,
			String rolelevel, String serverid, String serverName, String roleCreateTime, String sign) {
		try {
			// The callback does nothing, so the response is fetched and then discarded, and
			// failures are not reported to the caller.
			HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, new JallaRenHttpsResult() {

				@Override
				public void result(String res) {
				}
			});

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", JallaRenAppInfo.getAppId(activity));
			params.put("user_id", userid);
			params.put("deviceid", JallaRenDeviceInfo.getAndroidID(activity));
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("bundleId", JallaRenAppInfo.getBundleId(activity));
			params.put("server_id", serverid);
			params.put("server_name", serverName);
			params.put("role_id", roleid);
			params.put("role_name", roleName);
			params.put("role_level", rolelevel);
			params.put("role_create_time", roleCreateTime);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/create", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 进入游戏上传角色信息
	public void jallarenUploadRoleLogin(Activity activity, String userid, String roleid, String roleName,
			String rolelevel, String serverid, String serverName, String roleCreateTime, String sign, String roleVip,
			String rolePower) {
		try {
			// Also discards the response. This call adds vip_level and score to the role-creation
			// field set.
			HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, new JallaRenHttpsResult() {

				@Override
				public void result(String res) {
				}
			});

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", JallaRenAppInfo.getAppId(activity));
			params.put("user_id", userid);
			params.put("deviceid", JallaRenDeviceInfo.getAndroidID(activity));
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("bundleId", JallaRenAppInfo.getBundleId(activity));
			params.put("server_id", serverid);
			params.put("server_name", serverName);
			params.put("role_id", roleid);
			params.put("role_name", roleName);
			params.put("role_level", rolelevel);
			params.put("role_create_time", roleCreateTime);
			params.put("sign", sign);

			params.put("language", JallaRenLanguage.getLanguage(activity));
			params.put("vip_level", roleVip);
			params.put("score", rolePower);
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/gameLogin", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 角色升级
	public void jallarenUploadRoleLevelUp(Activity activity, String userid, String roleid, String roleName,
			String rolelevel, String serverid, String serverName, String roleCreateTime, String sign) {
		try {
			// Sends the same fields as role creation to the level endpoint, again with a callback
			// that ignores the result.
			HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, new JallaRenHttpsResult() {

				@Override
				public void result(String res) {
				}
			});

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", JallaRenAppInfo.getAppId(activity));
			params.put("user_id", userid);
			params.put("deviceid", JallaRenDeviceInfo.getAndroidID(activity));
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("bundleId", JallaRenAppInfo.getBundleId(activity));
			params.put("server_id", serverid);
			params.put("server_name", serverName);
			params.put("role_id", roleid);
			params.put("role_name", roleName);
			params.put("role_level", rolelevel);
			params.put("role_create_time", roleCreateTime);
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/level", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 获取玩家的充值信息
	public void jallarenGetUserPayData(Activity activity, String token, JallaRenHttpsResult res) {
		try {
			// No dialog is shown; sends only the token and language.
			HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", token);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/User/getStatData", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 获取图片认证码
	public void jallarenGetCodeImage(Activity activity, String appid, String uuid, JallaRenHttpsResult res) {
		try {
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_web"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", appid);
			params.put("uuid", uuid);
			params.put("language", JallaRenLanguage.getLanguage(activity));

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Interface/getCodeImage", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// 检测玩家VIP状态
	public void checkVipStatus(Activity activity, String accessToken, String serverId, String roleId,
			JallaRenHttpsResult res) {
		try {
			// A loading message is fetched, but showLoading is false, so it is never displayed. No
			// sign or language field is sent.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_web"), false, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", accessToken);
			params.put("server_id", serverId);
			params.put("role_id", roleId);

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/queryVipService", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}
	
	// 上传Firebase推送token
	public void uploadFirebasePushToken(Activity activity, String type, String pushToken, String appid, String deviceid, String sign,
			JallaRenHttpsResult res) {
		try {
			// The device id goes under the key device_id, while other calls use deviceid. platform
			// is fixed to "android".
			HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("token", pushToken);
			params.put("app_id", appid);
			params.put("device_id", deviceid);
			params.put("platform", "android");
			params.put("type", type);
			params.put("sign", sign);

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Interface/submitFireBaseToken", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}
	
	// 获取退款信息列表
	public void getRefundOrderList(Activity activity, String userId, String token, String sign, JallaRenHttpsResult res) {
		try {
			// The device id is read with getDeviceID here, not getAndroidID; no dialog is shown.
			HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", token);
			params.put("app_id", JallaRenAppInfo.getAppId(activity));
			params.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
			params.put("bundleId", JallaRenAppInfo.getBundleId(activity));
			params.put("user_id", userId);
			params.put("sign", sign);

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/getRefundOrderList", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}
	
	// 获取VFive的Noticie信息
	public void getVFiveNoticeList(Activity activity, String sign, JallaRenHttpsResult res) {
		try {
			// Sends only the app, device and bundle ids with sign; no dialog and no language
			// field.
			HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", JallaRenAppInfo.getAppId(activity));
			params.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
			params.put("bundleId", JallaRenAppInfo.getBundleId(activity));
			params.put("sign", sign);

			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Interface/getNotice", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}
	
	// 绑定TikTok账号
	public void bindTikTokId(Activity activity, String access_token, String code, String code_verifier, String redirect_uri, JallaRenHttpsResult res) {
		
		try {
			// Sends only four caller-supplied fields, with no app id, sign or language, and shows
			// the token-loading dialog.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_gettoken"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", access_token);
			params.put("code_verifier", code_verifier);
			params.put("redirect_uri", redirect_uri);
			params.put("code", code);
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/personal/bindTikTokId", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	// Tiktok 登录
	public void jallarenVerifyTiktokLoginToken(Activity activity, String authCode, String codeVerifier, String redirectUri, String sign,
			JallaRenHttpsResult res) {
		try {
			// Combines the PKCE-style code and code_verifier from the caller with the same device
			// and app fields as the other provider logins.
			HYGameAcyncTask task = new HYGameAcyncTask(activity,
					JallaRenRes.getString(activity, "jallaren_loading_gettoken"), true, res);

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_id", JallaRenAppInfo.getAppId(activity));
			params.put("code", authCode);
			params.put("code_verifier", codeVerifier);
			params.put("redirect_uri", redirectUri);
			params.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
			params.put("channel", JallaRenAppInfo.getAppChannel(activity));
			params.put("bundleId", JallaRenAppInfo.getBundleId(activity));
			params.put("version", JallaRenDeviceInfo.getSystemVersion());
			params.put("device_name", JallaRenDeviceInfo.getDeviceModel());
			params.put("sign", sign);
			params.put("language", JallaRenLanguage.getLanguage(activity));
			task.executeOnExecutor(threadExecutor,
					JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/TiktokLogin", paramEncode(params));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(LOG_TAG, e.getMessage());
		}
	}
}
