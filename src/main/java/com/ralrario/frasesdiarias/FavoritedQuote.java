/*
 * Shows one saved favorite quote, chosen earlier through the favorite id held in Global, and lets
 * the user remove it or share it. Sharing lists the apps that accept plain-text sends. Picking a
 * Facebook app instead starts a Facebook login, whose success listener saves the token and runs a
 * background task that posts the quote to the user's feed. The database is opened in initializer
 * and closed on pause, stop and configuration change; on a configuration change initializer runs
 * again to rebuild the view. Both sharing paths send Global's current favorite, which is set when
 * the quote is displayed.
 */
package com.ralrario.frasesdiarias;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.List;

public class FavoritedQuote extends Activity{
	
	private TextView tvDailyQuote;
	private DBHelper BD;
	
	// Acciones específicas a Facebook
	Facebook fb;
	SharedPreferences sp;
	private AsyncFacebookRunner mAsyncRunner;
	private AsyncCallWS task;
	
	public void initializer(){
		//DB initializer
    	BD = new DBHelper(this);
        BD.open();
        // Facebook initializer	
		fb = new Facebook(getString(R.string.facebook_app_id));
		// Activity-private preferences keep the Facebook token and its expiry between launches, so
		// a saved login is reused.
		sp = this.getPreferences(MODE_PRIVATE);
		String access_token = sp.getString("access_token", null);
	    long expires = sp.getLong("access_expires", 0);
	    if(access_token != null) fb.setAccessToken(access_token);
	    // Zero means no expiry was stored, so the Facebook object's own value is left as it is.
	    if(expires != 0) fb.setAccessExpires(expires);
		mAsyncRunner = new AsyncFacebookRunner(fb);
		
		// TextViews initializer
		tvDailyQuote = (TextView) findViewById(R.id.favoriteQuoteText);
		// Display already selected quote
		Integer id = Global.getInstance().getFavoriteId();
		// Column 2 of the favorite row holds the quote text; when the id matches no row, the view
		// keeps its layout text and Global's current favorite is not updated.
		Cursor cur = BD.getFavoriteById(id);
		if (cur != null) {
        	cur.moveToFirst();
        	if (cur.getCount() > 0) {
        		tvDailyQuote.setText(cur.getString(2));
        		Global.getInstance().setCurrentFavorite(cur.getString(2));
        	}
        	cur.close();
        }
	}
	
	public void removeFavorite(View view){
		// Get the resource object
		Resources res = getResources();
		Cursor cur = BD.getFavoriteById(Global.getInstance().getFavoriteId());
		if (cur != null) {
        	cur.moveToFirst();
        	if (cur.getCount() > 0) {
        		// The id is read back from the row (column 0) rather than taken from Global, so
        		// nothing is removed when no row matches.
        		BD.removeFavorite(cur.getInt(0));
        		message(res.getString(R.string.remove_favorited));
        	}
        	cur.close();
        }
		// Whether or not a row was removed, the list screen is opened and this one finished, so
		// the list is rebuilt from the database.
		Intent intent = new Intent(this, Favorites.class);
		startActivity(intent);
		finish();
	}
	
	public void shareQuote(View view){
		// Share through the app chosen by the user
		shareIt(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorited_quote);
		initializer();
	}
	
	public void message(String message){
		Vibrator myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		myVib.vibrate(800);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	private void shareIt(View v) {
		// Get the resource object
		Resources res = getResources();
    	final String shareBody = Global.getInstance().getCurrentFavorite() + " http://app.example/share";
    	final String subject = res.getString(R.string.email_subject);
    	
    	//Share intent
    	final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
    	sendIntent.setType("text/plain");
    	
    	PackageManager pm = getPackageManager();
    	
    	// Each activity that can receive a plain-text ACTION_SEND becomes one entry in the chooser
    	// dialog; with none installed the dialog has no entries.
    	final List<ResolveInfo> activities = pm.queryIntentActivities(sendIntent, 0);

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(res.getString(R.string.share_via));
    		
    	final ShareIntentListAdapter adapter = new ShareIntentListAdapter(this, R.layout.basiclistview, activities.toArray());
    	builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    ResolveInfo info = (ResolveInfo) adapter.getItem(which);
			    // Any package whose name contains facebook skips the send intent and goes through
			    // the Graph API login and post instead.
			    if (info.activityInfo.packageName.contains("facebook"))
			    {
			        FavoritedQuote.this.facebookConnect();
			    }
			    else
			    {
			        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			        // Setting the class makes the intent explicit, so the chosen app opens
			        // directly without a second system chooser.
			        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			        intent.setType("text/plain");
			        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			        
			        startActivity(intent);
			    }
			}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	public void facebookConnect() {
		// Asks for the publish_actions permission; the outcome is reported to LoginDialogListener,
		// and onActivityResult must forward activity results for the app-based login path.
		fb.authorize(this, new String[]{"publish_actions"}, new LoginDialogListener());
	}
	
	public void sendMessage(){
		Bundle params = new Bundle();
	    params.putString("name", getString(R.string.app_name));
	    params.putString("message",Global.getInstance().getCurrentFavorite()+" http://app.example/share");
	    params.putString("caption", getString(R.string.app_description));
	    params.putString("link", getString(R.string.app_link));
	    params.putString("picture", getString(R.string.app_logo));
	    
	    try {
			fb.request("me");
			// A blocking network call, which is why sendMessage runs inside AsyncCallWS rather
			// than on the UI thread.
			String response = fb.request("me/feed", params, "POST");
			Log.d("Tests", "got response: " + response);
			  // A response that is null, blank or the literal text false counts as a failed post.
			  if (response != null && !response.equals("") &&
			  	 !response.equals("false")) {
				  Toast.makeText(this, getString(R.string.shared_successfully), Toast.LENGTH_SHORT).show();
			  } else {
				  Toast.makeText(this, getString(R.string.sharing_problems1), Toast.LENGTH_SHORT).show();
			  }
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.sharing_problems), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
		  
    private class LoginDialogListener implements Facebook.DialogListener {
	    public void onComplete(Bundle values) {
	    	// Saving before the post starts lets the next initializer restore the login without
	    	// asking again.
	    	SharedPreferences.Editor editor = sp.edit();
	        editor.putString("access_token", fb.getAccessToken());
	        editor.putLong("access_expires", fb.getAccessExpires());
	        editor.commit();
	    	task = new AsyncCallWS();
	    	task.execute();
	    }
	    public void onFacebookError(FacebookError e) {
	    	Toast.makeText(FavoritedQuote.this, getString(R.string.sharing_problems1), Toast.LENGTH_SHORT).show();
	    }
	    public void onError(DialogError e) {
	    	Toast.makeText(FavoritedQuote.this, getString(R.string.sharing_problems1), Toast.LENGTH_SHORT).show();
	    }
	    public void onCancel() {
	    	Log.d("LOGIN FACEBOOK","CANCELADO ");
	    }
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	 super.onActivityResult(requestCode, resultCode, data);
	 // Hands the login activity's result to the Facebook object so it can finish authorization and
	 // call LoginDialogListener.
	 fb.authorizeCallback(requestCode, resultCode, data);
	}
    
    public void dailyQuote(View view){
    	Intent dailyQuoteIntent = new Intent(this, Quote.class);
		startActivity(dailyQuoteIntent);
		finish();
	}

	public void favorites(View view){
		Intent favoritesIntent = new Intent(this, Favorites.class);
		startActivity(favoritesIntent);
		finish();
	}
	
	public void settings(View view){
		Intent settingsIntent = new Intent(this, Settings.class);
		startActivity(settingsIntent);
		finish();
	}
	
	//---------------------------------------------
	// AsyncCall for share on Facebook vs exception handling
    //---------------------------------------------
    private class AsyncCallWS extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... params) {
        	// Toasts in sendMessage need a Looper on this background thread; a pooled thread
        	// may keep one from an earlier share.
        	if (Looper.myLooper() == null) Looper.prepare();
        	try{
        		sendMessage();
        	} catch (Exception e){
        		// Reached only for exceptions that sendMessage does not catch itself, since its
        		// own try already covers both requests.
        		Toast.makeText(FavoritedQuote.this, getString(R.string.sharing_problems), Toast.LENGTH_SHORT).show();
        	}  
			return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        /**
         * Runs on the UI thread after doInBackground returns, whatever sendMessage reported.
         */
        @Override
        protected void onPostExecute(Void result) {
        	// Tell message
  			Toast.makeText(FavoritedQuote.this, getString(R.string.shared_successfully), Toast.LENGTH_SHORT).show();
        }
    }
    
    // To close the database when the activity is paused
    public void onPause(){
        super.onPause();
        BD.close();
    }
    
    // To close the database when the activity is stopped
    public void onStop(){
        super.onStop();
        BD.close();
    }
    
    // Si cambia la orientación recargar la vista
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Closing first keeps the old helper from staying open when initializer builds and opens a
    	// new one.
    	BD.close();
        setContentView(R.layout.activity_favorited_quote);
        initializer();
    }
	
}
