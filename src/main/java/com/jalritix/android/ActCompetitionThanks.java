/*
 * Shows a thank-you screen after a competition entry and closes on its button or the home icon. On
 * creation it stores a device id in ApplicationContext if none is stored yet. It also styles the
 * button and background and records one COMPETITION_THANKS click through ClicksManager, with the
 * current settings and location.
 */
package com.jalritix.android;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.Typefaces;

public class ActCompetitionThanks extends VCCommandActivity implements View.OnClickListener {
	private Button bReturn;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		customizeActionBar(true, true, false, 0);
		
		setContentView(R.layout.act_competition_thanks);
		initViews();
		initListeners();
		readExtras();
		init();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Keeps the soft keyboard hidden each time the screen returns.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		BaseUtils.unbindReferences(this, R.id.ActCompetitionThanks_root);
		System.gc();
	}
	
	private void initViews(){
		bReturn = (Button)findViewById(R.id.ActCompetitionThanks_btn_send);
	}
	
	private void initListeners(){
		bReturn.setOnClickListener(this);
	}
	
	private void readExtras(){
		
	}
	
	private void init(){
		
		// An empty stored IMEI is replaced by the best device id BaseUtils can find; a non-empty
		// one is left as it is.
		if (ApplicationContext.getInstance().getImei().equals(""))
		{
			ApplicationContext.getInstance().setImei(BaseUtils.getDeviceBestUDID(getApplicationContext()));
		}
		
		Typeface font = Typefaces.get(getApplicationContext(), "rock_b.ttf");
		bReturn.setTypeface(font);
		((RelativeLayout)findViewById(R.id.ActCompetitionThanks_root)).setBackgroundColor(Color.WHITE);
		
		//Add the click
		ClicksManager.getInstance().addClick(new Click(ClicksManager.CLICK_ITEM, ClicksManager.COMPETITION_THANKS, 0, 0, Settings.category, Settings.channel, Settings.radius, Settings.city_id, 0, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.ActCompetitionThanks_btn_send:
		{
			ActCompetitionThanks.this.finish();
		}
		break;
		
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) 
	{
		boolean value;
		switch (item.getItemId())
		{	
		case android.R.id.home:
			finish();		
			value = true;
			break;
		default:
			value = super.onOptionsItemSelected(item);			
			break;
		}
		return value;
	}

	@Override
	protected Handler createHandler() 
	{
		// This screen sends no commands, and no handler is provided.
		return null;
	}
}
