/*
 * Uploads form fields and byte arrays to a URL as one multipart/form-data POST on a background
 * thread, then reports the reply to an UpLoadListener. doInBackground first lets the subclass fill
 * mParams through beforeDoInbackground, then writes those fields with postParams, then one part
 * per entry of postimgs, and reads the body of a 200 reply as text. onPostExecute then picks the
 * callback: a task built from a PostParamter passes the raw text on, while the others parse it
 * with Gson and dispatch on its "ret" field. An empty string marks failure, with the reason left
 * in errmsg.
 */
package brivivel.cn.com.woschool.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import brivivel.cn.com.woschool.bean.PostParamter;
import brivivel.cn.com.woschool.listener.UpLoadListener;

/**
 * Subclasses must supply beforeDoInbackground; the task is started through AsyncTask's execute,
 * and doInBackground does not read the arguments it is given.
 */
public abstract class Fileupload extends AsyncTask<Void, Void, String> {
	// multipart boundary shared by the request header and the body parts
	private static final String BOUNDARY = "*Z*T*Z*T*Z*T*Z*Z*";
	private static final int TIMEOUT = 60000;

	private UpLoadListener mlistener;
	private String url;
	/**
	 * Set by doInBackground on failure and read by onPostExecute, which AsyncTask runs only after
	 * doInBackground returns.
	 */
	private String errmsg;
	/**
	 * Empty until beforeDoInbackground fills it; each entry becomes a text part that is written
	 * before any file part.
	 */
	Map<String,String> mParams = new HashMap<String, String>();

	/**
	 * Maps each part name to its bytes; the key is sent both as the part name and as its filename.
	 */
	private HashMap<String, byte[]> postimgs = new HashMap<String, byte[]>();
	private PostParamter paramter;

	public Fileupload(String path, UpLoadListener listener,
			HashMap<String, byte[]> imgs) {
		this.url = path;
		this.mlistener = listener;
		// The given map replaces the default empty one and may be null, which the upload loop
		// checks before use.
		this.postimgs = imgs;
	}

	public Fileupload(String path, byte[] img, UpLoadListener listener,
			String filename) {
		this.url = path;
		this.mlistener = listener;
		// A part is added only for a non-null image and a non-empty name; otherwise only the text
		// fields are sent.
		if (img != null && !filename.isEmpty()) {
			postimgs.put(filename, img);
		}
	}

	public Fileupload(PostParamter paramter, UpLoadListener listener) {
		this.url = paramter.getUrl();
		this.mlistener = listener;
		// A non-null paramter routes the reply through the "#loadnews" callbacks in onPostExecute
		// instead of the JSON parser.
		this.paramter = paramter;
	}

	public abstract void beforeDoInbackground(Map<String,String> params);

	@Override
	protected String doInBackground(Void... params) {
		beforeDoInbackground(mParams);
		// If the URL is malformed, _url stays null and openConnection below throws, which the
		// outer catch turns into errmsg and an empty result.
		URL _url = null;
		try {
			_url = new URL(url);
			Log.v("ycy", "url:" + url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) _url.openConnection();

			initPostConnection(conn);

			DataOutputStream ot = new DataOutputStream(conn.getOutputStream());

			if (mParams != null && mParams.size() != 0) {
				postParams(ot, mParams);
			}
			if (postimgs != null && postimgs.size() != 0) {
				for (Map.Entry<String, byte[]> map : postimgs.entrySet()) {
					// Each file part starts with a line break because postParams drops the final
					// one after the last field value, so this break ends that part before the next
					// delimiter.
					ot.writeBytes("\r\n");
					ot.writeBytes("--" + BOUNDARY + "\r\n");
					ot.writeBytes("Content-Disposition:form-data; name="
							+ map.getKey() + ";" + "filename=" + map.getKey()
							+ "\r\n");
					Log.d("HomeActivity", "filename:" + map.getKey());
					ot.writeBytes("\r\n");

					ot.write(map.getValue(), 0, map.getValue().length);
					Log.d("HomeActivity", "file length:" + map.getValue().length);
				}
			}
			// The body ends with the closing delimiter, whose leading line break ends the last part.
			ot.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			ot.flush();
			conn.connect();

			// Any status other than 200 counts as a failure and is recorded in errmsg with its
			// numeric code.
			if (conn.getResponseCode() == 200) {
				String resp = getStringFromNet(conn.getInputStream());
				Log.d("HomeActivity", "返回值dd：" + resp+","+conn.getResponseCode());
				return resp;
			} else {
				System.out.println("上传失败" + conn.getResponseMessage() + ","
						+ conn.getResponseCode());
				errmsg = "返回码1：" + conn.getResponseCode();
				Log.v("ycy", "上传失败1");
			}

		} catch (Exception e) {
			e.printStackTrace();
			errmsg = e.toString();
		}

		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// An empty result covers both a non-200 reply and any exception.
		if (paramter != null) {
			if (TextUtils.isEmpty(result)) {
				mlistener.onResultError("#loadnews", errmsg, paramter);
			} else {
				mlistener.onResultSuccess("#loadnews", result, paramter);
			}
		} else if (TextUtils.isEmpty(result)) {
			mlistener.onResultError(url, errmsg);
		} else {
			parseJson(result);
		}
	}

	private String getStringFromNet(InputStream in) throws IOException {
		ByteArrayOutputStream strBd = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int position;

		// Reads until end of stream and closes the stream itself, so callers need not close it.
		// The bytes are decoded once, so a character split between two reads stays whole.
		while ((position = in.read(buffer)) != -1) {
			strBd.write(buffer, 0, position);
		}
		in.close();
		return strBd.toString("UTF-8");
	}

	protected String parseJson(String response) {
		Log.d("HomeActivity","response:"+response);
		// Gson reads the reply as a flat map of strings; for {"ret":"success"}, ret is "success"
		// and onResultSuccess receives the whole map.
		Type type = new TypeToken<Map<String, String>>(){}.getType();
		Map<String, String> retMap = parseModelByType(
				response, type);

		String ret = retMap.get("ret");
		Log.d("HomeActivity","ret value:"+ret);
		if (TextUtils.equals(ret, "success")) {
			Log.d("HomeActivity","ret is success");
			mlistener.onResultSuccess(url, retMap);
		} else if (TextUtils.equals(ret, "error")) {
			mlistener.onResultError(url, retMap.get("errormsg"));
		}
		return ret;
	}

	public static void initPostConnection(HttpURLConnection conn) {
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "\tkeep-alive");
			conn.setRequestProperty("ENCTYPE", "multipart/form-data");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);

		} catch (ProtocolException e) {
			System.out.println("error:" + e.getMessage());
		}
	}

	/**
	 * A new Gson is built on each call, and T is inferred from the caller, so a mismatch between
	 * type and T surfaces only where the result is used.
	 */
	public static <T> T parseModelByType(String data, Type type) {
		Gson gson = new Gson();

		T target = gson.fromJson(data, type);
		return target;
	}

	public static <T> T parseModelByType(JsonElement elData, Type type) {
		Gson gson = new Gson();

		T target = gson.fromJson(elData, type);
		return target;
	}

	/**
	 * Called by doInBackground only with a non-empty map. For one field a=1 it writes
	 * "--BOUNDARY", a Content-Disposition line naming "a", a blank line and then "1", with no line
	 * break after the value.
	 */
	public static void postParams(OutputStream ot, Map<String,String> params)
			throws UnsupportedEncodingException, IOException {
		if (params != null) {
			StringBuilder postData = new StringBuilder();

			for (Map.Entry<String, String> nvp : params.entrySet()) {
				postData.append("--" + BOUNDARY + "\r\n");
				postData.append("Content-Disposition:form-data; name=\""
						+ nvp.getKey() + "\"\r\n");
				postData.append("\r\n");
				postData.append(nvp.getValue() + "\r\n");
				Log.d("HomeActivity","提交参数："+nvp.getKey()+"="+nvp.getValue());
				System.out
						.println("提交参数：" + nvp.getKey() + "=" + nvp.getValue());
			}
			// the trailing line break of the last value is dropped
			ot.write(postData.toString().substring(0,
					postData.length() - 2).getBytes());
			ot.flush();
		}
	}
}
