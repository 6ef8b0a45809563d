/*
 * Shows one gallery image, named by an intent extra, with a fade-in. onCreate reads the name,
 * loads the two animations, finds the image view and calls setGallery with a 50 ms delay.
 * setGallery passes the name to setImageData, which loads the local file with Glide, and then
 * reveals the view with the show animation. If there are no extras, the activity finishes at once.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brivirio.signle.delicious.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fentevia.view.ZoomImageView;

public class GalleryViewActivity extends Activity implements Animation.AnimationListener {
	private String				strImageName;
	private ZoomImageView		iv_cter;
	private Animation			ani_hide;
	private Animation			ani_show;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_gallery_view);
		
		Bundle bundle = getIntent().getExtras();
		// finish() is called before any setup, so the animations and the view field stay unset.
		if (bundle == null) {
			finish();
		}else {
			strImageName = bundle.getString(getString(R.string.extra_gallery_name));
		
			ani_hide = AnimationUtils.loadAnimation(this, R.anim.ani_alpha_hide);
			ani_show = AnimationUtils.loadAnimation(this, R.anim.ani_alpha_show);
			ani_hide.setAnimationListener(this);
			ani_show.setAnimationListener(this);
			
			initLayout();
			setGallery(50);
		}
	}
	
	private void initLayout(){
		iv_cter		= findViewById(R.id.iv_cter);
	}
	
	private void setGallery(int nDelay){
		setImageData(iv_cter, strImageName);
		
		// A delay of 0 starts the fade at once. Otherwise the view is hidden and revealed after
		// nDelay ms, for example 50 ms from onCreate.
		if(nDelay == 0){
			iv_cter.startAnimation(ani_show);
		}else{
			iv_cter.setVisibility(View.INVISIBLE);
			// A Handler built without arguments uses the current thread's looper, which is the
			// main one when called from onCreate.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					iv_cter.setVisibility(View.VISIBLE);
					iv_cter.startAnimation(ani_show);
				}
			}, nDelay);
		}
	}

    public void setImageData(final ImageView view, String strImage) {
        // An empty or null name hides the view and loads nothing.
        if(TextUtils.isEmpty(strImage))
        	view.setVisibility(View.INVISIBLE);
        else{
            String path = UDefine.RES_PATH(this);
            // Uses the same isSharedFile test as GalleryActivity's download step to choose between
            // the shared and res folders.
            if(UDefine.isSharedFile(strImage))  path = UDefine.SHARED_PATH(this);
			// Loads the file named by Util.getHashCode of the image name. Memory and disk caches
			// are skipped, so every load reads the file again.
			Glide.with(this).load(path+Util.getHashCode(strImage))
					.asBitmap()
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(new SimpleTarget<Bitmap>(){
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							view.setImageBitmap(resource);
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							// A failed load shows the empty drawable.
							view.setImageResource(R.drawable.empty);
						}
					});
        }
    }

	@Override
	public void onAnimationStart(Animation animation) {
		if(animation == ani_show){}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation == ani_hide){}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

}
