/*
 * Wraps an Apache HttpClient set up for HTTP and HTTPS that posts form data to BASE_URL and reads
 * the reply body as UTF-8 text. Static helpers alongside it build query strings, format
 * epoch-millisecond times, build title labels and inflate a loading dialog. doJoin takes a
 * different route: it sends a login proxy through the RequestFactory contract in MyRequestFactory
 * and stores the asynchronous outcome in a static flag that getJoinSucceed reads. That flag is
 * shared process-wide and set only from the callback, so callers must wait for the reply before
 * trusting it.
 */
package com.telnelor.cryptandroid.api;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telnelor.cryptandroid.AndroidRequestTransport;
import com.telnelor.cryptandroid.R;
import com.telnelor.cryptandroid.Util;
import com.telnelor.cryptandroid.client.MyRequestFactory;
import com.telnelor.cryptandroid.shared.LoginProxy;
import com.google.web.bindery.event.shared.SimpleEventBus;
import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.google.web.bindery.requestfactory.vm.RequestFactorySource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class CryptApi
{
    /**
     * Endpoint used both for the plain form post in getLoginResponse and as the RequestFactory
     * transport URI in doJoin.
     */
    public static final String BASE_URL = "https://app-backend.example/gwtRequest";
    /**
     * Page sizes
     */
    public static final String	GET_MAX_WAITING_SIZE = "200";
    public static final String	GET_MAX_HISTORY_PAGE_SIZE = "200";
    public static final int		GET_MYPROJECT_BASE_SIZE 	= 20;
    /**
     * functional number
     */
    public static final int POST = 2;
    public static final int SEND = 1;
    /**
     * Send or Get method number
     */
    public static final int GET	 	 			= 1;
	/**
	 * Default HttpClient 
	 */
    private Context mContext;
    private DefaultHttpClient mClient;
    /**
     * Per-request timeouts in milliseconds (10 s); set on each HttpPost's own params, they take
     * precedence over the 20 s client defaults from the constructor.
     */
    private final static int	CONNECTION_TIMEOUT 	= 10 * 1000;
    private final static int	SOCKET_TIMEOUT		= 10 * 1000;
    
    /**
     * Static, so every instance and caller sees one value; false until a doJoin reply arrives, and
     * it keeps the last reply's result afterwards.
     */
    private static boolean isJoinSucceed = false;
    /**
     * Constructor
     * Set connection timeout and register scheme
     * 
     * @param context
     */
    public CryptApi(Context context)
    {
    	mContext = context;
    	
        /* (1) set the http parameters */
        HttpParams httpparam = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpparam, HttpVersion.HTTP_1_1);
        // Client-wide 20 s connect and read defaults; the request methods here override both with
        // 10 s.
        HttpConnectionParams.setConnectionTimeout (httpparam, 20000);
		HttpConnectionParams.setSoTimeout(httpparam, 20000);     
		HttpConnectionParams.setSocketBufferSize(httpparam, 8192);
        
		/* (2) set the scheme of http */
		SchemeRegistry registry = new SchemeRegistry ();
		// Registering both schemes with their default ports lets one client open either plain or
		// TLS connections.
		registry.register (new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
		registry.register (new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// A thread-safe pooled manager lets this single client serve requests from several threads
		// at once.
		ClientConnectionManager cm = new ThreadSafeClientConnManager (httpparam, registry);
		
		/* (3) create default http client */
        mClient =  new DefaultHttpClient(cm, httpparam);
    }

	/**
	 * Send an HttpPost and 
	 * return the response body as a String.
	 * 
	 * @param userId
	 * @return
	 * @throws IOException 
	 */
    public String getLoginResponse(String userId) throws IOException 
	{
    	// getUri turns a malformed URL into an IOException, so callers handle one exception type.
    	URI uri = getUri(BASE_URL);
		HttpPost request = new HttpPost(uri);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The body is a single fixed form field, URL-encoded as UTF-8.
		nameValuePairs.add(new BasicNameValuePair("test", "tester"));
		request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		
		String JSONString;
		HttpResponse   response;
		
		HttpConnectionParams.setConnectionTimeout (request.getParams (), CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout (request.getParams (), SOCKET_TIMEOUT);
		
		request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				
		try {
			response = mClient.execute(request);
			// The whole body is read before abort, because abort shuts the connection and any
			// unread content would be lost.
			JSONString = stringifyStream(response.getEntity().getContent());
			// Aborting after the body is consumed frees the connection so the pooled manager does
			// not keep it leased.
			request.abort();
		} catch (ClientProtocolException e) {
			throw new IOException ("Http Protocol error");
		}
		
		// The status is checked only after the body has been read; any status other than 200
		// becomes an IOException that carries the code.
		int statusCode = response.getStatusLine ().getStatusCode ();
		if (statusCode != HttpStatus.SC_OK) {			
			throw new IOException ("Got error response : " + statusCode);
		}
		
		
		return JSONString;
	}
    
    
	/**
	 * Build Http Request URL for GET Method
	 * 
	 * @param baseUrl
	 * @param params
	 * @return
	 */
    public String buildUrl (String baseUrl, HashMap<String, String> params)
    {
    	// Joins entries as key=value with '&' and no encoding, in HashMap iteration order, which
    	// is unspecified. For example, base "u" with {a=1,b=2} gives "u?a=1&b=2" or "u?b=2&a=1".
    	// An empty map returns the base URL with no '?'.
    	StringBuilder sb = new StringBuilder (baseUrl);
    	String key, value;
    	
    	int size = params.size();
    	
    	if (size > 0) {
    		sb.append ("?");
    	}
    	
    	Set<String> hashSet = params.keySet();
    	Iterator<String> iter = hashSet.iterator();
    	
    	while (iter.hasNext()) {
    		key = iter.next();
    		value = params.get(key);
    		
    		sb.append (key).append ("=").append (value);
    		
    		if (iter.hasNext()) {
    			sb.append ("&");
    		}
    	}
    	
		return sb.toString ();
    }
    
	/**
	 * Build Http Request URL with URL-encoded keys and values
	 * 
	 * @param baseUrl
	 * @param params
	 * @return
	 */
    public String SubmitBuildUrl (String baseUrl, LinkedHashMap<String, String> params)
    {
    	// Works like buildUrl, but each key and value passes through Encoding, and the
    	// LinkedHashMap keeps insertion order. For example, {q="a b"} appends "?q=a+b", since
    	// URLEncoder writes a space as '+'.
    	StringBuilder sb = new StringBuilder (baseUrl);
    	String key, value;
    	
    	int size = params.size();
    	
    	if (size > 0) {
    		sb.append ("?");
    	}
    	
    	Set<String> hashSet = params.keySet();
    	Iterator<String> iter = hashSet.iterator();
    	
    	while (iter.hasNext()) {
    		key = iter.next();
    		value = params.get(key);
    		
    		sb.append (Encoding(key)).append ("=").append (Encoding(value));
    		
    		if (iter.hasNext()) {
    			sb.append ("&");
    		}
    	}
    	
		return sb.toString ();
    }    
    /**
     * Application Encoding method for text with utf-8
     * @param data
     * @return
     */
    private String Encoding(String data){
    	// Stays null if UTF-8 is reported unsupported, so the caller then appends the text "null".
    	String encodingdata = null;
		try {			
			encodingdata = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return encodingdata;
    }

	/**
	 *
	 * @param uri
	 * @return
	 * @throws IOException 
	 */
	private String getResponse(URI uri) throws IOException 
	{
		// Posts with no body and the 10 s timeouts; protocol errors and non-200 statuses both
		// surface as IOException.
		HttpPost request = new HttpPost(uri);
		
		HttpConnectionParams.setConnectionTimeout (request.getParams (), CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout (request.getParams (), SOCKET_TIMEOUT);
		
		String JSONString = null;
		HttpResponse   response;
				
		try {
			response = mClient.execute(request);
			request.abort();
		} catch (ClientProtocolException e) {
			throw new IOException ("Http Protocol error");
		}
		
		int statusCode = response.getStatusLine ().getStatusCode ();
		if (statusCode != HttpStatus.SC_OK) {			
			throw new IOException ("Got error response : " + statusCode);
		}
		
		return JSONString;
	}

	/**
	 * Build URI from String
	 * 
	 * @param baseUrl
	 * @return
	 * @throws IOException
	 */
	private URI getUri(String baseUrl) throws IOException
	{
		try {
			return new URI (baseUrl);
		} catch (URISyntaxException e) {
			throw new IOException ("Invalid URL");
		}
	}

	/**
	 * Build String from InputStream 
	 * 
	 * @param stream
	 * @return
	 * @throws IOException 
	 */
	public String stringifyStream (InputStream stream) throws IOException
	{
		String line;
		
		// Decodes as UTF-8 regardless of any charset the response declares.
		BufferedReader br = new BufferedReader (new InputStreamReader (stream, HTTP.UTF_8));
		
		StringBuffer sb = new StringBuffer (); 
		// readLine strips line endings, so '\n' is added back after every line. The result
		// therefore ends in '\n' unless the stream is empty, and CR LF endings come back as LF.
		while ((line = br.readLine ()) != null) {
			sb.append (line + "\n");
		}
		
		return sb.toString ();
	}
	

    /**
     * format the given time as date-hour-min 
     * @param useStartDate
     * @return
     */
	public static String getDate(long useStartDate){
        String mDate = null;
        // Zero means no time and yields a single space rather than the 1970 epoch; any other value
        // is formatted as full month name, day, year, two spaces, AM/PM marker and 12-hour time.
        if(useStartDate == 0){
        	mDate = " ";
        }else{
	        Date date = new Date(useStartDate);
	        // Uses the device's default time zone, with English month names and markers whatever
	        // the system locale.
	        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy  a hh:mm",Locale.ENGLISH);
	        mDate = dateFormat.format(date);
        } 
        return mDate;
    }
	public static String setTitleUserId(String useID){
		
		// A null id becomes a single space, giving "Welcome,  ".
		String mStr = "Welcome, " + ((useID == null)? " ":useID);
		return mStr;
			
    }
	
	public static String setTitleProjectInfo(String projectname){
		
		// Compares against the literal text "null" rather than a null reference, so the argument
		// must be non-null; the text "null" is shown as a blank.
		String mStr = "Project Name : " + ((projectname.equals("null"))? " ":projectname);
		return mStr;
			
    }
	public static String setTitleApproverInfo(String approverID){
		
		// Same rule as setTitleProjectInfo: the text "null" becomes a blank, and the argument must
		// be non-null.
		String mStr = "Approver : " + ((approverID.equals("null"))? " ":approverID);
		return mStr;
    }
	/**
	 * 
	 * @param day
	 */
	public static String getDayAndYear(long day){
		 String mDate = null;
	        // Zero yields a single space; otherwise the result is the abbreviated month, day, year
	        // and abbreviated weekday in parentheses.
	        if(day == 0){
	        	mDate = " ";
	        }else{
		        Date date = new Date(day);
		        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy (EEE)",Locale.ENGLISH);
		        mDate = dateFormat.format(date);
	        } 
	        return mDate;
    }
	/**
	 * 
	 * @param time
	 */
	public static String getTime(long time){
		
		 String mDate = null;
	        // Zero yields a single space; otherwise the result is 24-hour time with zero-padded
	        // hours and minutes.
	        if(time == 0){
	        	mDate = " ";
	        }else{
		        Date date = new Date(time);
		        SimpleDateFormat mdateFormat = new SimpleDateFormat( "HH:mm", Locale.ENGLISH);
		        mDate = mdateFormat.format(date);
	        }
	        return mDate;
	}
	
	/**
	 * if waiting loading for getting response from application server. 
	 * make a simple progress loading dialog screen display.
	 * @param context
	 * @param stringId
	 */
	public static Dialog makeDialogForLoading(Context context, int stringId) {

		// Uses the custom dialog theme and the dialog_activity layout, with the message taken from
		// a string resource id. The returned dialog is not yet shown, so the caller must show and
		// dismiss it.
		Dialog dia = new Dialog(context, R.style.Theme_CustomDialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_activity, null);

		TextView textview = (TextView) layout.findViewById(R.id.dialog_Message_textView);
		textview.setText(stringId);
		dia.setContentView(layout);
		return dia;
	}
	
	
	public static void doJoin(Context context, String userName, String pwd) {
		
		SharedPreferences settings = Util.getSharedPreferences(context);
		// Values saved earlier in shared preferences. Missing name or registration id are sent as
		// "Unknown", while a missing auth cookie stays null.
		String accountName = settings.getString("accountName", "Unknown"); 
		
		String deviceRegId = settings.getString("deviceRegistrationID", "Unknown"); 
		
		String authCookie = settings.getString("authCookie", null);
		MyRequestFactory mFactory = RequestFactorySource.create(MyRequestFactory.class);
		URI uri = null;
		try {
			// On a malformed URL the exception is only printed, and uri stays null for the
			// transport.
			uri = new URI(CryptApi.BASE_URL);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		// Each call builds a fresh factory and event bus, and the transport sends the stored auth
		// cookie with the request.
		mFactory.initialize(new SimpleEventBus(), new AndroidRequestTransport(uri, authCookie));
		
		MyRequestFactory.LoginRequest request = mFactory.loginRequest();
		
		// The proxy comes from the same request context that later fires it, because using(login)
		// binds the makeDB call to this context.
		LoginProxy login = request.create(LoginProxy.class);
		login.setUserId(userName);
		login.setUserPwd(pwd);
		login.setEmail(accountName);
		login.setDeviceRegistrationID(deviceRegId);
		
		Request<String> sendRequest = request.makeDB().using(login);
		// fire returns at once and the reply arrives later in the receiver, so getJoinSucceed
		// returns the previous value until then.
		sendRequest.fire(new Receiver<String>() {
			
			@Override
			public void onSuccess(String response) {
				
				// Only the exact reply "success" counts as joined; any other string sets the flag
				// to false.
				setJoinSucceed(response.equals("success") ? true : false);
				
			}

			@Override
			public void onFailure(ServerFailure error) {
				// A server failure also clears the flag, so a failed join is never reported as
				// success.
				setJoinSucceed(false);
			}
		});
	}

	public static void setJoinSucceed(boolean join) {	        
        isJoinSucceed = join;
	}

	public static boolean getJoinSucceed() {
		return isJoinSucceed;
	}
}
