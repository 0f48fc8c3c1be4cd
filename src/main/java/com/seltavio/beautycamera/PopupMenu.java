package com.seltavio.beautycamera;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Popup list anchored to a view. The window is built lazily on the first toggle and reused
 * afterwards.
 */
public class PopupMenu {
	private Context context;
	private View anchorView;
	PopupWindow popupWindow;

	private OnPopupItemSelectedListener listener;
	private List<PopupMenuItem> items;
	private int popupLayoutResId;
	private int itemLayoutResId;
	private boolean asDropDown;
	private boolean focusable;
	
	
	public PopupMenu(Context context,
			View anchorView,
			OnPopupItemSelectedListener listener,
			List<PopupMenuItem> items,
			int popupLayoutResId,
			int itemLayoutResId,
			boolean asDropDown,
			boolean focusable){
		this.context = context;
		this.anchorView = anchorView;
		this.listener = listener;
		this.items = items;
		this.popupLayoutResId = popupLayoutResId;
		this.itemLayoutResId = itemLayoutResId;
		this.asDropDown = asDropDown;
		this.focusable = focusable;
	}

	
	/**
	 * Rows are identified only by position. getItem and getItemId return placeholders, so clicks
	 * report the index and nothing else.
	 */
	private class PopupMenuAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		
		public PopupMenuAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		/**
		 * A single holder field is shared across calls and reassigned on every getView.
		 */
		PopupViewHolder holder;
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(itemLayoutResId, null);
			}
			
			// Recycled rows reuse their tagged holder. Fresh rows look up their views once and
			// store the holder in the tag.
			if(convertView.getTag() != null){
				holder = (PopupViewHolder) convertView.getTag();
			}else{
				holder = new PopupViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.popupmenu_content);
				holder.icon = (ImageView)  convertView.findViewById(R.id.popupmenu_icon);
				convertView.setTag(holder);
			}

			holder.text.setText(items.get(position).text);
			// The item layout may have no popupmenu_icon view, in which case only the text is set.
			if(holder.icon!=null) {
				holder.icon.setImageResource(items.get(position).iconResId);
			}
			
			return convertView;
		}
	}
	static class PopupViewHolder{
		public TextView text;
		public ImageView icon;
	}
	
	private void createPopup(){
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(popupLayoutResId, null);
		
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setAdapter(new PopupMenuAdapter(context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener may be null; clicks are then ignored and the menu stays open.
				if(listener!=null) {
					listener.onItemSelected(position);
				}
			}
		});
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					toggle();
					return true;
				}
				return false;
			} 
		});



		// The content view needs focus in touch mode to receive the MENU and BACK keys below. Both
		// act only on ACTION_DOWN, so one press toggles once.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN){
					toggle();
					return true;
				}else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
					toggle();
					return true;
				}
				
				return false;
			}
		});

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED );
		popupWindow.setTouchable(true); 
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(focusable);
		
		// Any touch on the content closes the menu when it is showing.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				toggle();
				return true;
			}
		});

		popupWindow.update();
		
	}
	
	/**
	 * Shows the menu if it is hidden and detached from any parent; otherwise dismisses it. Any
	 * exception thrown while creating, showing or dismissing is caught and ignored.
	 */
	public void toggle(){
		try {
			if(popupWindow == null){
				createPopup();
			}

			if(!popupWindow.isShowing() && popupWindow.getContentView().getParent() == null)
			{
				if(asDropDown) {
					popupWindow.showAsDropDown(anchorView, 0, 0);
				}else{
					// The margin is 10dp in pixels, for example 20px at density 2.0.
					int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
					int[] location = new int[2];
					anchorView.getLocationOnScreen(location);
					// With BOTTOM gravity, y is measured up from the screen bottom, which puts the
					// popup's bottom one margin above the anchor's top. For example, height 1920,
					// anchor top 1700 and margin 20 give y = 240, so the bottom edge sits at 1680.
					// x keeps one margin from the right edge.
					popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.RIGHT , margin,context.getResources().getDisplayMetrics().heightPixels- location[1] + margin );
				}
			}
			else
			{
				popupWindow.dismiss();
			}
		}catch(Exception e){}
	}

	public static class PopupMenuItem{

		public PopupMenuItem() {};

		public PopupMenuItem(int resId, String str) {
			iconResId = resId;
			text = str;
		}

		public int iconResId;
		public String text;
	}
	
	public interface OnPopupItemSelectedListener{
		public void onItemSelected(int index);
	}
	

	
}
