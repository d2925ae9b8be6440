/*
 * Registers the device for Google Cloud Messaging and reports the resulting token to the app's
 * backend server. checkGcmRegistration first checks that Play Services is available. It then
 * either requests a new token on a background task or resends the cached one. The "gcm"
 * preferences file is shared by every method: it holds the token, the app version it was obtained
 * under, and a flag saying whether the server accepted the current token. The server's replies
 * come back through onData, which updates that flag.
 */
package com.ralvedor.worklifenab.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.data.XmlElement;
import com.ralvedor.worklifenab.network.WebService;

import java.io.IOException;

import org.apache.http.message.BasicNameValuePair;

public class GcmHandler implements WebService.Listener
{
	/**
	 * Passed to the Play Services error dialog so the activity's onActivityResult can recognise
	 * the result of the user's resolution attempt.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = "GcmHandler";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Set only by onData, and true only after a successful GCM_Register reply, so a token is not
	 * resent to the server once it has been accepted.
	 */
	private static final String PROPERTY_SUBMITTED = "submitted";
	
	private Activity mActivity;
	
	public GcmHandler( Activity activity )
	{
		mActivity = activity;
	}
	
	/**
	 * Returns false only when Play Services cannot be used on this device, and true when the
	 * registration work has been started.
	 */
	public boolean checkGcmRegistration()
	{
		boolean success = false;
		
		if ( checkPlayServices( mActivity ) )
		{
			String regid = getRegistrationId( mActivity );
			// An empty ID means there is no stored token, or the app version has changed, so a
			// fresh token must be requested.
			if ( regid.isEmpty() )
				registerInBackground( mActivity );
			else
				sendRegistrationIdToBackend( regid );
			success = true;
		}
		
		return success;
	}
	
	/**
	 * A recoverable error shows the resolution dialog and still returns true; only an
	 * unrecoverable one returns false.
	 */
	private boolean checkPlayServices( Activity activity )
	{
		boolean success = true;
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( activity );
		if ( resultCode != ConnectionResult.SUCCESS )
		{
			if ( GooglePlayServicesUtil.isUserRecoverableError( resultCode ) )
			{
				GooglePlayServicesUtil.getErrorDialog( resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else
			{
				Log.i(TAG, "GCM is not supported");
				success = false;
			}
		}
		
		return success;
	}

	/**
	 * Stores the version code with the token so that getRegistrationId can reject the token after
	 * an app update.
	 */
	private void storeRegistrationId( Context context, String regid )
	{
		final SharedPreferences prefs = getGcmPreferences( context );
		int appVersion = getAppVersion(context);
		Log.i( TAG, "Saving regId on app version " + appVersion );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString( PROPERTY_REG_ID, regid );
		editor.putInt( PROPERTY_APP_VERSION, appVersion );
		editor.commit();
	}
	
	public String getRegistrationId( Context context )
	{
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString( PROPERTY_REG_ID, "" );
		if ( registrationId.isEmpty() )
		{
			Log.i( TAG, "Registration not found." );
			return "";
		}
		// Check if app was updated; if so, the registration ID is discarded.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// A token saved without a version reads back as MIN_VALUE here, so it is discarded for any
		// other version code.
		if ( registeredVersion != currentVersion )
		{
			Log.i( TAG, "App version changed." );
			return "";
		}
		return registrationId;
	}
	
	/**
	 * gcm.register blocks on the network, so it runs off the main thread, and its outcome is only
	 * logged.
	 */
	private void registerInBackground( final Context context )
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground( Void... params )
			{
				String msg = "";
				try
				{
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( context );
					String regid = gcm.register( context.getString( R.string.google_project_no ) );
					msg = "Device registered, registration ID=" + regid;
					// This must run before storeRegistrationId so that the backend call still sees
					// the old stored token and can unregister it if it differs.
					sendRegistrationIdToBackend( regid );
					storeRegistrationId( context, regid );
				}
				catch ( IOException ex )
				{
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}
			
			@Override
			protected void onPostExecute( String msg )
			{
				Log.i( GcmHandler.TAG, msg );
			}
		}.execute( null, null, null );
	}
	
	/**
	 * Failing to find this app's own package is turned into an unchecked exception rather than a
	 * fallback value.
	 */
	private int getAppVersion( Context context )
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
			return packageInfo.versionCode;
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			throw new RuntimeException( "Could not get package name: " + e );
		}
	}
	
	public SharedPreferences getGcmPreferences( Context context )
	{
		return context.getSharedPreferences( "gcm", Context.MODE_PRIVATE );
	}

	/**
	 * Compares with the raw stored token, not getRegistrationId, so a token dropped after an
	 * update is still found. Example: stored "A", new "B" unregisters A, forces submitted to false
	 * and registers B; stored "B", new "B" with submitted true sends nothing.
	 */
	private void sendRegistrationIdToBackend( String regid )
	{
		String applicationId = mActivity.getString( R.string.appswiz_appId );
		SharedPreferences prefs = getGcmPreferences( mActivity );
		String previousRegistrationId = prefs.getString( PROPERTY_REG_ID, "" );
		boolean submitted = prefs.getBoolean( PROPERTY_SUBMITTED, false );
		if ( !previousRegistrationId.isEmpty() && !previousRegistrationId.equals( regid ) )
		{
			unregisterWithServer( mActivity, applicationId, previousRegistrationId );
			submitted = false;
		}
		if ( !submitted )
			registerWithServer( mActivity, applicationId, regid );
		// Writes only the token; storeRegistrationId records the app version separately.
		prefs.edit().putString( PROPERTY_REG_ID, regid ).commit();
	}
	
	private void registerWithServer( Context context, String applicationId, String regid )
	{
		WebService ws = new WebService( context,	context.getString( R.string.appswiz_gcm_registration ), this, WebService.HttpMethod.GET, WebService.RequestCode.GCM_Register );
		ws.execute( new BasicNameValuePair( "applicationId", applicationId ),
				   	new BasicNameValuePair( "deviceToken", regid ),
				   	new BasicNameValuePair( "deviceType", "Android" ),
				   	new BasicNameValuePair( "messagingService", "GCM" ) );
	}

	private void unregisterWithServer( Context context, String applicationId, String regid )
	{
		WebService ws = new WebService( context,	context.getString( R.string.appswiz_gcm_unregistration ), this, WebService.HttpMethod.GET, WebService.RequestCode.GCM_Unregister );
		ws.execute( new BasicNameValuePair( "applicationId", applicationId ),
				    new BasicNameValuePair( "deviceToken", regid ),
				    new BasicNameValuePair( "deviceType", "Android" ) );
	}

	/**
	 * The reply body is treated as XML whose text parses as a boolean, so anything other than
	 * "true" counts as failure.
	 */
	@Override
	public void onData( String result, WebService.RequestCode requestCode )
	{
		XmlElement element = new XmlElement( result );
		boolean success = Boolean.parseBoolean( element.getText() );
		SharedPreferences prefs = getGcmPreferences( mActivity );
		boolean submitted = false;
		switch ( requestCode )
		{
			case GCM_Register:
				Log.d( TAG, "Device registered with server: " + result );
				if ( success )
					submitted = true;
				break;
			case GCM_Unregister:
				Log.d( TAG, "Removed device registration from the server: " + result );
				break;
			default:
				break;
		}
		// Written for every reply: an unregister reply or a failed register reply clears the flag,
		// so the next check resubmits.
		prefs.edit().putBoolean( PROPERTY_SUBMITTED, submitted ).commit();
	}
}
