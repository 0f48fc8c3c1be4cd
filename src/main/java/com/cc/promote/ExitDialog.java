/*
 * Shows a dialog offering one randomly chosen app that is not yet installed, taken from a JSON
 * array, next to an exit button. The constructor parses the array through loadApps and keeps one
 * PromoteItem. onCreateView later inflates the themed layout and fills it from that item. Clicking
 * the offer or exit notifies the listener, and either click dismisses the dialog.
 */
package com.cc.promote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cc.promote.util.AppInstallChecker;
import com.cc.promote.util.PromoteItem;

public class ExitDialog extends DialogFragment implements View.OnClickListener {

	private LinearLayout promoteLayout;

	private ImageView iconView;

	private TextView appNameView;

	private TextView downloadView;

	private TextView descriptionView;

	private TextView exitButton;

	private LinearLayout ratingLayout;

	/**
	 * The one offer shown; only loadApps sets it, and bindData and onClick read it.
	 */
	private PromoteItem selectedItem;

	private Context context;

	private int theme;

	/**
	 * JSON array text; each entry needs package, app_name, app_icon, download, rate, description
	 * and market_url.
	 */
	private String appsJson;

	private PromoteListener listener;

	/**
	 * Every field keeps its default, so selectedItem stays null and theme 0 picks the white
	 * layout.
	 */
	public ExitDialog() {

	}

	/**
	 * Apps are parsed here, so context must be assigned before loadApps runs; it is needed for the
	 * install check. The instance is retained, so a rotation keeps its offer and listener.
	 */
	public ExitDialog(Context context, int theme, String apps,
			PromoteListener listener) {
		setRetainInstance(true);
		this.context = context;
		this.theme = theme;
		this.appsJson = apps;
		loadApps();
		this.listener = listener;
	}

	/**
	 * Returns true only when at least one entry parsed fully and its app is not installed;
	 * otherwise selectedItem keeps its earlier value, which is null on the first call.
	 */
	public boolean loadApps() {
		boolean success = false;
		ArrayList<PromoteItem> list = new ArrayList<PromoteItem>();
		JSONArray array = null;
		try {
			// Text that does not parse as a JSON array leaves array null, so the method returns
			// false.
			array = new JSONArray(appsJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject entry = array.getJSONObject(i);
					String packageName = entry.getString("package");
					boolean isInstalled = AppInstallChecker.isInstalled(
							context, packageName);
					if (!isInstalled) {
						PromoteItem item = new PromoteItem();
						item.packageName = packageName;
						item.appName = entry.getString("app_name");
						item.appIcon = entry.getString("app_icon");
						item.download = entry.getString("download");
						item.rate = entry.getInt("rate");
						item.description = pickDescription(entry.getString("description"));
						item.marketUrl = entry.getString("market_url");
						list.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (list.size() > 0) {
				Random random = new Random();
				selectedItem = list.get(random.nextInt(list.size()));
				if (selectedItem != null) {
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * Reads the description value as JSON array text and returns one of its strings at random;
	 * text that fails to parse gives the empty string.
	 */
	public String pickDescription(String descriptions) {
		String selectedDescription = "";
		try {
			JSONArray array = new JSONArray(descriptions);
			Random random = new Random();
			// For an empty array nextInt(0) throws IllegalArgumentException, which this catch does
			// not handle; the per-entry catch in loadApps then drops the entry.
			int index = random.nextInt(array.length());
			selectedDescription = array.getString(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return selectedDescription;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutId = theme == 1 ? R.layout.exit_black
				: R.layout.exit_white;
		View view = LayoutInflater.from(getActivity()).inflate(layoutId,
				container);
		bindViews(view);
		bindData();
		// Both window calls run before DialogFragment hands the view to the dialog as content,
		// which requestFeature needs.
		getDialog().getWindow().setBackgroundDrawableResource(R.color.no_color);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return view;
	}

	@Override
	public void onDestroyView() {
		// The retained dialog closes with its view on a rotation; its dismiss message would arrive
		// after the new view is up and remove the fragment.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	private void bindViews(View view) {
		iconView = (ImageView) view.findViewById(R.id.app_icon);
		appNameView = (TextView) view.findViewById(R.id.app_name);
		downloadView = (TextView) view.findViewById(R.id.download);
		descriptionView = (TextView) view.findViewById(R.id.description);
		exitButton = (TextView) view.findViewById(R.id.btn_exit);
		promoteLayout = (LinearLayout) view.findViewById(R.id.promote_layout);
		ratingLayout = (LinearLayout) view.findViewById(R.id.rate_layout);
	}

	public void bindData() {
		try {

			// With no selectedItem this line throws, and the empty catch below leaves the views as
			// inflated, with no click listeners set.
			appNameView.setText(selectedItem.appName);
			downloadView.setText(selectedItem.download + " "
					+ getString(R.string.download));
			descriptionView.setText(selectedItem.description);
			iconView.setImageURI(Uri.fromFile(new File(selectedItem.appIcon)));
			promoteLayout.setOnClickListener(this);
			exitButton.setOnClickListener(this);

			// the rate counts half stars: two per full star, an odd rest adds a half star
			int rateCount = selectedItem.rate / 2;
			for (int i = 0; i < rateCount; i++) {
				ImageView starView = new ImageView(getActivity());
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				starView.setLayoutParams(params);
				starView.setImageResource(R.drawable.icon_star);
				ratingLayout.addView(starView);
			}
			if (selectedItem.rate % 2 != 0) {
				ImageView starView = new ImageView(getActivity());
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				starView.setLayoutParams(params);
				starView.setImageResource(R.drawable.icon_halfstar);
				ratingLayout.addView(starView);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Any exception from dismiss is printed and not rethrown, so a click never fails here.
	 */
	private void dismissDialog() {
		try {
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.promote_layout) {
			if (selectedItem != null) {
				if (listener != null) {
					listener.onPromoteClick(selectedItem.packageName);
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(selectedItem.marketUrl));
					// The intent first targets one store package; if starting it throws, the catch
					// retries with the same URL and no package, so any app that handles the URL
					// may open it.
					intent.setPackage("com.android.vending");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(selectedItem.marketUrl));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException notFound) {
						// Nothing on the device opens the URL.
						notFound.printStackTrace();
					}
				}
			}
			dismissDialog();
		} else if (id == R.id.btn_exit) {
			if (listener != null) {
				listener.onExitClick();
			}
			dismissDialog();
		}
	}

}
