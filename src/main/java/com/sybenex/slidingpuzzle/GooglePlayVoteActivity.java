/*
 * Shows a rate-the-app prompt with three buttons, each of which sets a result code and closes the
 * screen: 1 after opening the store page in a browser, 2 for asking later, 3 for already rated.
 * The result is preset to 2 in onCreate, so leaving with the back button reports the same as
 * asking later.
 */
package com.sybenex.slidingpuzzle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cat.lib.utils.StringUtils;

public class GooglePlayVoteActivity extends Activity {
	private Activity activity = null;
	private Button btnGotoGoogle = null;
	private Button btnAnotherDay = null;
	private Button btnAlreadyVoted = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must follow the window feature request above, because requesting window features after
        // the content is set throws.
        setContentView(R.layout.activity_googleplay_vote);
        
        btnGotoGoogle = (Button)findViewById(R.id.btnGotoGoogle);
        btnAnotherDay = (Button)findViewById(R.id.btnAnotherDay);
        btnAlreadyVoted = (Button)findViewById(R.id.btnAlreadyVoted);
        btnGotoGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	openUrl("https://play.google.com/store/apps/details?id=com.sybenex.slidingpuzzle");
            	setResult(1);
            	finish();
            }
        });
        btnAnotherDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setResult(2);
            	finish();
            }
        });	
        btnAlreadyVoted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setResult(3);
            	finish();
            }
        });	        
        setResult(2);
	}
	
	//Open an explorer with this url
	private void openUrl(String _url) {
		String url;
		if(_url != null) {
			url = _url;
			//Check and convert the url
			String httpUrl = StringUtils.copy(url, 0, 4);
			if(!httpUrl.equalsIgnoreCase("http")) {
				url = "http://" + url;
			}
  		    // ACTION_VIEW lets the system choose which installed app opens the URL.
  		    Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
	    	startActivity(i);		
		}
    }
}
