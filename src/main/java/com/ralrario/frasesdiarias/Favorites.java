/*
 * Lists the text of every stored favorite quote and opens FavoritedQuote for the one tapped.
 * initializer opens the database and fills the list from column 2 of the favorites cursor. It then
 * either hides the empty-state text, or shows it and hides the list. A tap looks the row up again
 * by its text and stores its id in Global before starting the detail screen, which reads that id.
 * The remaining navigation methods start another screen and finish this one.
 */
package com.ralrario.frasesdiarias;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class Favorites extends Activity{

	private DBHelper BD;
	private TextView noFavorites;
	private Button favoritesBtn;
	
	public void initializer(){
		//DB initializer
    	BD = new DBHelper(this);
        BD.open();
        
		// Button and TextView initializers
		noFavorites = (TextView) findViewById(R.id.noFavorites);
		favoritesBtn = (Button) findViewById(R.id.favoritesBtn);
		// Marks the favorites button with the selected colour and icon, since this is the screen
		// being shown.
		favoritesBtn.setTextColor(getResources().getColor(R.color.selected));
    	favoritesBtn.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.star_32x32_green), null, null);
		final ListView listview = (ListView) findViewById(R.id.favorites);
		
	    final ArrayList<String> list = new ArrayList<String>();
	        
	    Cursor favorites = BD.getFavorites();
        // When the cursor is null the list stays empty and the empty-state text keeps its layout
        // value.
        if (favorites != null) {
        	favorites.moveToFirst();
        	if (favorites.getCount() > 0) {
        		noFavorites.setVisibility(View.INVISIBLE);
        		while(!favorites.isAfterLast()){
        			list.add(favorites.getString(2));
        			favorites.moveToNext();
        		}
        	} else {
        		noFavorites.setText(R.string.not_favorites);
        		listview.setVisibility(View.INVISIBLE);
        	}
        	favorites.close();
        }
        final StableArrayAdapter adapter = new StableArrayAdapter(this, R.layout.list_view, list);
        listview.setAdapter(adapter);
        listview.setHorizontalFadingEdgeEnabled(true);
        listview.setScrollbarFadingEnabled(true);
        listview.setSelector(R.drawable.list_selector);
        listview.setVerticalFadingEdgeEnabled(true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				final Object o = listview.getItemAtPosition(position);
				// The selected text is passed as it is, as a parameter of the query.
				String sFavorite = (String) o;
				// If several favorites share this text, the first row the cursor returns decides
				// the id; if none matches, Global keeps the previous id.
				Cursor favorite = BD.getFavoriteByQuote(sFavorite);
				if (favorite != null) {
					favorite.moveToFirst();
		        	if (favorite.getCount() > 0) {
		        		Integer id_ = favorite.getInt(0);
		        		Global.getInstance().setFavoriteId(id_);
		        	}
		        	favorite.close();
				}
				Intent intent = new Intent(Favorites.this, FavoritedQuote.class);
				startActivity(intent);
				finish();
			}
        });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		initializer();
	}
	
    private class StableArrayAdapter extends ArrayAdapter<String> {

        /**
         * Maps each quote text to its list position, so getItemId returns a number tied to the
         * text.
         */
        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
            List<String> objects) {
          super(context, textViewResourceId, objects);
          for (int i = 0; i < objects.size(); ++i) {
            // A repeated text overwrites its earlier entry: for the list a, b, a the map ends as a
            // to 2 and b to 1, so positions 0 and 2 both report id 2.
            mIdMap.put(objects.get(i), i);
          }
        }

        @Override
        public long getItemId(int position) {
          String item = getItem(position);
          return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
          return true;
        }
    }
    
    public void dailyQuote(View view){
    	Intent dailyQuoteIntent = new Intent(this, Quote.class);
		startActivity(dailyQuoteIntent);
		finish();
	}

	public void favorites(View view){
		// Restarting this same screen rebuilds the list from the database.
		Intent favoritesIntent = new Intent(this, Favorites.class);
		startActivity(favoritesIntent);
		finish();
	}
	
	public void settings(View view){
		Intent settingsIntent = new Intent(this, Settings.class);
		startActivity(settingsIntent);
		finish();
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
    	BD.close();
        setContentView(R.layout.activity_favorites);
        initializer();
    }
}
