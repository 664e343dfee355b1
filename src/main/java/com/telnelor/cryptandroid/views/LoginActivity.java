/*
 * Login and sign-up screen. At start it wires both buttons to itself and, if the stored
 * connectionStatus is disconnected or unset, opens the accounts screen on top. Login runs
 * LoginController in a background task; on success it opens CryptAndroidActivity with the entered
 * id and closes itself. Joining asks for confirmation first, then requires both fields to be
 * filled and a device registration id to be stored before calling CryptApi in the background. Both
 * tasks read their outcome from static state of those classes after the call returns.
 */
package com.telnelor.cryptandroid.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.telnelor.cryptandroid.AccountsActivity;
import com.telnelor.cryptandroid.R;
import com.telnelor.cryptandroid.Util;
import com.telnelor.cryptandroid.api.CryptApi;
import com.telnelor.cryptandroid.controllers.LoginController;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	ImageButton mLoginButton = null;
	EditText mIdEditText;
	EditText mPwdEditText;
	Button mJoinButton = null;
	CryptApi cryptApi;
	private Context mContext = this;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        
        initialize();
        SharedPreferences prefs = Util.getSharedPreferences(mContext);
		String connectionStatus = prefs.getString("connectionStatus",
				"disconnected");
		// A missing value counts as disconnected, so a first run goes straight to AccountsActivity
		// while this screen stays underneath.
		if ("disconnected".equals(connectionStatus)) {
	        Intent i = new Intent(this, AccountsActivity.class);
			startActivity(i);
		}
    }
    
    private void initialize(){
    	mLoginButton = (ImageButton)findViewById(R.id.login_button);
    	mIdEditText = (EditText)findViewById(R.id.entpid);
    	mPwdEditText = (EditText)findViewById(R.id.entppw);
    	mJoinButton = (Button)findViewById(R.id.join_button);
    	Log.i("sampleuser","className : " + LoginActivity.class.getName());  
    	Log.i("sampleuser","classSimpleName : " + LoginActivity.class.getSimpleName());  

    	// The activity itself handles both buttons; onClick dispatches by view id.
    	mJoinButton.setOnClickListener(this);
    	mLoginButton.setOnClickListener(this);
    }
    
    //会員登録
    public void doJoin(){
    	// Both fields are read once on the UI thread before the task exists, so later edits do not
    	// affect this request.
    	final String userId = mIdEditText.getText().toString();
    	final String userPwd = mPwdEditText.getText().toString();
    	AsyncTask<String, Void, String> joinTask = new AsyncTask<String, Void, String>() {

    		Dialog dialog = null;
    		@Override
    		protected String doInBackground(String... params) {
    			CryptApi.doJoin(LoginActivity.this.getApplicationContext(),params[0], params[1]);
    			// Returns the user id so onPostExecute can name it in the failure toast.
    			return params[0];
    		}

    		@Override
    		protected void onPostExecute(String params) {
    			if(CryptApi.getJoinSucceed()) {
    				Toast.makeText(LoginActivity.this, "Success", Toast.LENGTH_SHORT).show();
    			} else {
    				// The id and "failed" are joined with no space, so user1 gives "user1failed".
    				Toast.makeText(LoginActivity.this, params + "failed", Toast.LENGTH_SHORT).show();
    			}
    			dialog.dismiss();
    		}
    		@Override
    		protected void onPreExecute() {
    			dialog = CryptApi.makeDialogForLoading(LoginActivity.this,R.string.add_account);
    			dialog.show();
    		}
    	};
    	String deviceID = Util.getSharedPreferences(mContext).getString("deviceRegistrationID", "");
    	// Checks run in order: both fields must be non-empty, then a device registration id must
    	// be stored. Only when both pass does the task run; otherwise a toast says what is
    	// missing.
    	if(!userId.equals("") && !userPwd.equals("")){
    		if(deviceID.equals("")){
    			Toast.makeText(this, "Please, Register Device ID", Toast.LENGTH_SHORT).show();
    		} else {
    			joinTask.execute(new String[]{userId, userPwd});
    		}
    	} else {
    		Toast.makeText(this, "Please, Input ID and Password", Toast.LENGTH_SHORT).show();
    	}
  }
    
    public void doLogin(){
    	final String userId = mIdEditText.getText().toString();
    	final String userPwd = mPwdEditText.getText().toString();
    	AsyncTask<String, Void, String> loginTask = new AsyncTask<String, Void, String>() {

    		Dialog dialog = null;
    		@Override
    		protected String doInBackground(String... params) {
    			// The entered values go to LoginController as given, with no empty-field check as
    			// in doJoin.
    			LoginController.doLogin(LoginActivity.this.getApplicationContext(),params[0], params[1]);
    			return params[0];
    		}

    		@Override
    		protected void onPostExecute(String param) {
    			if(LoginController.isSucceed()) {
    				Toast.makeText(LoginActivity.this, param + " has succeeded to Login.", Toast.LENGTH_SHORT).show();
			   	 	
    				// The entered id travels as the userId extra, which CryptAndroidActivity reads
    				// in setScreenContent to run authentication.
    				Intent mIntent = new Intent(LoginActivity.this, CryptAndroidActivity.class);
    				mIntent.putExtra("userId", param);
			   	 	startActivity(mIntent);
			   	 	dialog.dismiss();
			    	// Finishing removes the login screen from the back stack, so pressing back on
			    	// the main screen does not return here.
			    	LoginActivity.this.finish();			   	 	
    			} else {
    				dialog.dismiss();
    				Toast.makeText(LoginActivity.this, param + " has failed to Login.", Toast.LENGTH_SHORT).show();
    			}
    		}
    		@Override
    		protected void onPreExecute() {
    			dialog = CryptApi.makeDialogForLoading(LoginActivity.this,R.string.login_message);
    			dialog.show();
    		}
    	};
    	loginTask.execute(new String[]{userId, userPwd});
    }




	@Override
	public void onClick(View v) {
		Log.i("sampleuser", "onClick"+v.getId());
		switch(v.getId()){
		case R.id.login_button:     
			//ログイン
			Log.i("sampleuser", "doLogin");
			doLogin();
			break;
			
		case R.id.join_button:
			//会員登録
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			// Setting Dialog Message
			alertDialog.setMessage("Do you want to Join?");


			// Setting Positive "OK" Button
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				// doJoin runs only after the user confirms; Cancel just closes the dialog.
				public void onClick(DialogInterface dialoginterface, int i) {
					doJoin();
				}
			});

			// Setting Negative "Cancel" Button
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();

			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
}
