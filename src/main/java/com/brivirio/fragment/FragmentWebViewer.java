/*
 * Hosts a WebView in a fragment: the host calls startUrl before the view is created, then
 * onCreateView inflates the layout, configures the WebView and loads that URL, or finishes the
 * activity when none was set. MyWebViewClient sends each navigation through appLink, which
 * finishes the activity, opens the CS screen, hands the link to an outside browser, app or market
 * page, or loads it in place; load and certificate errors raise UDialog prompts. MyWebChromeClient
 * turns script alerts and confirms into the same dialog, hosts popup windows in a second WebView,
 * shows fullscreen video and starts an image picker. All dialogs share one UDialog, and
 * nDialogType, set just before each showDialog call, tells onClick what a button press means.
 */
package com.brivirio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivirio.activity.CsActivity;
import com.brivirio.signle.delicious.R;
import com.brivirio.util.Util;
import com.brivirio.view.MyWebView;
import com.brivirio.view.UDialog;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

import java.util.Locale;

/**
 * Implements UDialogClickListener so that button presses on mUDialog arrive at onClick.
 */
public class FragmentWebViewer extends Fragment implements UDialog.UDialogClickListener{
	private final String TAG = FragmentWebViewer.class.getSimpleName();
	
	private View rootView;
	private MyWebView wv;
	private UDialog mUDialog;
	/**
	 * Pending answer to the last script alert or confirm; onClick confirms or cancels it, and the
	 * page's script waits until then.
	 */
	private JsResult jsResult;
	private Activity activity;
	/**
	 * Set by openFileChooser and cleared in onActivityResult once a value is delivered, so each
	 * callback receives one value.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public static final int FILECHOOSER_RESULTCODE = 1;
	private MyWebChromeClient myWebChrome;
	/**
	 * Set by appLink just before the activity finishes; true only when the finish URL minus its
	 * marker is exactly "ok".
	 */
	public boolean isOK;  // 결과  확인여부
	
	/**
	 * Values of nDialogType; each selects the dialog text in showDialog and the action taken in
	 * onClick.
	 */
	private final int DIALOG_WEBVIEW_SCRIPT_OK = 0;
	private final int DIALOG_WEBVIEW_SCRIPT_SELECT = 1;
	private final int DIALOG_WEBLOAD_ERROR = 2;
	private final int DIALOG_DISCONNECT = 3;
	private final int DIALOG_SSL_ERROR = 4;
	
	private final Handler handler = new Handler();
	private ProgressBar m_webLoadingBar = null;
	/**
	 * URL of the last failed load; onPageFinished compares it with the finished URL, then resets
	 * it to empty.
	 */
	private String strErrorUrl = "";
	public ImageView iv_write;
	private ImageView iv_web_block;
	private String strWriteUrl = "";
	private String strLinkUrl = "";
	
	/**
	 * Must be set before each showDialog call, because onClick reads it to decide what the pressed
	 * button does.
	 */
	private int nDialogType;
	/**
	 * Kept until the certificate dialog is answered in onClick, which calls cancel or proceed on
	 * it.
	 */
	private SslErrorHandler mSslErrorHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		// When onCreateView runs again, the view inflated earlier is reused, while the dialog and
		// WebView setup are redone on it.
		if(rootView==null)
			rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		
		mUDialog = new UDialog(getActivity(), true);
		mUDialog.setUDialogClickListener(this);
		
		initDisplay(rootView);

		return rootView;
	}

	private void initDisplay(View v) {
		iv_web_block = v.findViewById(R.id.iv_web_block);
		
		wv = v.findViewById(R.id.wv_viewer);
		wv.setScrollbarFadingEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		// Multiple windows are enabled so that pages opening new windows reach
		// MyWebChromeClient.onCreateWindow.
		wv.getSettings().setSupportMultipleWindows(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		wv.setWebViewClient(new MyWebViewClient());
		myWebChrome = new MyWebChromeClient(activity);
		wv.setWebChromeClient(myWebChrome);
		// Exposes WebViewInterface to page scripts as the global object "android", so a page can
		// call android.finish().
		wv.addJavascriptInterface(new WebViewInterface(), "android");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
		
		// strLinkUrl starts as "", so unless startUrl was called first the activity is finished
		// instead of loading anything.
		if(TextUtils.isEmpty(strLinkUrl)){
			activity.finish();
		}else{
			urlLink(strLinkUrl);
		}
		
		// The load started above reports through callbacks that run after this method returns, so
		// the bar and write button are found before onPageStarted uses them.
		m_webLoadingBar = v.findViewById(R.id.pb_webpage_loading);
		
		iv_write = v.findViewById(R.id.iv_write);
		iv_write.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// strWriteUrl is set only in onPageFinished on Android 4.4, where the write button
				// is shown.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(strWriteUrl));
				startActivity(i);
			}
		});
	}

	/**
	 * Only stores the URL; it is loaded when initDisplay runs, so it has an effect only before the
	 * view is created.
	 */
	public void startUrl(String strUrl){
		strLinkUrl = strUrl;
	}
	
	public boolean isBackUrl() {
		// The popup's history is tried first, then the main page's; false means neither has a page
		// to go back to.
		if (myWebChrome != null && myWebChrome.newWebView != null && myWebChrome.newWebView.canGoBack()) {
			// 새창을 연 혹은 새창을띄운 페이지의 히스토리(내역)가 남아있을 때 뒤로가기
			myWebChrome.newWebView.goBack();
			return true;
		} else if (wv.canGoBack()) {
			// 메인 페이지의 히스토리(내역)가 남아있을 때 뒤로가기
			wv.goBack();
			return true;
		} else {	
			return false;
		}
	}
	
	private boolean isCs(String str) {
		// Case-insensitive test: the URL is lowercased with the English locale and searched for
		// the resource string, so that string must itself be lowercase to match.
		return str.toLowerCase(Locale.ENGLISH).indexOf(UUtil.getString(activity, R.string.cs)) > -1;
	}
	
	public void finish(){
		// The popup is torn down first, then the main WebView; after destroy, wv must not be used
		// again.
		if(myWebChrome != null)
			myWebChrome.finish();
		if(wv != null){
			wv.stopLoading();
			wv.clearHistory();
			wv.clearCache(true);
			wv.removeAllViews();
			wv.destroy();
		}
		System.gc();
	}
	
	public void urlLink(String strUrl) {
		wv.loadUrl(strUrl);
	}

	public void showDialog(int type) {
		// Only the load-error and disconnect types get text here; other types keep the text and
		// buttons set earlier, while title and cancel flag are reset below.
		nDialogType = type;
		switch (nDialogType) {
		case DIALOG_WEBLOAD_ERROR:
			mUDialog.setText(UUtil.getString(activity, R.string.dialog_webload_error));
			// With back history the second button reads "back page", without it "exit", matching
			// the NO branch in onClick.
			if (wv.canGoBack()) {
				mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_home_page), UUtil.getString(activity, R.string.dialog_btn_back_page));
			} else {
				mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_home_page), UUtil.getString(activity, R.string.dialog_btn_exit));
			}
			break;
		case DIALOG_DISCONNECT:
			mUDialog.setText(UUtil.getString(activity, R.string.dialog_disconnect));
			mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
			break;
		default:
			break;
		}
		mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
		mUDialog.setCancel(true);
		mUDialog.showDialog();
	}

	@Override
	public void onClick(UDialog dialog, int which) {
		// The button and nDialogType together pick the action; across the two-button dialogs here
		// the YES branches pair with the first label given to setButton (home page, cancel, ok)
		// and NO with the second.
		if (which == UDialog.BUTTON_OK) {
			// 눌린 버튼과 DIALOG_TYPE으로 동작을 판별한다.
			switch (nDialogType) {
			case DIALOG_WEBVIEW_SCRIPT_OK:
				if (jsResult != null)
					jsResult.confirm();
				break;
			case DIALOG_DISCONNECT:
				activity.finish();
				break;
			}
		} else if (which == UDialog.BUTTON_YES) {
			switch (nDialogType) {
			case DIALOG_WEBVIEW_SCRIPT_SELECT:
				if (jsResult != null)
					jsResult.confirm();
				break;
			case DIALOG_WEBLOAD_ERROR:
				// Reloads the start page stored in preferences under the pref_start_web_url key.
				urlLink(UPreferences.getString(activity, UUtil.getString(activity, R.string.pref_start_web_url)));
				break;
			case DIALOG_SSL_ERROR:
				mSslErrorHandler.cancel();
				activity.finish();
				break;
			}
		} else if (which == UDialog.BUTTON_NO) {
			switch (nDialogType) {
			case DIALOG_WEBVIEW_SCRIPT_SELECT:
				if (jsResult != null)
					jsResult.cancel();
				break;
			case DIALOG_WEBLOAD_ERROR:
				if (wv.canGoBack()) {
					// isBackUrl also prefers the popup's history over the main page's.
					isBackUrl();
				} else {
					activity.finish();
				}
				break;
			case DIALOG_SSL_ERROR:
				// proceed lets the paused load continue despite the certificate error.
				mSslErrorHandler.proceed();
				break;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or a missing intent delivers null, which onShowFileChooser's
            // wrapper passes on as a null array.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }else if(requestCode == 9000){
        	if (resultCode == Activity.RESULT_OK) {
        		wv.reload();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
	}

	// 웹뷰에서 특정 메소드를 호출
	private class WebViewInterface {
		// 앱종료
		@JavascriptInterface
		public void finish() {
			// Called from page script on a WebView background thread, not the main thread.
			activity.finish();
		}
		
		// 로그아웃
		@JavascriptInterface
		public void logout() {

		}
	}
	
	private boolean isFinish(String str) {
		// Same lowercase substring test as isCs, using the appfinish resource string.
		return str.toLowerCase(Locale.ENGLISH).indexOf(UUtil.getString(activity, R.string.appfinish)) > -1;
	}
	
	private boolean isBrowser(String str) {
		return str.toLowerCase(Locale.ENGLISH).indexOf(UUtil.getString(activity, R.string.web_browser)) > -1;
	}

	/**
	 * Shared by the main WebView and, through a separate instance, the popup WebView.
	 */
	private class MyWebViewClient extends WebViewClient {

		/**
		 * Tests run in order and the first match wins; true tells the WebView not to load the URL
		 * itself, and false comes only when an outside launch fails in the market or fallback
		 * branch. urlLink always loads into the main WebView, also for links followed in the
		 * popup.
		 */
		public boolean appLink(String url) {
			Intent intent;
			boolean bResult = true;
			boolean isAppFinish = isFinish(url);
			if (isAppFinish) {
				// replaceAll reads the marker as a regular expression and works on the original
				// case; for a marker M, the URL M + "ok" leaves "ok" and sets isOK true.
				String strCheck = url.replaceAll(getString(R.string.appfinish), "");
				
				if(!TextUtils.isEmpty(strCheck) && strCheck.equals("ok")){
					isOK = true;
				}else{
					isOK = false;
				}
				activity.finish();
			}
			else if(isCs(url)){
				intent = new Intent(activity,CsActivity.class);
				// The result comes back to onActivityResult with request code 9000.
				startActivityForResult(intent, 9000);
			}else if (isBrowser(url)) {
				// replace is literal here, unlike replaceAll above; the rest of the URL is handed
				// to an outside viewer.
				String strBrowserUrl = url.replace(UUtil.getString(activity, R.string.web_browser), "");
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strBrowserUrl));
				startActivity(intent);
			}else if (UUtil.isUrl(url)) {
				urlLink(url);
			} else if (UUtil.isIntent(url)) {
				try {
					// Component and selector are cleared and the browsable category added, so the
					// parsed intent can only reach activities open to browser links; when its
					// package has no launch intent, the package's market page opens instead, and
					// any failure is caught with the link still counted as handled.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					if (activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
						startActivity(intent);
					} else {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
						startActivity(marketIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (UUtil.isGoogleMarket(url)) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (Exception e) {
					bResult = false;
				}
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// The application id extra lets a browser reuse one window for links from this
				// app.
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					bResult = false;
				}
			}
			return bResult;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels the WebView's own load; the plain URL branch has already
			// loaded it through urlLink.
			return appLink(url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The block image covers the failed page; network URLs always raise a dialog, other
			// schemes are first retried through appLink and raise one only when that returns
			// false.
			iv_web_block.setVisibility(View.VISIBLE);
			strErrorUrl = failingUrl;
			if (URLUtil.isNetworkUrl(failingUrl) || !appLink(failingUrl)) {
				if (UUtil.isNetConnected(activity)) {
					showDialog(DIALOG_WEBLOAD_ERROR);
				} else {
					showDialog(DIALOG_DISCONNECT);
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			m_webLoadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			m_webLoadingBar.setVisibility(View.INVISIBLE);
			// When the failed URL finishes, the block stays and the page is replaced by
			// about:blank; that later finish finds strErrorUrl empty and hides the block after 50
			// ms.
			if (strErrorUrl.length() > 0 && strErrorUrl.equals(url)) {
				iv_web_block.setVisibility(View.VISIBLE);
				wv.loadUrl("about:blank");
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (iv_web_block != null) {
							iv_web_block.setVisibility(View.GONE);
						}
					}
				}, 50);
			}

			strErrorUrl = "";

			// Clearing history on the start page or about:blank keeps Back from going before them;
			// a failure here, such as getUrl returning null, is ignored.
			try {
				String startWebUrl = UPreferences.getString(activity,UUtil.getString(activity, R.string.pref_start_web_url));
				boolean steadyPage = view.getUrl().toString().equals(startWebUrl) || view.getUrl().toString().equals("about:blank");
				if (steadyPage)
					view.clearHistory();
			} catch (Exception e) {
			}

			// The write button and toast appear only on API 19 and 20; on other versions a
			// matching URL leaves the button's visibility unchanged.
			if (url.indexOf(UUtil.getString(activity, R.string.url_check_write)) > -1) {
				// 4.4 버전에서 접근시
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
					iv_write.setVisibility(View.VISIBLE);
					Util.showCustomToast(activity, getResources().getString(R.string.toast_write, Build.VERSION.RELEASE),Toast.LENGTH_LONG);
					strWriteUrl = url;
				}
			} else {
				iv_write.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// showDialog has no SSL case, so the dialog is filled here; the load stays paused
			// until onClick answers the handler, and setCancel(false) is used as for the script
			// dialogs.
			mSslErrorHandler = handler;
			nDialogType = DIALOG_SSL_ERROR;
			mUDialog.setText("\ub2e4\uc74c\ud398\uc774\uc9c0\ub85c \uc774\ub3d9\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
			mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_cencel), UUtil.getString(activity, R.string.dialog_btn_move));
			mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
			mUDialog.setCancel(false);
			mUDialog.showDialog();
		}
		
	}

	public final class MyWebChromeClient extends WebChromeClient {
		protected Activity mActivity = null;
		private FullscreenHolder mFullscreenContainer;
		private CustomViewCallback mCustomViewCallback;
		private View mCustomView;
		private int mOriginalOrientation;

		/**
		 * At most one popup exists at a time; isBackUrl and finish read it from outside this
		 * class.
		 */
		public WebView newWebView;

		public MyWebChromeClient(Activity activity) {
			mActivity = activity;
		}

		public void finish() {
			// Nulling the field lets onCreateWindow build a fresh popup.
			if (newWebView != null) {
				newWebView.stopLoading();
				newWebView.clearHistory();
				newWebView.clearCache(true);
				newWebView.removeAllViews();
				newWebView.destroy();
				newWebView = null;
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
			
			finish();	// 열려 있던 창은 닫고 새 창을 만든다 (한 번 쓴 WebView 는 새 창이 될 수 없다)
			// finish() has just nulled newWebView, so a new one is always built here.
			if(newWebView == null){
				newWebView = new WebView(activity);
				WebSettings settings = newWebView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setSupportMultipleWindows(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				newWebView.setLayoutParams(params);
				
				// Links in the popup go through appLink too, but a plain WebChromeClient means its
				// alerts and file inputs use the default handling.
				newWebView.setWebViewClient(new MyWebViewClient());
				newWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onCloseWindow(WebView window) {
						window.setVisibility(View.GONE);
						wv.removeView(window);

						// 창이 닫혔을 때 삭제
						newWebView.removeAllViews();
						newWebView.destroy();
						newWebView = null;
					}
				});
			}
			
			// The new WebView goes back to the engine through resultMsg; sendToTarget must follow
			// setWebView for the popup to load.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			
			// Only below Lollipop is the popup added as a child of wv; on newer versions no view
			// in this class holds it.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				wv.addView(newWebView);
			
			return true;
		}

		@Override
		public void onShowCustomView(final View view, CustomViewCallback callback) {
			// While a custom view is showing, any second one is rejected at once.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// Saved so onHideCustomView can restore the orientation the activity had before.
			mOriginalOrientation = mActivity.getRequestedOrientation();
			FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
			mFullscreenContainer = new FullscreenHolder(mActivity);
			mFullscreenContainer.addView(view, -1);
			decor.addView(mFullscreenContainer, -1);
			mCustomView = view;

			mCustomViewCallback = callback;
			// Unspecified orientation lets the device rotate freely while fullscreen.
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		@Override
		public void onHideCustomView() {

			if (mCustomView == null) {
				return;
			}
			FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
			decor.removeView(mFullscreenContainer);
			mFullscreenContainer = null;
			mCustomView = null;
			// The WebView is told the view is gone before the saved orientation comes back.
			mCustomViewCallback.onCustomViewHidden();
			mActivity.setRequestedOrientation(mOriginalOrientation);
		}

		/**
		 * Not an override: older WebView versions call these signatures by name. acceptType is
		 * ignored, always picking images, and a new call replaces any pending mUploadMessage.
		 */
		public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
			mUploadMessage = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
		    i.setType("image/*");
		    startActivityForResult(Intent.createChooser(i, "image add"), FILECHOOSER_RESULTCODE); 
		}

		public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
			openFileChooser(filePathCallback, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// Adapts the single-Uri callback to the array form; fileChooserParams are ignored, and
			// a null pick arrives as a null array.
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] {value});
				}
			}, "");
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Returning true takes over the alert; the page waits until onClick confirms jsResult.
			jsResult = result;
			nDialogType = DIALOG_WEBVIEW_SCRIPT_OK;
			mUDialog.setText(message);
			mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
			mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
			mUDialog.setCancel(false);
			mUDialog.showDialog();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			// The YES button confirms and NO cancels, both in onClick.
			jsResult = result;
			nDialogType = DIALOG_WEBVIEW_SCRIPT_SELECT;
			mUDialog.setText(message);
			mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok), UUtil.getString(activity, R.string.dialog_btn_cencel));
			mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
			mUDialog.setCancel(false);
			mUDialog.showDialog();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100 while a page loads.
			m_webLoadingBar.setProgress(newProgress);
		}

		/**
		 * Black backdrop for fullscreen video; onTouchEvent returns true so touches the video
		 * leaves unconsumed stop here instead of reaching the views beneath.
		 */
		public class FullscreenHolder extends FrameLayout {
			public FullscreenHolder(Context ctx) {
				super(ctx);
				setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
			}

			@Override
			public boolean onTouchEvent(MotionEvent evt) {
				return true;
			}
		}
	}

}
