/*
 * Supplies the single row shown in a collection widget. The service hands each request a factory
 * built from the incoming intent, which captures the widget id and an optional message extra.
 * getViewAt then builds one row from that message, sizing and coloring it with the same font-size
 * and theme preference keys that WidgetKucukAction reads.
 */
package com.telbefen.NamazVakti;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

public class WidgetListViewUpdate extends RemoteViewsService {

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    // The factory reads preferences and the package name through the application context.
    return (new WidgetListViewUpdateFactory(this.getApplicationContext(), intent));
  }
  class WidgetListViewUpdateFactory implements RemoteViewsService.RemoteViewsFactory {
     Context mContext;
     int mAppWidgetId;

     String message;
     
     public WidgetListViewUpdateFactory(Context context, Intent intent) {
      	        
        mContext = context;    
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        // message stays null when the intent has no extras, and becomes empty when the extras lack
        // the key.
        if (intent.getExtras()!=null) {
         	Bundle extras=intent.getExtras();
         	message=extras.getString("message","");      		
         }   
      }

    @Override
    public void onCreate() {
      // Not in use
    }

    @Override
    public void onDestroy() {
      // Not in use
    }

    @Override
    public int getCount() {
      // Exactly one row, so position is always 0 and getViewAt does not consult it.
      return 1;
    }

    @Override
    public RemoteViews getViewAt(int position) {
      
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);    
              
	  int fontKonum = prefs.getInt("prfFontSize", 10);				
			
	  String renkTemasi = prefs.getString("prfITemaSecimi", "Beyaz");
		
      RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.list_view_layout);      
                    
      // With a null or empty message, the layout's own text is left in place.
      if(message != null && !message.equals("")) {
    	  row.setTextViewText(R.id.widgetListItem, message); 	  
      } 

  	  float fromPosition = (float)fontKonum/2;
  	  // Same scaling as the small widget: the default 10 gives 15 dip.
  	  row.setTextViewTextSize(R.id.widgetListItem, TypedValue.COMPLEX_UNIT_DIP, 10 + fromPosition);
  	  
  	  // Every dark or colored theme gets gray text, Şeffaf gets white, and anything else,
  	  // including the default Beyaz, gets black.
  	  if (renkTemasi.equals("Siyah")) { 		
  		int gri = 0xFFB0B0B0;
  		row.setTextColor(R.id.widgetListItem,gri);
	  } else if (renkTemasi.equals("Kırmızı")) {
		int gri = 0xFFB0B0B0;
		row.setTextColor(R.id.widgetListItem,gri);
	  } else if (renkTemasi.equals("Yeşil")) {
		int gri = 0xFFB0B0B0;
		row.setTextColor(R.id.widgetListItem,gri);
	  } else if (renkTemasi.equals("Mavi")) {
		int gri = 0xFFB0B0B0;
		row.setTextColor(R.id.widgetListItem,gri);
	  } else if (renkTemasi.equals("Şeffaf")) {
		  row.setTextColor(R.id.widgetListItem, Color.WHITE);
	  } else {	          	
		  row.setTextColor(R.id.widgetListItem, Color.BLACK);
	  }
              
      Bundle extras = new Bundle();
      Intent fillInIntent = new Intent();
      fillInIntent.putExtras(extras);
      // Make it possible to distinguish the individual on-click
      // action of a given item
      row.setOnClickFillInIntent(R.id.widgetListItem, fillInIntent);
      return (row);
    }

    @Override
    public RemoteViews getLoadingView() {
      // Returning null lets the host show its default loading view.
      return (null);
    }

    @Override
    public int getViewTypeCount() {
      return (1);
    }

    @Override
    public long getItemId(int position) {
      return (1);
    }

    @Override
    public boolean hasStableIds() {
      return (false);
    }

    @Override
    public void onDataSetChanged() {
      // Not in use
    }
   }
}
