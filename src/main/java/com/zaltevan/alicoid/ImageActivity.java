/*
 * Shows the image from the "url" extra, loaded through the application service's displayImage,
 * with a license label under it. The label is made clickable through OpenUrlClickListener when the
 * "lic" extra is non-empty.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageActivity extends Activity {

	String license = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		license = intent.getStringExtra("lic");
		
		ImageView imgView = (ImageView) findViewById(R.id.image);
		
		
		AlicoidApplication.getService().displayImage(imgView, url, null);
		
		
        TextView textView = (TextView)findViewById(R.id.img_license);
        
  	  // An empty license hides the label with GONE, so it takes up no room in the layout.
  	  if(!license.equals(""))
        	textView.setOnClickListener(new OpenUrlClickListener(this));
	  else
		  textView.setVisibility(View.GONE);

	}

}
