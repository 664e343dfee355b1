/*
 * Main screen after login. Each resume reloads the layout and reads the userId extra passed by the
 * login screen. It then runs device authentication in the background and, on success, lists the
 * .mp3 files in the mp3 folder on external storage. A broadcast receiver, registered for the
 * activity's whole lifetime, turns registration status intents into a notification. It also stores
 * a connected or disconnected flag in shared preferences, which the login screen reads at start.
 */
package com.telnelor.cryptandroid.views;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnelor.cryptandroid.AndroidRequestTransport;
import com.telnelor.cryptandroid.R;
import com.telnelor.cryptandroid.Util;
import com.telnelor.cryptandroid.api.CryptApi;
import com.telnelor.cryptandroid.client.MyRequestFactory;
import com.telnelor.cryptandroid.controllers.AuthController;
import com.telnelor.cryptandroid.controllers.Mp3ListAdapter;
import com.telnelor.cryptandroid.models.Mp3Model;
import com.telnelor.cryptandroid.shared.MessageProxy;
import com.google.web.bindery.event.shared.SimpleEventBus;
import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.vm.RequestFactorySource;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;

public class CryptAndroidActivity extends BaseActivity {
    /**
     * Tag用文字列
     */
    private static final String TAG = "CryptAndroidActivity";

    
   private ListView mListView = null;
   /**
    * Filled by the load task on its worker thread and handed to the list adapter in onPostExecute;
    * each load replaces it with a new list.
    */
   private ArrayList<Mp3Model> mArrayMp3List = null;
   private String userId = null;	// login success ? id : null
   private Context mContext = this;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so status broadcasts are handled for as
        // long as the activity exists, even while it is paused.
        registerReceiver(mUpdateUIReceiver,
                new IntentFilter(Util.UPDATE_UI_INTENT));
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so returning to this screen rebuilds the
        // layout and repeats authentication and the file scan.
        setScreenContent(R.layout.main);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mUpdateUIReceiver);
        super.onDestroy();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
    
    private void setScreenContent(int resId) {
    	setContentView(resId);
    	try {
    		// Any exception here, such as the intent carrying no extras, is swallowed, and userId
    		// keeps its previous value, which starts as null.
    		userId = this.getIntent().getExtras().getString("userId");
		} catch (Exception e) {
		}
        switch (resId) {
            // Only the main layout triggers authentication; any other resource id just sets the
            // content view.
            case R.layout.main:
            	mListView = (ListView) findViewById(R.id.main_list_view);
            	this.doAuth();
                break;
            default:
                break;
        }
    }
    
    private void doAuth() {
    	// Order: onPreExecute shows a loading dialog, doInBackground calls AuthController off the
    	// UI thread, and onPostExecute, back on the UI thread, reads the outcome, starts the file
    	// load on success and dismisses this dialog.
    	AsyncTask<String, Void, Void> authTask = new AsyncTask<String, Void, Void>() {

    		Dialog dialog = null;

    		@Override
    		protected Void doInBackground(String... params) {
    			AuthController.doAuth(CryptAndroidActivity.this, params[0]);
    			return null;
    		}

    		@Override
    		protected void onPostExecute(Void result) {
    			// The outcome comes from AuthController's own state, not from the task's return
    			// value, which is always null.
    			if(AuthController.isSucceed()) {
    				Toast.makeText(CryptAndroidActivity.this, "authentication succeeded", Toast.LENGTH_SHORT).show();
    				TextView mMessageTextView = (TextView)dialog.findViewById(R.id.dialog_Message_textView);
        			mMessageTextView.setText(R.string.load_file);
        			CryptAndroidActivity.this.loadMp3List();
    			} else {
    				Toast.makeText(CryptAndroidActivity.this, "authentication failed", Toast.LENGTH_SHORT).show();
    			}
    			dialog.dismiss();
    		}
    		@Override
    		protected void onPreExecute() {
    			dialog = CryptApi.makeDialogForLoading(CryptAndroidActivity.this, R.string.device_auth_message);
    			dialog.show();
    		}
    	};
    	
    	// userId goes in as params[0] and may be null if the login screen supplied none.
    	authTask.execute(new String[]{userId});
    }
    
    private void getFileList() {
    	final SharedPreferences mPrefs = Util.getSharedPreferences(this);
		String accountName = mPrefs.getString("accountName", "Unknown");
		String deviceRegistrationID = mPrefs.getString("deviceRegistrationID",
				"Unknown");
		String mAuthCookie = mPrefs.getString("authCookie", null);
	    final MyRequestFactory mMyRequestFactory  = RequestFactorySource.create(MyRequestFactory.class);
	    URI uri=null;
		try {
			uri = new URI("https://app-backend.example/gwtRequest");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	    mMyRequestFactory.initialize(new SimpleEventBus(), new AndroidRequestTransport(uri,mAuthCookie));
	    MyRequestFactory.MessageRequest request = mMyRequestFactory.messageRequest();
	    MessageProxy message = request.create(MessageProxy.class);
	    message.setRecipient(accountName);
	    message.setMessage("!!!!!!!!!!!!!!!!!!");
	    Request<String> createReq = request.send().using(message);
	    createReq.fire(new Receiver<String>() {
            @Override
            public void onSuccess(String result) {
            }

          });
	}
    
    private void loadMp3List() {
    	
    	AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>() {

    		Dialog dialog = null;

    		@Override
    		protected Void doInBackground(Void... params) {
    	
    			mArrayMp3List = new ArrayList<Mp3Model>();
    			// When storage is not mounted the activity is finished and the list stays empty
    			// for the adapter.
    			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    			     // SdCard to unmount here 
    				finish();
    			}else{

        			String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath()
    				+ "/mp3";
        			final File sdRoot = new File(externalStoragePath);
        			
        			FilenameFilter fileFilter = new FilenameFilter() {
        				public boolean accept(File dir, String name) {
        					// Matching is case-sensitive, so a name ending in .MP3 is not listed.
        					return name.endsWith(".mp3");
        				}
        			};

        			String[] _AudioNames = sdRoot.list(fileFilter);
        			
        			if(_AudioNames != null && _AudioNames.length != 0) {
        				for(String s : _AudioNames) {
                			// The title is the file name minus its last four characters, the .mp3
                			// suffix, so song.mp3 gives song with path .../mp3/song.mp3. Each
                			// entry takes the current time in milliseconds as its first value and
                			// an empty string as its third.
                			mArrayMp3List.add(new Mp3Model(new Date().getTime(), s.substring(0, s.length()-4),"", externalStoragePath+"/"+s));
                		}
            			
            			final ArrayList<String> _AudioList = new ArrayList<String>();
            			for (int i = 0; i < _AudioNames.length; i++) {
            				_AudioList.add(_AudioNames[i]);
            			}
        			} else {
        				// Toast must be shown on the UI thread
        				runOnUiThread(new Runnable() {
        					public void run() {
        						Toast.makeText(CryptAndroidActivity.this, R.string.no_file, Toast.LENGTH_LONG).show();
        					}
        				});
        				// With no files, the toast is queued on the UI thread and the activity
        				// finishes; onPostExecute still sets an adapter over the empty list.
        				finish();
        			}
        			
    			}

    			return null;
    		}
    		@Override
    		protected void onPostExecute(Void result) {
    			mListView.setAdapter(new Mp3ListAdapter(CryptAndroidActivity.this, mArrayMp3List));
    			dialog.dismiss();
    		}
    		@Override
    		protected void onPreExecute() {
    			// Unlike the auth task's dialog, this one is built directly from dialog_activity
    			// with the custom dialog theme.
    			dialog = new Dialog(CryptAndroidActivity.this, R.style.Theme_CustomDialog);
            	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            	View v = inflater.inflate(R.layout.dialog_activity, null);
            	dialog.setContentView(v);
            	dialog.show();
    		}
    	};
    	loadTask.execute();
    }
	  
    private final BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        	String accountName = intent.getStringExtra("AccountName");
			// Status 1 means registration succeeded and marks the connection as connected. Status
			// 2 means unregistration succeeded. Any other value, including a missing extra (which
			// defaults to 3), is reported as an error.
			int status = intent.getIntExtra("Status", 3);
			String connectionStatus = "disconnected";
			Log.i("DeviceRegistrar", "receiver");
			String result;
			if (status == 1) {	
				result = getResources().getString(R.string.registration_succeeded);
				Log.i("DeviceRegistrar", "reg : " + result);
				connectionStatus = "connected";
			} else if (status == 2) {
				result = getResources().getString(R.string.unregistration_succeeded);
			} else {
				result = getResources().getString(R.string.registration_error);
			}

			SharedPreferences prefs = Util.getSharedPreferences(mContext);
			// commit writes synchronously, so the flag is stored before the notification is
			// posted; LoginActivity reads this key to decide whether to open the accounts screen.
			prefs.edit().putString("connectionStatus", connectionStatus).commit();
        	// The chosen string resource serves as a format pattern, with the account name as its
        	// argument.
        	Util.generateNotification(mContext, String.format(result, accountName));
        }
    };

    
    /**
     * Defers to BaseActivity, so the two-press exit rule still applies here.
     */
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

}
