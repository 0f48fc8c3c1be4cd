/*
 * An emoji sticker browser. A RecyclerView laid out by a VirtualLayoutManager lists units from
 * TwitterStickerHelper, and a VerticalQuickSearchView jumps between groups. Scrolling moves the
 * quick search selection to the group of the first visible item, and picking a group scrolls the
 * list so that group starts at the top. Tapping an item records it as recent and reports its
 * category folder and name to the host, which must implement StickerListener.
 * StickerDrawableHelper preloads every group and calls back here, so the adapter is refreshed as
 * groups finish. When the view is destroyed, recents are saved and the drawables cleared.
 */
package com.seltavio.beautycamera.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.seltavio.beautycamera.R;

import photoeditor.twitteremoji.EmojiAdapter;
import photoeditor.twitteremoji.sticker.StickerDrawableHelper;
import photoeditor.twitteremoji.sticker.StickerItemDecoration;
import photoeditor.twitteremoji.sticker.StickerUnit;
import photoeditor.twitteremoji.sticker.TwitterStickerHelper;
import photoeditor.twitteremoji.stickermodel.QuickSearchModel;
import com.seltavio.beautycamera.util.AppContext;
import photoeditor.twitteremoji.util.EmojiScrollListener;
import photoeditor.twitteremoji.widget.verticalquicksearch.VerticalQuickSearchView;

public class TwitterStickerFragment extends BaseFragment implements StickerDrawableHelper.StickerLoadListener, VerticalQuickSearchView.OnQuickSearchListener {

    private Context context;
    private RecyclerView emojiListView;
    private VirtualLayoutManager layoutManager;
    private EmojiAdapter adapter;
    private VerticalQuickSearchView quickSearchView;

    public interface StickerListener {
        void onStickerSelected(String filePath, String name);
    }

    private StickerListener listener;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException unless the host implements StickerListener.
        // AppContext is initialised with the application context before any view is created.
        listener = (StickerListener) activity;
        context = activity;
        AppContext.init(activity.getApplicationContext());
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StickerDrawableHelper.getInstance().preloadAll();

        quickSearchView = getView().findViewById(R.id.quick_search_view);
        emojiListView = getView().findViewById(R.id.emoji_list_view);

        layoutManager = new VirtualLayoutManager(context);
        emojiListView.setLayoutManager(layoutManager);
        // Registering here lets onLoadSuccess refresh the adapter as each group finishes.
        StickerDrawableHelper.getInstance().setListener(this);
        adapter = new EmojiAdapter(context, layoutManager);
        // The layout helpers and the lookups used below (getUnitAt, getSpanGroup and
        // adjustPosition) all come from the same TwitterStickerHelper instance.
        layoutManager.setLayoutHelpers(TwitterStickerHelper.getInstance().getLayoutHelpers());
        emojiListView.setAdapter(adapter);
        emojiListView.addOnScrollListener(createScrollListener());

        quickSearchView.setOnQuickSearchListener(this);
        quickSearchView.addItemDecoration(new StickerItemDecoration());

        // Not kept in a field. It receives emojiListView in its constructor, and onItemTapped
        // receives the adapter position of the tapped item.
        new EmojiScrollListener(emojiListView) {
            @Override
            public void onItemTapped(RecyclerView.ViewHolder holder, int position) {
                StickerUnit unit = TwitterStickerHelper.getInstance().getUnitAt(position);

                // A position with no unit, or a unit with an empty name, is ignored and not added
                // to recents.
                if (unit == null) {
                    return;
                }
                String name = unit.getName();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                // Recorded before the listener check, so the tap counts as recent even when no
                // listener is set.
                TwitterStickerHelper.getInstance().addRecentUnit(unit);
                String filePath = TwitterStickerHelper.getCategoryFolder(name);
                if (listener != null) {
                    listener.onStickerSelected(filePath, name);
                }
            }
        };
        // Shows a ConfirmBarFragment titled with the emoji string in confirm_layout through the
        // child fragment manager, tagged with its class name.
        ConfirmBarFragment confirmBarFragment = new ConfirmBarFragment();
        confirmBarFragment.setTitle(getString(R.string.emoji));
        FragmentHelper.replaceFragment(getChildFragmentManager(), confirmBarFragment, ConfirmBarFragment.class.getName(), R.id.confirm_layout, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves recents before clearing the loaded drawables, each time the view goes away.
        TwitterStickerHelper.getInstance().saveRecentUnits();
        StickerDrawableHelper.getInstance().clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_twitter_emoji_layout;
    }

    /**
     * Selecting and releasing a quick search entry both scroll to the same group.
     */
    @Override
    public void onPositionSelected(int position) {
        scrollToGroup(position);
    }

    @Override
    public void onPositionReleased(int position) {
        scrollToGroup(position);
    }

    private void scrollToGroup(int position) {
        // The cast expects every category model to be a QuickSearchModel. A null entry leaves the
        // list where it is.
        QuickSearchModel model = (QuickSearchModel) TwitterStickerHelper.getCategoryModels().get(position);
        if (model == null) {
            return;
        }
        int searchPosition = model.getPosition();
        // The model's position goes through adjustPosition before scrolling. An offset of 0 places
        // that item flush with the top of the list.
        int dstScrollPosition = TwitterStickerHelper.getInstance().adjustPosition(searchPosition);
        Log.e("TwitterStickerPanel", "searchPosition=" + searchPosition + ", dstScrollPosition=" + dstScrollPosition);
        layoutManager.scrollToPositionWithOffset(dstScrollPosition, 0);
    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips the update while either reference is still null.
                if (layoutManager == null || quickSearchView == null) {
                    return;
                }
                // Keep the quick search bar in sync with the first visible group
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int selectedSpanGroup = TwitterStickerHelper.getInstance().getSpanGroup(firstVisibleItemPosition);
                quickSearchView.setSelectedPosition(selectedSpanGroup);
            }
        };
    }

    @Override
    public void onLoadStart(String groupName) {
        Log.e("TwitterStickerPanel", "onStartLoadStickerGroup, groupName=" + groupName);
    }

    @Override
    public void onLoadError(String groupName, Throwable throwable) {
        Log.e("TwitterStickerPanel", "onLoadStickerGroupError, groupName=" + groupName, throwable);
    }

    @Override
    public void onLoadSuccess(String groupName) {
        Log.e("TwitterStickerPanel", "onFinishLoadStickerGroup, groupName=" + groupName);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
