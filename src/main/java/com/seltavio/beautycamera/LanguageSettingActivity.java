/*
 * Shows a three-row language settings list: changing the app language, helping translate, and
 * acknowledgments. Each row tap logs an analytics event and then acts on it. The adapter fills
 * fixed titles by row position, so the click switch and getView must use the same position-to-row
 * mapping. Choosing a language stores and applies the chosen index and then restarts this
 * activity. The back image, the back key and the home option all start SettingActivity and finish
 * this screen instead of simply popping it off the stack.
 */
package com.seltavio.beautycamera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavio.beautycamera.dialog.DateFormatDialog;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.util.ErrorReporter;
import com.seltavio.util.LanguageUtils;
import com.seltavio.analytics.AnalyticsTracker;

public class LanguageSettingActivity extends BaseActivity {
	private ListView settingList;
	private ErrorReporter translationHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// If the base class flagged a view error, the rest of setup is skipped, so the list gets
		// no adapter and no listeners.
		if (viewError) return;
		
		((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				returnToSettings();
			}			
		});
		((TextView)findViewById(R.id.title)).setText(getString(R.string.language_translation));
		
		translationHelper = new ErrorReporter(this);
		
		settingList = (ListView)findViewById(R.id.setting_list);
		LanguageSettingAdapter adapter = new LanguageSettingAdapter(this);
		// The count of 3 matches the three cases handled in getView and in the click switch; rows
		// past position 2 would get no text from getView.
		adapter.setCount(3);
		settingList.setAdapter(adapter);
		settingList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the rows built in getView: 0 is language, 1 is translation
				// help, 2 is acknowledgments.
				switch (position)
				{
				case 0:
					AnalyticsTracker.trackEventWithValue(LanguageSettingActivity.this, "Settings", "Change Language", "Touch", 0l);
					showLanguageDialog();
					break;
				case 1:
					AnalyticsTracker.trackEventWithValue(LanguageSettingActivity.this, "Settings", "Help translate", "Touch", 0l);
					translationHelper.helpTranslate();
					break;
				case 2:
					AnalyticsTracker.trackEventWithValue(LanguageSettingActivity.this, "Settings", "Thanks", "Touch", 0l);
					openThanks();
					break;
				}
			}
			
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (viewError) return;
		
		AnalyticsTracker.trackScreenAll(this, "LanguageSettingActivity");
	}
	
	protected void openThanks(){
		startActivity(new Intent(this, ThanksActivity.class));
		// Finishing here removes this screen from the stack once the thanks screen opens.
		finish();
	}
	
	protected void showLanguageDialog(){
		int language = LanguageUtils.getLanguageIndex(this);
		// A -1 index is replaced by 0, so the dialog still preselects the first language name.
		if (language == -1) language = 0;
		
		DateFormatDialog languageDialog = new DateFormatDialog(LanguageSettingActivity.this, LanguageUtils.getLanguageNames(),
				 language, new android.content.DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							
							// The tapped index is persisted under "Language" and then applied; for
							// example, tapping the third name in getLanguageNames stores and
							// applies 2.
							Preferences.putInt(LanguageSettingActivity.this, "Language", which);
							LanguageUtils.setLanguage(LanguageSettingActivity.this, which);
							
							// Starting a fresh copy of this activity and finishing the old one
							// rebuilds the list, so its strings are reloaded after the language
							// change.
							Intent intent = new Intent(LanguageSettingActivity.this, LanguageSettingActivity.class);
							startActivity(intent);
							finish();
							
						}

			});
		languageDialog.setLabel(getString(R.string.page02language));
		displayDialog(languageDialog);
	}
	/**
	 * This Adapter is for the language setting items
	 *
	 */
	private class LanguageSettingAdapter extends BaseAdapter
	{
		@Override
		public long getItemId(int position) {
			// Item ids and items are unused placeholders; the click handler works only from the
			// position.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}
		
		/**
		 * The context is used both to inflate rows and to resolve their strings.
		 */
		public LanguageSettingAdapter(Context context)
		{
			this.context = context;
		}
		
		public void setCount(int count)
		{
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LanguageSettingViewHolder holder;
			View view = null;
			// A null convertView means a new row must be inflated; otherwise the recycled row and
			// its stored holder are reused.
			if (convertView == null)
			{
				holder = new LanguageSettingViewHolder();
				
				view = LayoutInflater.from(context).inflate(R.layout.list_item_subtitle, null);
				
				TextView titleView = (TextView) view.findViewById(R.id.title_text);
				TextView detailView = (TextView) view.findViewById(R.id.detail_text);
				ImageView imageView = (ImageView)view.findViewById(R.id.list_item_image);
				// The image is hidden because these rows show only a title and a subtitle.
				imageView.setVisibility(View.GONE);
				
				holder.titleView = titleView;
				holder.detailView = detailView;
				
				// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
				view.setTag(holder);
			}
			else {
				holder = (LanguageSettingViewHolder) convertView.getTag();
				view = convertView;
			}
			
			switch (position)
			{
			case 0:
				holder.titleView.setText(context.getString(R.string.page02language));
				holder.detailView.setText(context.getString(R.string.page02languagesub));
				break;
			case 1:
				holder.titleView.setText(context.getString(R.string.page02localization));
				holder.detailView.setText(context.getString(R.string.page02localizationsub));
				break;
			case 2:
				holder.titleView.setText(context.getString(R.string.acknowledgments));
				// getText is used rather than getString, so any styling in this string resource is
				// kept.
				holder.detailView.setText(context.getText(R.string.acknowledgments_sub));
				break;
			}
			
			return view;

		}
		
		/**
		 * The count starts at 0, so the list stays empty until setCount is called.
		 */
		private int count = 0;
		private Context context;
		
		private class LanguageSettingViewHolder
		{
			TextView titleView;
		    TextView detailView;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always goes to the settings screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			returnToSettings();
			// Returning true consumes the back key, so the default back handling does not also
			// run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int menuId = item.getItemId();
		// Only the home item is handled here and reported as consumed; every other item goes to
		// the base class.
		if (menuId == android.R.id.home) {
			returnToSettings();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	protected void returnToSettings(){
		
		// SettingActivity is started explicitly rather than relying on the back stack, which may
		// not contain it.
		startActivity(new Intent(this, SettingActivity.class));
		finish();
		
	}
}
