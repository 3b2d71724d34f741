/*
 * Shows the stored daily quote under an ad banner and lets the user shuffle in a random quote,
 * save it as a favorite, or share it through any app that accepts plain-text sends. initializer
 * builds every piece of state (banner, DBHelper, a Facebook session restored from preferences,
 * view references) and has to run after setContentView; onConfigurationChanged runs it again. The
 * current quote text and id live in the Global singleton, which addToFavorites, shareIt and
 * sendMessage read. Choosing a Facebook target goes through facebookConnect; LoginDialogListener
 * then saves the token and runs AsyncCallWS, which posts via sendMessage off the main thread.
 */
package com.ralrario.frasesdiarias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.List;

public class Quote extends Activity {
	private DBHelper BD;
	private Button shareQuote;
	private Button addToFavorites;
	private Button dailyQuote;
	private TextView tvDailyQuote;
	private AdView adView;
	private Facebook fb;
	/**
	 * Quote text and row id from the latest shuffle; they are fields, so they keep their values
	 * between shuffleQuote calls.
	 */
	private String quote;
	private Integer id;
	/**
	 * Activity-private preferences that hold the Facebook token and expiry; LoginDialogListener
	 * writes them and initializer reads them back.
	 */
	SharedPreferences sp;
	private AsyncCallWS task;
	private static final String MY_BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Looks up views and adds the banner into linearLayout, so the layout must already be set when
	 * this is called.
	 */
	public void initializer() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
        adView = new AdView(this, AdSize.BANNER, MY_BANNER_UNIT_ID);
        layout.addView(adView);
        AdRequest request = new AdRequest();
        // Enable test ads.
        request.setTesting(true);
        adView.loadAd(request);
        
		BD = new DBHelper(this);
		BD.open();
		// The quote count alone picks the seeding step: 0 gives inserter 1, 160 or 161 gives 2,
		// 220 or 221 gives 3, and any other count inserts nothing, so one start adds at most one
		// step.
		Cursor q = BD.countQuotes();
		if(q != null) {
			q.moveToFirst();
			// Load the next batch of quotes depending on how many are already stored
			if(q.getInt(0) == 0) {
				BD.selectInserter(1);
			}
			if(q.getInt(0) == 161 || q.getInt(0) == 160) {
				BD.selectInserter(2);
			}
			if(q.getInt(0) == 221 || q.getInt(0) == 220) {
				BD.selectInserter(3);
			}
			q.close();
		}
		
		fb = new Facebook(getString(R.string.facebook_app_id));
    	// Para obtener el access token y cargarlo a la AsyncFaceBookRunner 
        sp = getPreferences(MODE_PRIVATE);
        // A missing token reads as null and a missing expiry as 0, and in either case the Facebook
        // object keeps its own default.
        String access_token = sp.getString("access_token", null);
        long expires = sp.getLong("access_expires", 0);
        if(access_token != null) {
            fb.setAccessToken(access_token);
        }
        if(expires != 0) {
            fb.setAccessExpires(expires);
        }
        new AsyncFacebookRunner(fb);
        task = new AsyncCallWS();
        
		tvDailyQuote = (TextView) findViewById(R.id.quoteText);
		addToFavorites = (Button) findViewById(R.id.addToFavorites);
		shareQuote = (Button) findViewById(R.id.shareQuote);
		dailyQuote = (Button) findViewById(R.id.dailyQuote);
        dailyQuote.setTextColor(getResources().getColor(R.color.selected));
        dailyQuote.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.calendar_alt_stroke_32x32_green),null, null);
        // This local shadows the quote field and stays null unless a daily quote row exists; null
        // selects the empty state below.
        String quote = null;
        Cursor dqc = BD.countDailyQuotes();
        if(dqc != null) {
        	dqc.moveToFirst();
        	if(dqc.getInt(0) != 0) {
        		// Column 0 is the quote id and column 2 its text; both are cached in Global so the
        		// button handlers can use them without querying again.
        		Cursor dq = BD.getDailyQuote();
        		dq.moveToFirst();
        		quote = dq.getString(2);
        		Integer quote_id = dq.getInt(0);
        		Global.getInstance().setDailyQuote(quote);
        		Global.getInstance().setDailyQuoteId(quote_id);
        		dq.close();
        	}
        	dqc.close();
        }    	
        // With no daily quote, Global holds nothing to favorite or share, so both buttons are
        // hidden and the help dialog is shown instead.
        if(quote == null)  {
        	tvDailyQuote.setText(R.string.not_alarm);
        	addToFavorites.setVisibility(View.INVISIBLE);
    		shareQuote.setVisibility(View.INVISIBLE);
    		showHelper();
        } else {
        	tvDailyQuote.setText(quote);
        }
	}
	
	/**
	 * A quote already present in favorites only gets a toast; otherwise the new favorite's key is
	 * the current count plus one, e.g. 3 favorites gives key 4. Favorites opens afterwards in
	 * every case.
	 */
	public void addToFavorites(View v) {
		Integer key = 0;
		Resources res = getResources();
		Cursor cur = BD.getFavoriteByQuoteId(Global.getInstance().getDailyQuoteId());
		Cursor favorites = BD.countFavorites();
		if(cur != null) {
	    	if(cur.getCount() > 0) {
	    		message(res.getString(R.string.already_favorite));
	    	} else {
	    		if(favorites != null) {
	    			favorites.moveToFirst();
	    			Integer fav = favorites.getInt(0);
		    		BD.insertFavorite(fav + 1, Global.getInstance().getDailyQuote(), Global.getInstance().getDailyQuoteId());
		    		message(res.getString(R.string.favorited));
	    		}
	    	}
	    	cur.close();
		}
		if(favorites != null) {
			favorites.close();
		}
		Intent intent = new Intent(this, Favorites.class);
		startActivity(intent);
	}

	public void shareQuote(View v) {
		shareIt(v);
	}
	
	/**
	 * Draws id uniformly in 0..count-1 and fetches row id+1, e.g. count 225 and random 0.5 give id
	 * 112 and row 113. On success id becomes the row's column 0 and quote its column 1; the pick
	 * is saved, pushed to Global, shown, and the hidden buttons become visible.
	 */
	public void shuffleQuote(View v) {
		Cursor cur = BD.countQuotes();
		if(cur != null) {
			cur.moveToFirst();
			if (cur.getInt(0) != 0) {
				id = (int)(Math.random()*cur.getInt(0));
				cur.close();
				Cursor q = BD.getQuoteById(id+1);
				System.out.println("Aun queda un index malo.... " + id);
				if( (q != null) && (id != 160) && (id != 161) && (id != 54) && (id != 223) && (id != 224) && (id != 222) ) {
					q.moveToFirst();
					quote = q.getString(1);
					id = q.getInt(0);
					q.close();
				} else {
					// A skipped number leaves the shown and the stored daily quote as they were.
					return;
				}
			}
		}
		// Saved under key 1, then mirrored into Global so that share and favorite act on this
		// quote.
		BD.updateOrCreateDailyQuote(1, quote, id);
		Global.getInstance().setDailyQuote(quote);
		Global.getInstance().setDailyQuoteId(id);
		tvDailyQuote.setText(quote);
		addToFavorites.setVisibility(View.VISIBLE);
		shareQuote.setVisibility(View.VISIBLE);
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quote);
		initializer();
	}
	
	/**
	 * Modal help dialog with a single OK button that dismisses it; initializer shows it only when
	 * no daily quote exists.
	 */
	private void showHelper() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.help_dialog);
		dialog.setTitle(R.string.help_dialog);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
}
		
	/**
	 * Vibrates for 800 ms and shows a short toast; used for favorite feedback.
	 */
	public void message(String s) {
		Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		vib.vibrate(800);
		Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Lists every activity that answers a text/plain ACTION_SEND. A pick whose package name
	 * contains "facebook" goes through the Graph login and post path instead of that app; any
	 * other pick gets an explicit send intent carrying the subject and the quote plus a fixed
	 * link.
	 */
	private void shareIt(View v) {
		Resources res = getResources();
		final String shareBody = Global.getInstance().getDailyQuote() + " http://bit.ly/example";
		final String subject = res.getString(R.string.email_subject);
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(sendIntent, 0);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(res.getString(R.string.share_via));
	    final ShareIntentListAdapter adapter = new ShareIntentListAdapter(this,R.layout.basiclistview, activities.toArray());
	    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            ResolveInfo info = (ResolveInfo) adapter.getItem(which);
	            if (info.activityInfo.packageName.contains("facebook")) {
	            	facebookConnect();
	 
	            } else {
	                Intent intent = new Intent(Intent.ACTION_SEND);
	                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	                intent.setType("text/plain");
	                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
	                startActivity(intent);
	            }
	        }
	    });
	    builder.create().show();
	}
	
	//Métodos de Facebook	
	private class AsyncCallWS extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {}
        @Override
        protected Void doInBackground(Void... params) {
           // Toast.makeText needs a Looper on the calling thread, and both sendMessage and the
           // catch below build toasts here on the background thread. A pooled thread keeps the
           // Looper of an earlier share, and a second prepare would throw.
           if (Looper.myLooper() == null) Looper.prepare();
           try {
               sendMessage();
           } catch (Exception e) {
               Toast.makeText(Quote.this,getString(R.string.sharing_problems), Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {}
        @Override
        protected void onPostExecute(Void result) {
            Toast.makeText(Quote.this,getString(R.string.shared_successfully), Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Asks for publish_actions. The outcome comes back through onActivityResult and
	 * authorizeCallback to LoginDialogListener.
	 */
	public void facebookConnect() {
		fb.authorize(this, new String[] {"publish_actions"}, new LoginDialogListener());
	}
	
    /**
     * Builds the feed post fields and sends them, and must run off the main thread (AsyncCallWS
     * calls it). A null, empty or "false" response counts as a failed post.
     */
    public void sendMessage() {
    	Bundle params = new Bundle();
		params.putString("name", getString(R.string.app_name));
		params.putString("message", Global.getInstance().getDailyQuote() + " http://bit.ly/example");
		params.putString("caption", getString(R.string.app_description));
		params.putString("link", getString(R.string.app_link));
		params.putString("picture", getString(R.string.app_logo));
		
		try {
		    fb.request("me");
		    String response = fb.request("me/feed", params, "POST");
		    Log.d("Tests", "got response: " + response);
		    if (response == null || response.equals("") || response.equals("false")) {
		        Toast.makeText(this, getString(R.string.sharing_problems1), Toast.LENGTH_SHORT).show();
		    } else {
		        Toast.makeText(this, getString(R.string.shared_successfully), Toast.LENGTH_SHORT).show();
		    }
		} catch(Exception e) {
		    Toast.makeText(this, getString(R.string.sharing_problems), Toast.LENGTH_SHORT).show();
		    e.printStackTrace();
		}
    }
	
	/**
	 * Starts a fresh Quote on top of this one without finishing it.
	 */
	public void dailyQuote(View v) {
		Intent dailyQuoteIntent = new Intent(this, Quote.class);
		startActivity(dailyQuoteIntent);
	}
	
	public void favorites(View v) {
		Intent favoritesIntent = new Intent(this, Favorites.class);
		startActivity(favoritesIntent);
	}
	
	public void settings(View v) {
		Intent settingsIntent = new Intent(this, Settings.class);
		startActivity(settingsIntent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    fb.authorizeCallback(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// initializer makes a new banner and database helper, so the old ones go first.
		adView.destroy();
		BD.close();
		setContentView(R.layout.activity_quote);
		initializer();
	}
	
	@Override
	public void onDestroy() {
	  // Destroy the AdView.
	  adView.destroy();
	  super.onDestroy();
	  BD.close();
	}

	/**
	 * onComplete saves the token and expiry so later initializer runs can reuse the session, then
	 * posts. Both error callbacks show the same toast, and cancel is only logged.
	 */
	private class LoginDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("access_token", fb.getAccessToken());
            editor.putLong("access_expires", fb.getAccessExpires());
            editor.commit();
            // An AsyncTask can only run once
            task = new AsyncCallWS();
            task.execute();
        }
 
        @Override
        public void onFacebookError(FacebookError e) {
        	Toast.makeText(Quote.this, getString(R.string.sharing_problems1), Toast.LENGTH_SHORT).show();
        }
       
        @Override
        public void onError(DialogError e) {
        	Toast.makeText(Quote.this, getString(R.string.sharing_problems1), Toast.LENGTH_SHORT).show();
        }
 
        @Override
        public void onCancel() {
            Log.d("LOGIN FACEBOOK","CANCELADO ");
        }
    }
}
