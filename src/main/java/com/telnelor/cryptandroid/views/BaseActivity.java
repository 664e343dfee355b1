/*
 * Base screen for the app's activities: it hides the window title, makes the back key exit only on
 * a second press within three seconds, and adds a menu whose first item opens the accounts screen.
 */
package com.telnelor.cryptandroid.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.widget.Toast;

import com.telnelor.cryptandroid.AccountsActivity;
import com.telnelor.cryptandroid.R;

public class BaseActivity extends Activity {
	
	Handler mHandler = null;

	private boolean backPressedOnce = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Message 0 is the only one acted on; it arrives 3000 ms after the first back press and
        // clears the flag, so the count starts over.
        mHandler = new Handler(){
			public void handleMessage(Message msg){
				if(msg.what == 0){
					backPressedOnce = false;
				}
			}
		};
    }
    
	public void onBackPressed() {
	
		// Handler 가 수행되기전에 다시 클릭시 activity finish
		if (backPressedOnce == false) {
			Toast.makeText(this, "If you one more click, This Application is finished.", Toast.LENGTH_SHORT).show();
			backPressedOnce = true;
			mHandler.sendEmptyMessageDelayed(0, 3000);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// Index 0 is main_menu's first item, which opens AccountsActivity.
		menu.getItem(0).setIntent(new Intent(this, AccountsActivity.class));
		return true;
	}
}
