package com.zaltevan.alicoid;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class About extends Activity
{

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout2.about);
        
        View i = findViewById(AppResources.Id.image2);
        i.setOnClickListener(new OpenAppOrWebsiteListener(this));
        i = findViewById(AppResources.Id.image1);
        i.setOnClickListener(new AboutSiteClickListener(this));
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
		
	}
	
   
}
