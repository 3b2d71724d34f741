/*
 * Holds state shared across screens and services through one lazily created instance. It keeps the
 * context used by AppService, the daily quote and its id, the database version, and the selected
 * favorite's id and text. The instance is created without synchronization on the first getInstance
 * call. favorite_id and currentFavorite start null until a screen sets them, while the other
 * values start with non-null defaults.
 */
package com.ralrario.frasesdiarias;

import android.content.Context;

public class Global {
	
	private static Global instance = null;
	private Context context;
	private String dailyQuote = "";
	private Integer dailyQuoteId = 0;
	private Integer dataBaseVersion = 0;
	private Integer favorite_id;
	private String currentFavorite;
	
	private Global(){
	}
	
	public static Global getInstance() {
        if(instance==null){
         instance = new Global();
        }
        return instance;
	}
	
	public Integer getDataBaseVersion(){
		return dataBaseVersion;
	}
	
	public void setDataBaseVersion(Integer version){
		dataBaseVersion = version;
	}
	
	public String getDailyQuote(){
		return dailyQuote;
	}
	
	public void setDailyQuote(String quote){
		dailyQuote = quote;
	}
	
	public Integer getDailyQuoteId(){
		return dailyQuoteId;
	}
	
	public void setDailyQuoteId(Integer quote_id){
		dailyQuoteId = quote_id;
	}
	
	public void setFavoriteId(Integer id){
		favorite_id = id;
	}
	
	public Integer getFavoriteId(){
		return favorite_id;
	}
	
	public String getCurrentFavorite() {
		return currentFavorite;
	}

	public void setCurrentFavorite(String currentFavorite) {
		this.currentFavorite = currentFavorite;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}


}
