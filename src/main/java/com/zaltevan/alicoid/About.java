/*
 * Shows the about screen and gives each of its two images its own click listener.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Layout;

public class About extends Activity
{

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(Layout.about);
        
        View image = findViewById(Id.image2);
        image.setOnClickListener(new OpenAppOrWebsiteListener(this));
        image = findViewById(Id.image1);
        image.setOnClickListener(new AboutSiteClickListener(this));
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
		
	}
	
   
}
