/*
 * Settings screen for vibration, music, sound effects, push and nickname display. onCreate loads
 * the five flags from preferences, defaulting each to on, and initDisplay ticks the matching radio
 * buttons. onCheckedChanged keeps the flags in step with the user's taps, and finish writes all
 * five back. Changes are therefore stored only when the screen closes through finish, whether from
 * the back or close handler.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivirio.signle.delicious.R;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

public class OptionActivity extends Activity implements RadioGroup.OnCheckedChangeListener
{
	private final String TAG			= OptionActivity.class.getSimpleName();

	private boolean isVib;
	private boolean isBgm;
	private boolean isSound;
	private boolean isPush;
	private boolean isNickName;

	private RadioGroup rg_vib;
	private RadioGroup rg_bgm;
	private RadioGroup rg_sound;
	private RadioGroup rg_push;
	private RadioGroup rg_nick;

	private TextView tv_title;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);

		// Each flag is true when nothing has been stored yet.
		isVib 		= UPreferences.getBoolean(OptionActivity.this, 	getString(R.string.pref_option_vib), true);
		isBgm 		= UPreferences.getBoolean(OptionActivity.this, 	getString(R.string.pref_option_bgm), true);
		isSound 		= UPreferences.getBoolean(OptionActivity.this, 	getString(R.string.pref_option_sound), true);
		isPush 		= UPreferences.getBoolean(OptionActivity.this, 	getString(R.string.pref_option_push), true);
		isNickName 	= UPreferences.getBoolean(OptionActivity.this, 	getString(R.string.pref_option_nickname), true);
		
		initDisplay();
	}

	

	@Override
	public void finish() 
	{
		super.finish();
		// These writes run after super.finish; that still works because finish only asks for the
		// activity to close, and the object stays usable within this call.
		UPreferences.setBoolean(OptionActivity.this, 	getString(R.string.pref_option_vib), 		isVib);
		UPreferences.setBoolean(OptionActivity.this, 	getString(R.string.pref_option_bgm), 		isBgm);
		UPreferences.setBoolean(OptionActivity.this, 	getString(R.string.pref_option_sound), 		isSound);
		UPreferences.setBoolean(OptionActivity.this, 	getString(R.string.pref_option_push), 		isPush);
		UPreferences.setBoolean(OptionActivity.this, 	getString(R.string.pref_option_nickname), 	isNickName);
			
		overridePendingTransition (0, R.anim.ani_popup_out);
	}
	
	private void initDisplay() 
	{
		tv_title = findViewById (R.id.tv_title);
		
		tv_title.setText(getString(R.string.popup_title, getString(R.string.option_title)));
	
		rg_vib 		= findViewById(R.id.rg_vib);
		rg_bgm 		= findViewById(R.id.rg_bgm);
		rg_sound 	= findViewById(R.id.rg_sound);
		rg_push 	= findViewById(R.id.rg_push);
		rg_nick		= findViewById(R.id.rg_nickname);

		// Listeners are attached before the initial check calls, so each check fires
		// onCheckedChanged and writes the just-loaded value back into its flag.
		rg_vib.setOnCheckedChangeListener(this);
		rg_nick.setOnCheckedChangeListener(this);
		rg_bgm.setOnCheckedChangeListener(this);
		rg_sound.setOnCheckedChangeListener(this);
		rg_push.setOnCheckedChangeListener(this);
		


		if (isVib)
			rg_vib.check(R.id.rb_vib_on);
		else
			rg_vib.check(R.id.rb_vib_off);
		
		if (isBgm)
			rg_bgm.check(R.id.rb_bgm_on);
		else
			rg_bgm.check(R.id.rb_bgm_off);
		
		if (isSound)
			rg_sound.check(R.id.rb_sound_on);
		else
			rg_sound.check(R.id.rb_sound_off);
		
		if (isPush)
			rg_push.check(R.id.rb_push_on);
		else
			rg_push.check(R.id.rb_push_off);	
		
		if (isNickName)
			rg_nick.check(R.id.rb_nickname_on);
		else
			rg_nick.check(R.id.rb_nickname_off);
		
		if(UUtil.getInteger("") == 0) 
		{
			findViewById(R.id.lay_nickname).setVisibility(View.GONE);
		}
	}

	public void onEmptyClicked(View v)
	{
		
	}
	public void onBackClicked(View v)
	{
		finish();
	}
	public void onFinishClicked (View v)
	{
		finish();
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		// One handler serves all five groups. The checked button id alone decides which flag
		// changes, so the group argument goes unused and any id outside these ten is ignored.
		if (R.id.rb_vib_on == checkedId)
		{
			isVib = true;
		}
		else if (R.id.rb_vib_off == checkedId)
		{
			isVib = false;
		}
		else if (R.id.rb_nickname_on == checkedId)
		{
			isNickName = true;
		}
		else if (R.id.rb_nickname_off == checkedId)
		{
			isNickName = false;
		}
		else if (R.id.rb_bgm_on == checkedId)
		{
			isBgm = true;
		}
		else if (R.id.rb_bgm_off == checkedId)
		{
			isBgm = false;
		}
		else if (R.id.rb_sound_on == checkedId)
		{
			isSound = true;
		}
		else if (R.id.rb_sound_off == checkedId)
		{
			isSound = false;
		}
		else if (R.id.rb_push_on == checkedId)
		{
			isPush = true;
		}
		else if (R.id.rb_push_off == checkedId)
		{
			isPush = false;
		}
	}
}
