/*
 * Sends a single HTTP request on a background thread and passes the response body to a listener on
 * the main thread. The constructor picks the base URL from the request code and joins it with the
 * endpoint. doInBackground sends the parameters as a query string for GET or as a form body for
 * POST, using one HttpClient shared by all instances. The request code is handed back with the
 * result so one listener can tell its calls apart.
 */
package com.ralvedor.worklifenab.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvedor.worklifenab.R;

import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebService extends AsyncTask<NameValuePair, Integer, String>
{
	public enum HttpMethod
	{
		GET,
		POST,
		PUT
	};
	
	public enum RequestCode
	{
		None,
		Login,
		SMLogin,
		GetUserInfo,
		GetCardImage,
		GetProduct,
		GCM_Register,
		GCM_Unregister,
		Notifications,
		Redeem
	};
	
	public interface Listener {
		public void onData( String result, RequestCode requestCode );
	}
	
	/**
	 * Static, so every request reuses one client and its connection state.
	 */
	private static HttpClient sHttpClient = new DefaultHttpClient();
	private Listener mListener;
	private String mEndPoint;
	private String mWebServiceUrl;
	private HttpMethod mMethod;
	private RequestCode mRequestCode;
	
	public static final String TAG = "WebService";
	
	public WebService( Context context, String endPoint, Listener listener, HttpMethod method )
	{
		this( context, endPoint, listener, method,RequestCode.None );
	}
	
	public WebService( Context context, String endPoint, Listener listener, HttpMethod method, RequestCode requestCode )
	{
		// The GCM and notification calls use a separate server base URL; every other code uses the
		// default one.
		switch ( requestCode )
		{
			case GCM_Register:
			case GCM_Unregister:
			case Notifications:
				mWebServiceUrl = context.getString( R.string.appswiz_webservice_url );
				break;
			default:
				mWebServiceUrl = context.getString( R.string.webservice_url );
				break;
		}
		mEndPoint = endPoint;
		mListener = listener;
		mMethod = method;
		mRequestCode = requestCode;
	}
	
	@Override
	protected String doInBackground( NameValuePair... params )
	{
		String result = "";
		try
		{
			HttpUriRequest request = null;
			switch ( mMethod )
			{
				case GET:
					// The endpoint is concatenated directly onto the base URL with no separator
					// added; each parameter is then URL-encoded as a query pair.
					Uri.Builder builder = Uri.parse( mWebServiceUrl + mEndPoint ).buildUpon();
					for ( NameValuePair param : params )
					{
						builder.appendQueryParameter( param.getName(), param.getValue() );
					}
					String url = builder.build().toString();
					request = new HttpGet( url );
					break;
				case POST:
					// The parameters are sent as an application/x-www-form-urlencoded body in
					// UTF-8.
					request = new HttpPost( mWebServiceUrl + mEndPoint );
					( (HttpPost) request ).setEntity( new UrlEncodedFormEntity( Arrays.asList( params ), "UTF-8" ) );
					break;
				// PUT builds no request, so the result stays an empty string.
				default:
					break;
			}
			if ( request != null )
			{
				HttpResponse response = sHttpClient.execute( request );
				result = EntityUtils.toString( response.getEntity() );
			}
		}
		catch ( Exception e )
		{
			// Any failure, including a network or encoding error, is reported to the listener as
			// an empty string rather than thrown.
			Log.e( TAG, e.toString() );
			result = "";
		}
		return result;
	}
	
	/**
	 * Runs on the main thread, so listeners may touch UI state directly.
	 */
	@Override
	protected void onPostExecute( String result )
	{
		mListener.onData( result, mRequestCode );
	}
}
