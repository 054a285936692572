/*
 * Wraps a single WebView in a frame and splits navigation in two: ordinary URLs load in the
 * WebView, while action URLs go by port number to one of five optional listeners. Request actions
 * go out over AppConfig's getJyConnection with their fields sorted and, on request, signed. The
 * answer or error is merged into the HttpServer value map, and progress stops. The listeners and
 * the server are set after construction and may stay null; an action whose listener is null
 * reports false.
 */
package com.zalravel.tzt.android.widget.webview;

import TztNetWork.Packet;
import TztNetWork.Request;
import TztNetWork.ResponseListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalravel.tzt.android.config.AppConfig;
import com.zalravel.tzt.android.data.util.ResUtils;
import com.zalravel.tzt.android.widget.server.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hosts the app's pages in a WebView and hands the pages' actions to the listeners. A page asks
 * for an action by going to http://action:NUMBER/?name=value&..., the numbers below; the
 * parameters reach the listener as the map. Where no listener takes an action, nothing happens.
 * A server request's answer is put into the local server's values, where the page reads it.
 */
public class TztWebView extends FrameLayout implements ResponseListener {
	public static final String ACTION_HOST = "action";
	public static final int ACTION_RETURN_BACK = 10002;
	public static final int ACTION_FINISH_VIEW = 10003;
	public static final int ACTION_CALL = 10004;
	public static final int ACTION_PAGE_TYPE = 10005;
	public static final int ACTION_STOCK = 10006;
	public static final int ACTION_PHOTOGRAPH = 10050;
	public static final int ACTION_OPEN_VIDEO = 10051;
	public static final int ACTION_SHARE_QQSPACE = 10052;
	public static final int ACTION_SHARE_WEIBO = 10053;
	public static final int ACTION_SHARE_WEIXIN = 10054;
	public static final int ACTION_REQUEST_CER = 10060;
	public static final int ACTION_INFO = 10061;
	public static final int ACTION_CREATE_P10 = 10062;
	/** function=N, the data, and sign=1 with certtype to sign it; localdata=k1,k2 adds app data. */
	public static final int ACTION_REQUEST = 10070;
	/** A request that also carries the picture at path (relative to the app's files). */
	public static final int ACTION_UPLOAD_IMAGE = 10071;

	/**
	 * closeCurrWebView replaces this object, so callers should fetch it through getCurWebView each
	 * time.
	 */
	private WebView current;
	private HttpServer webServer;
	/**
	 * Every action URL sets this from its goback parameter, so only the latest action decides.
	 */
	private boolean goBackOnLoad = false;
	private TztWebViewClientUrlDealListener urlDealListener;
	private TztWebViewProgressListener progressListener;
	private TztWebViewRequestListener requestListener;
	private TztWebViewAudioListener audioListener;
	private TztWebViewCERRequestListener certListener;

	public TztWebView(Context context) {
		this(context, null);
	}

	public TztWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addWebView();
	}

	private void addWebView() {
		current = new WebView(getContext());
		current.getSettings().setJavaScriptEnabled(true);
		current.setWebViewClient(new PageClient());
		addView(current);
	}

	public void loadUrl(String url) {
		if (!handleUrl(url)) {
			current.setTag(url);
			current.loadUrl(url);
		}
	}

	/** True when the URL was an action, or the url-deal listener took it. */
	boolean handleUrl(String url) {
		Uri uri = Uri.parse(url);
		Map<String, String> params = new HashMap<String, String>();
		// getQueryParameterNames throws on opaque URIs such as mailto:, so those reach the
		// listener with an empty map.
		if (uri.isHierarchical()) {
			for (String name : uri.getQueryParameterNames())
				params.put(name, uri.getQueryParameter(name));
		}
		if (ACTION_HOST.equals(uri.getHost())) {
			goBackOnLoad = "1".equals(params.get("goback"));
			// The action's own answer is dropped; any action URL counts as handled, so the WebView
			// never tries to load host action.
			doAction(uri.getPort(), params);
			return true;
		}
		return urlDealListener != null && urlDealListener.OnLoadingUrl(url, params);
	}

	/**
	 * Answers whether a listener took the action; the upload and request actions change the params
	 * map they are given.
	 */
	boolean doAction(int action, Map<String, String> params) {
		TztWebViewClientUrlDealListener url = urlDealListener;
		TztWebViewAudioListener media = audioListener;
		switch (action) {
		case ACTION_RETURN_BACK:
			return url != null && url.OnReturenBack();
		case ACTION_FINISH_VIEW:
			return url != null && url.OnFinishCurrentView();
		case ACTION_CALL:
			return url != null && url.OnActionCall(params.get("phone"), params);
		case ACTION_PAGE_TYPE:
			return url != null && url.OnActionPageType(action, params.get("pagetype"), params);
		case ACTION_STOCK:
			return url != null && url.OnActionStock(params.get("code"), params.get("name"));
		case ACTION_INFO:
			return url != null && url.OnLoad10061(params.get("url"));
		case ACTION_PHOTOGRAPH:
			// Photo and video pass errno 0, an empty message, and the URL's parameters as the
			// third argument.
			return media != null && media.onPhotograph(0, "", params);
		case ACTION_OPEN_VIDEO:
			return media != null && media.onOpenVideo(0, "", params);
		case ACTION_SHARE_QQSPACE:
			return media != null && media.onShareQQSpace(action, params.get("title"), params);
		case ACTION_SHARE_WEIBO:
			return media != null && media.onShareSinaWeiBo(action, params.get("title"), params);
		case ACTION_SHARE_WEIXIN:
			return media != null && media.onShareWeiXin(action, params.get("title"), params);
		case ACTION_REQUEST_CER:
			// Certificate actions report true whenever a listener exists, whatever the listener
			// does.
			if (certListener != null)
				certListener.onRequestCER(action, "", params);
			return certListener != null;
		case ACTION_CREATE_P10:
			if (certListener != null)
				certListener.onCreateP10(action, "", params);
			return certListener != null;
		case ACTION_UPLOAD_IMAGE:
			// path is removed so it is neither sent nor signed; a relative path such as
			// photo/front.jpg resolves under getFilesDir().
			File file = new File(params.remove("path"));
			if (!file.isAbsolute())
				file = new File(getContext().getFilesDir(), file.getPath());
			try (InputStream in = new FileInputStream(file)) {
				byte[] image = ResUtils.readAll(in);
				// The picture joins the other fields as one-line Base64 under image, so it is
				// sorted and signed along with them.
				params.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
				if (media != null)
					params.putAll(media.getUpLoadImageAddParam(image));
			} catch (IOException e) {
				// An unreadable file ends the action with false, before any request is sent or
				// progress shown.
				return false;
			}
			return sendRequest(params);
		case ACTION_REQUEST:
			return sendRequest(params);
		default:
			// Unknown numbers do nothing, including -1, which getPort returns when the URL has no
			// port.
			return false;
		}
	}

	/** Signed text: the data fields sorted by name, "name=value" joined by '&'. */
	private boolean sendRequest(Map<String, String> params) {
		Request request = new Request(AppConfig.getInstance().getJyConnection(),
				ResUtils.toInt(params.remove("function")), this);
		// Control parameters come out first so only data is sent and signed:
		// function=26801&sign=1&certtype=0&account=A&amount=10000 leaves account and amount.
		String sign = params.remove("sign");
		String certType = params.remove("certtype");
		String localData = params.remove("localdata");
		params.remove("goback");
		// TreeMap orders the fields by name, which fixes both the send order and the signed text:
		// account comes before amount.
		Map<String, String> data = new TreeMap<String, String>(params);
		// localdata is ignored without a request listener; certdn and certsn come from certType's
		// certificate, other names from getLocalData, and names without a value are skipped.
		if (localData != null && requestListener != null) {
			for (String key : localData.split(",")) {
				String value = "certdn".equals(key) ? requestListener.getCertDN(certType)
						: "certsn".equals(key) ? requestListener.getCertSN(certType)
								: requestListener.getLocalData(key);
				if (value != null)
					data.put(key, value);
			}
		}
		StringBuilder signText = new StringBuilder();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			request.addParam(entry.getKey(), entry.getValue());
			// With account=A and amount=10000 the text is account=A&amount=10000, the same string
			// CertificateTest signs by hand.
			signText.append(signText.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
					.append(entry.getValue());
		}
		// Signing needs sign to be exactly "1" and a request listener; otherwise the fields go out
		// without signfields or signature.
		if ("1".equals(sign) && requestListener != null) {
			// signfields lists the names in the order used to build the text, for example
			// account,amount.
			request.addParam("signfields", String.join(",", data.keySet()));
			request.addParam("signature",
					requestListener.getSignature(signText.toString(), certType));
			// These extra fields are added after the signature and are not part of the signed
			// text.
			Map<String, String> signParams = requestListener.getSignatureAddParam(certType);
			for (Map.Entry<String, String> entry : signParams.entrySet())
				request.addParam(entry.getKey(), entry.getValue());
		}
		// Progress starts before send; onAnswer stops it when the answer or the error arrives.
		if (progressListener != null)
			progressListener.StartProgress();
		request.send();
		return true;
	}

	@Override
	public void onDataReceived(Object caller, Packet request, Packet response) {
		Map<String, String> values = new HashMap<String, String>();
		for (String name : response.fields.keySet())
			values.put(name, response.getString(name));
		onAnswer(values);
	}

	@Override
	public void onErrorReceived(Object caller, Packet request, String error) {
		// An error takes the shape of an answer, ErrorNo -1 plus the message, so pages read both
		// the same way.
		Map<String, String> values = new HashMap<String, String>();
		values.put("ErrorNo", "-1");
		values.put("ErrorMessage", error);
		onAnswer(values);
	}

	private void onAnswer(Map<String, String> values) {
		// Without a web server the answer is dropped, but progress still stops.
		if (webServer != null)
			webServer.putValues(values);
		if (progressListener != null)
			progressListener.StopProgress();
	}

	public boolean canGoBack() {
		return current.canGoBack();
	}

	public void goBack() {
		current.goBack();
	}

	public String getTitle() {
		return current.getTitle();
	}

	public WebView getCurWebView() {
		return current;
	}

	/** The URL the current page was asked to load. */
	public String getCurrWebTag() {
		// Null before the first loadUrl, and again after closeCurrWebView, whose new WebView has
		// no tag.
		return (String) current.getTag();
	}

	/** Drops the current page and its history; the next loadUrl starts afresh. */
	public void closeCurrWebView() {
		removeView(current);
		current.destroy();
		addWebView();
	}

	/** A page whose action asked for it (goback=1) is left when the app comes back to it. */
	public void GoBackOnLoad() {
		// The flag is cleared even when there is no history to go back to.
		if (goBackOnLoad && canGoBack())
			goBack();
		goBackOnLoad = false;
	}

	public void setWebServer(HttpServer webServer) {
		this.webServer = webServer;
	}

	public void setTztWebViewClientUrlDealListener(TztWebViewClientUrlDealListener listener) {
		urlDealListener = listener;
	}

	public void setTztWebViewProgressListener(TztWebViewProgressListener listener) {
		progressListener = listener;
	}

	public TztWebViewProgressListener getTztWebViewProgressListener() {
		return progressListener;
	}

	public void setTztWebViewRequestListener(TztWebViewRequestListener listener) {
		requestListener = listener;
	}

	public void setTztWebViewAudioListener(TztWebViewAudioListener listener) {
		audioListener = listener;
	}

	public void setTztWebViewCERRequestListener(TztWebViewCERRequestListener listener) {
		certListener = listener;
	}

	class PageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading action URLs and URLs the listener
			// claims.
			return handleUrl(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (progressListener != null)
				progressListener.StartPageProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressListener != null)
				progressListener.StopPageProgress();
		}
	}
}
