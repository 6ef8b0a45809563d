package com.brivirio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.signle.delicious.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * showDialog shows the inner mDialog built in initView. isShowing, dismiss and exit act on
 * mDialog.
 */
public class UDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {
	private final String TAG = UDialog.class.getSimpleName();

	public static final byte STYLE_FULL = 0;
	public static final byte STYLE_NOBUTTON = 1;

	/**
	 * showDialog compares against these values, and setButton(byte) accepts only 0 to 3.
	 */
	public static final byte BUTTON_COUNT_ONE = 0; // 버튼 한개
	public static final byte BUTTON_COUNT_TWO = 1; // 버튼 두개
	public static final byte BUTTON_COUNT_THREE = 2; // 버튼 세개
	public static final byte BUTTON_COUNT_ZERO = 3; // 버튼 0개

	public static final byte TYPE_TEXT = 0;
	public static final byte TYPE_PROGRESS = 1;
	public static final byte TYPE_IMAGE = 2;

	/**
	 * IDs passed to UDialogClickListener.onClick. BUTTON_CANCEL comes from onCancel, not from a
	 * button.
	 */
	public static final int BUTTON_YES = 1;
	public static final int BUTTON_NO = 2;
	public static final int BUTTON_OK = 3;
	public static final int BUTTON_ONE = 4;
	public static final int BUTTON_TWO = 5;
	public static final int BUTTON_THREE = 6;
	public static final int BUTTON_CANCEL = 7;

	private Activity activity = null;

	private Dialog mDialog = null;
	private boolean isFull;

	private LinearLayout lay_dialog = null;
	private TextView tv_title = null; // 타이틀
	private ImageView iv_Image; // 이미지

	// 버튼
	private RelativeLayout lay_button = null; // 버튼 레이아웃
	private LinearLayout lay_button_two = null; // 버튼 두개 레이아웃
	private LinearLayout lay_button_three = null; // 버튼 세게 레이아웃

	private Button bt_ok = null; // 걍 확인 / 버튼 한개일경우
	private Button bt_yes = null; // 예 / 버튼 두개일경우
	private Button bt_no = null; // 아니오 / 버튼 두개일경우

	private Button bt_one = null; // one / 버튼 세개 경우
	private Button bt_two = null; // two / 버튼 세개 경우
	private Button bt_three = null; // three / 버튼 세개 경우

	private TextView tv_content_text_text = null; // [텍스트] 텍스트 / TYPE_TEXT

	private boolean isCheckBox;
	private CheckBox cb; // 자동알림
	private LinearLayout lay_checkbox; // 자동알림
	private TextView tv_cb; // 자동알림

	// [진행율]
	private LinearLayout lay_content_progress = null; // 진행율 부분 전체 레이아웃 / TYPE_PROGRESS
	private TextView tv_content_progress_text = null; // 텍스트 / TYPE_PROGRESS
	public ProgressBar upb_progress = null; // 프로그레스바 / TYPE_PROGRESS
	private TextView tv_content_progress_help = null; // 하단 도움말 / TYPE_PROGRESS

	/**
	 * Content type, one of the TYPE_ values. The last setText, setImage or setProgress call wins.
	 */
	private byte btype = 0;
	/**
	 * 0 means BUTTON_COUNT_ONE, so a single OK button is the default.
	 */
	private byte btypebutton = 0;
	private boolean isCancel;

	// ----------------------
	// set string
	// ----------------------
	private String strTitle = "알림"; // 타이틀
	private String strOk = "확인";
	private String strYes = "예";
	private String strNo = "아니오";
	private String strOne = "ONE";
	private String strTwo = "TWO";
	private String strThree = "THREE";

	private String strCheckBox = "";
	private boolean isSelected = false;

	private String strTextText = ""; // 내용이 텍스트일 경우의 텍스트

	private String strProgressText0 = ""; // 내용이 프로그래스일 경우의 텍스트

	private String strProgressText1 = ""; // 내용이 프로그래스일 경우의 도움말
	private int nProgress = 0;
	private int nMax = 100;

	private UDialogClickListener mUDialogClickListener = null;

	public interface UDialogClickListener {
		public void onClick(UDialog dialog, int nButtonID);
	}

	public UDialog(Activity mActivity) {
		super(mActivity);
		activity = mActivity;
		initView(false);
	}

	public UDialog(Activity mActivity, boolean isfull) {
		super(mActivity);
		activity = mActivity;
		initView(isfull);
	}

	public void setTitle(String string) {
		strTitle = string;
	}

	public void setButton(byte type) {

		// Any value outside 0 to 3 hides the button area.
		if (type >= 0 && type <= 3) {
			btypebutton = type;
		} else {
			btypebutton = BUTTON_COUNT_ZERO;
		}
	}

	public void setButton(String okBtn) {
		strOk = okBtn;
		btypebutton = BUTTON_COUNT_ONE;
	}

	public void setButton(String ok1Btn, String ok2Btn) {
		strYes = ok1Btn;
		strNo = ok2Btn;
		btypebutton = BUTTON_COUNT_TWO;
	}

	public void setButton(String Btn1, String Btn2, String Btn3) {
		strOne = Btn1;
		strTwo = Btn2;
		strThree = Btn3;
		btypebutton = BUTTON_COUNT_THREE;
	}

	public void setCheckBox(boolean isChecked, String string) {
		isCheckBox = true;
		strCheckBox = string;
		isSelected = isChecked;
	}

	/**
	 * [필수]
	 *
	 * @param string
	 */
	public void setText(String string) {
		strTextText = string;
		btype = TYPE_TEXT;
	}

	/**
	 * Loads asynchronously and shows the dialog itself once the bitmap arrives. showDialog does
	 * not show TYPE_IMAGE, so if the load fails the dialog is not shown.
	 */
	public void setImage(String url) {
		Glide.with(activity)
				.load(url)
				.asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
						// 캐시에서 바로 오면 아직 showDialog 전이다: 그 뒤에 보여준다
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								UDialog.this.iv_Image.setImageBitmap(bitmap);
								UDialog.this.iv_Image.setVisibility(View.VISIBLE);

								// Prevents showing twice and showing on a finishing activity,
								// where adding the window can fail.
								if (!mDialog.isShowing() && !activity.isFinishing()) {
									mDialog.show();
								}
							}
						});
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
					}
				});
		btype = TYPE_IMAGE;
	}

	/**
	 * [필수]
	 *
	 * @param string0
	 *            텍스트
	 * @param string1
	 *            도움말
	 * @param progress
	 * @param max
	 */
	public void setProgress(String string0, String string1, int progress, int max) {
		// max is also the ceiling that the one-argument setProgress clamps to.
		strProgressText0 = string0;
		strProgressText1 = string1;
		nProgress = progress;
		nMax = max;

		btype = TYPE_PROGRESS;
	}

	/**
	 * 도움 글과 프로그레스 설정 (이미 setProgress로 프로그레스가 설정되어 있어야한다)
	 * @param string 도움 글
	 * @param progress
	 */
	public void setProgress(String string, int progress) {
		// The help text updates the view right away and is also kept for the next showDialog.
		strProgressText1 = string;

		if(tv_content_progress_help != null){
			tv_content_progress_help.setText(strProgressText1);
		}
		setProgress(progress);
	}

	/**
	 * 프로그레스 설정 (이미 setProgress로 프로그레스가 설정되어 있어야한다)
	 * @param progress
	 */
	public void setProgress(int progress) {
		nProgress = progress;

		// Values above nMax are clamped. For example, 150 with max 100 becomes 100. Negative
		// values pass through unchanged.
		if(nMax < nProgress){
			nProgress = nMax;
		}

		if(upb_progress != null) {
			upb_progress.setProgress(nProgress);
		}
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	/**
	 * Each call inflates a new layout and a new inner Dialog, replacing every view reference.
	 * Anything set directly on the old views is lost.
	 */
	private void initView(boolean isfull) {
		isFull = isfull;
		View v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.udialog, null);

		// The fullscreen theme also hides the status bar. Both themes are translucent, so the
		// dimmed backdrop shows over the activity.
		mDialog = new Dialog(activity, isfull ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setOnCancelListener(this);

		lay_dialog = v.findViewById(R.id.lay_dialog);
		// Semi-transparent black with alpha 0x88 dims the activity behind the dialog.
		lay_dialog.setBackgroundColor(0x88000000);

		tv_title = v.findViewById(R.id.udialog_tv_title);

		lay_button = v.findViewById(R.id.udialog_layout_button);
		lay_button_two = v.findViewById(R.id.udialog_layout_button_two);
		lay_button_three = v.findViewById(R.id.udialog_layout_button_three);

		bt_yes = v.findViewById(R.id.udialog_bt_yes);
		bt_no = v.findViewById(R.id.udialog_bt_no);
		bt_ok = v.findViewById(R.id.udialog_bt_ok);

		bt_one = v.findViewById(R.id.udialog_bt_one);
		bt_two = v.findViewById(R.id.udialog_bt_two);
		bt_three = v.findViewById(R.id.udialog_bt_three);

		bt_yes.setOnClickListener(this);
		bt_no.setOnClickListener(this);
		bt_ok.setOnClickListener(this);

		bt_one.setOnClickListener(this);
		bt_two.setOnClickListener(this);
		bt_three.setOnClickListener(this);

		tv_content_text_text = v.findViewById(R.id.udialog_tv_content_text);

		lay_checkbox = v.findViewById(R.id.udialog_lay_checkbox);
		cb = v.findViewById(R.id.cb_autonoti);
		tv_cb = v.findViewById(R.id.tv_checkbox);

		lay_content_progress = v.findViewById(R.id.udialog_content_load);
		tv_content_progress_text = v.findViewById(R.id.udialog_tv_load_text);
		iv_Image = v.findViewById(R.id.udialog_iv_image);

		upb_progress = v.findViewById(R.id.udialog_download);
		tv_content_progress_help = v.findViewById(R.id.udialog_tv_load_help);

		// Uses isCancel as it is at this moment. Because showDialog calls initView again,
		// setCancel takes effect if it is called before showDialog.
		mDialog.setCancelable(isCancel);
		mDialog.addContentView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		// Registers this as cancel listener on the outer Dialog too, in addition to mDialog.
		setOnCancelListener(this);
	}

	public void showDialog() {
		// If already visible, the current views are kept, so a repeated call does not rebuild the
		// dialog while it is on screen.
		if (isShowing()) {
			return;
		}
		// Rebuilds the views, so the title, buttons, content and cancelable flag set since
		// construction are applied to them.
		initView(isFull);
		tv_title.setText(strTitle);
		if (btypebutton == BUTTON_COUNT_THREE) {
			lay_button.setVisibility(View.VISIBLE);
			lay_button_three.setVisibility(View.VISIBLE);
			lay_button_two.setVisibility(View.GONE);
			bt_ok.setVisibility(View.GONE);
			bt_one.setText(strOne);
			bt_two.setText(strTwo);
			bt_three.setText(strThree);
		} else if (btypebutton == BUTTON_COUNT_TWO) {
			lay_button.setVisibility(View.VISIBLE);
			lay_button_three.setVisibility(View.GONE);
			lay_button_two.setVisibility(View.VISIBLE);
			bt_ok.setVisibility(View.GONE);
			bt_yes.setText(strYes);
			bt_no.setText(strNo);
		} else if (btypebutton == BUTTON_COUNT_ONE) {
			lay_button.setVisibility(View.VISIBLE);
			lay_button_three.setVisibility(View.GONE);
			lay_button_two.setVisibility(View.GONE);
			bt_ok.setVisibility(View.VISIBLE);
			bt_ok.setText(strOk);
		} else if (btypebutton == BUTTON_COUNT_ZERO) {
			// Only the outer button layout is hidden. The inner rows keep whatever the inflated
			// layout defines.
			lay_button.setVisibility(View.GONE);
		}

		if (btype == TYPE_TEXT) {
			iv_Image.setVisibility(View.GONE);
			tv_content_text_text.setVisibility(View.VISIBLE);
			lay_content_progress.setVisibility(View.GONE);

			tv_content_text_text.setText(strTextText);
		} else if (btype == TYPE_PROGRESS) {
			iv_Image.setVisibility(View.GONE);
			tv_content_text_text.setVisibility(View.GONE);
			lay_content_progress.setVisibility(View.VISIBLE);

			tv_content_progress_text.setText(strProgressText0);
			upb_progress.setMax(nMax);
			upb_progress.setProgress(nProgress);
			tv_content_progress_help.setText(strProgressText1);
		} else if (btype == TYPE_IMAGE) {
			tv_content_text_text.setVisibility(View.GONE);
			lay_content_progress.setVisibility(View.GONE);
			// Made visible before any bitmap is set. setImage fills the view and shows the dialog
			// when loading ends.
			iv_Image.setVisibility(View.VISIBLE);
		}

		if (isCheckBox) {
			lay_checkbox.setVisibility(View.VISIBLE);
			tv_cb.setText(strCheckBox);
			cb.setChecked(isSelected);
		} else {
			lay_checkbox.setVisibility(View.GONE);
		}

		// 이미지 타입은 이미지 로드가 끝난 뒤에 보여준다
		if (btype != TYPE_IMAGE) {
			if (!mDialog.isShowing() && !activity.isFinishing()) {
				mDialog.show();
			}
		}
	}

	@Override
	public boolean isShowing() {
		return mDialog.isShowing();
	}

	@Override
	public void dismiss() {
		// The checkbox flag is reset on dismiss, so setCheckBox must be called again before the
		// next showDialog.
		isCheckBox = false;

		if (mDialog != null && isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		if (mDialog != null) {
			mDialog.cancel();
		}
	}

	public void exit() {
		mDialog.dismiss();
	}

	public void setUDialogClickListener(UDialogClickListener mUDialogClickListener) {
		this.mUDialogClickListener = mUDialogClickListener;
	}

	/**
	 * Reads the current checkbox. Call it before the next showDialog rebuilds the views, for
	 * example from the click callback.
	 */
	public boolean getChecked() {
		return cb.isChecked();
	}

	@Override
	public void onClick(View v) {
		// Dismisses before notifying, so the listener may show a dialog again. Without a listener,
		// clicks still dismiss.
		dismiss();
		if (mUDialogClickListener == null) {
			return;
		}
		if (v.getId() == R.id.udialog_bt_yes) {
			mUDialogClickListener.onClick(this, UDialog.BUTTON_YES);
		} else if (v.getId() == R.id.udialog_bt_no) {
			mUDialogClickListener.onClick(this, UDialog.BUTTON_NO);
		} else if (v.getId() == R.id.udialog_bt_ok) {
			mUDialogClickListener.onClick(this, UDialog.BUTTON_OK);
		} else if (v.getId() == R.id.udialog_bt_one) {
			mUDialogClickListener.onClick(this, UDialog.BUTTON_ONE);
		} else if (v.getId() == R.id.udialog_bt_two) {
			mUDialogClickListener.onClick(this, UDialog.BUTTON_TWO);
		} else if (v.getId() == R.id.udialog_bt_three) {
			mUDialogClickListener.onClick(this, UDialog.BUTTON_THREE);
		}
	}

	/**
	 * Back key or outside touch on a cancelable dialog arrives here and is reported as
	 * BUTTON_CANCEL. dismiss() does not call this.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (mUDialogClickListener == null) {
			return;
		}
		mUDialogClickListener.onClick(this, UDialog.BUTTON_CANCEL);
	}
}
