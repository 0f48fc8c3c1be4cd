/*
 * Shows a scrolling list of emoji and passes each pick up to the hosting activity. onAttach keeps
 * that activity as a FragmentHost, and onActivityCreated builds the list and adds a confirm bar
 * titled with the emoji string. Each selection from the adapter then goes through onEmojiSelected
 * to host.onEmojiPicked.
 */
package com.seltavio.beautycamera.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.adapter.EmojiAdapter;
import com.seltavio.beautycamera.adapter.EmojiSelectListener;

public class EmojiFragment extends BaseFragment implements EmojiSelectListener {

	private Context context;
	private Activity activity;

	private FragmentHost host;
	private RecyclerView emojiList;
	private EmojiAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException when the activity does not implement FragmentHost.
		host = (FragmentHost) activity;
		this.activity = activity;
		context = this.activity.getApplicationContext();
		super.onAttach(activity);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_emoji_layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		emojiList = getView().findViewById(R.id.emoji_list_view);
		// The list and the adapter use the application context taken in onAttach, not the
		// activity.
		emojiList.setLayoutManager(new LinearLayoutManager(context));
		adapter = new EmojiAdapter(context);
		adapter.setSelectListener(this);
		emojiList.setAdapter(adapter);

		ConfirmBarFragment confirmFragment = new ConfirmBarFragment();
		confirmFragment.setTitle(getString(R.string.emoji));
		FragmentUtils.addFragment(getChildFragmentManager(), confirmFragment,
				ConfirmBarFragment.class.getName(), R.id.confirm_layout, false);
	}

	@Override
	public void onDestroyView() {
		// The adapter is still null if the view is destroyed before onActivityCreated has run.
		if (adapter != null) {
			adapter.release();
			adapter.clear();
		}
		super.onDestroyView();
	}

	@Override
	public void onEmojiSelected(View view, String entry) {
		if (host != null) {
			host.onEmojiPicked(entry);
		}
	}
}
