/*
 * Settings screen that shows a ListView of rows built as ItemInfo objects in items and drawn by
 * the inner SettingAdapter. One list-level click listener forwards each tap to the row's own
 * listener by position. Toggle rows flip a Preferences value and call refreshList, which rebuilds
 * items from preferences and notifies the adapter, so rows show stored state rather than in-memory
 * flags. The save-path row goes through SettingPermissions and FolderSelector, and the result
 * comes back under request code 1. A MoPub consent listener is subscribed in onCreate and removed
 * in onDestroy, and both the back icon and the back key lead to exitToHome.
 */
package com.seltavio.beautycamera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.promote.PromoteManager;
import com.cc.promote.model.PromoteApp;
import com.cc.promote.policy.PrivacyPolicyHelper;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import cc.promote.mobvista.MobvistaHelper;
import com.seltavio.analytics.AnalyticsTracker;
import com.seltavio.beautycamera.camera.CameraActivity;
import com.seltavio.beautycamera.camera.CameraUtils;
import com.seltavio.beautycamera.developer.DeveloperConsoleActivity;
import com.seltavio.beautycamera.file.FolderSelector;
import com.seltavio.beautycamera.item.DefaultItemInfo;
import com.seltavio.beautycamera.item.FlaggedItem;
import com.seltavio.beautycamera.item.ItemInfo;
import com.seltavio.beautycamera.item.ItemSettings;
import com.seltavio.beautycamera.settings.Preferences;
import com.seltavio.beautycamera.util.AppContext;
import com.seltavio.util.AppHelper;
import com.seltavio.util.ErrorReporter;
import com.seltavio.util.StorageUtils;
import com.seltavio.util.ToastUtils;
import com.seltavio.util.UrlHelper;
import com.rateus.lib.RateDialogHelper;
import com.rateus.lib.listener.RateListener;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class SettingActivity extends BaseActivity {
    /**
     * Assigned in onCreate; it stays null when viewError stops setup early.
     */
    private ListView listView;
    /**
     * Counts taps on the version row since the last toggle. onVersionClicked resets it at 15, and
     * it is not saved, so a new activity instance starts at zero.
     */
    private int clickCount;

    private View promoFooter;
    /**
     * Mirrors Preferences.isDebug after every buildItems. onVersionClicked flips it and must save
     * it before rebuilding, because buildItems reads it back from preferences.
     */
    private boolean developerMode;

    /**
     * Backing list for both SettingAdapter and the click dispatcher in setupList. buildItems
     * clears and refills this same object, so the adapter never needs a new list, only
     * notifyDataSetChanged.
     */
    private List<ItemInfo> items = new ArrayList<>();
    /**
     * Static, so the value outlives this activity instance; in this class only the promo footer's
     * click sets it, always to true.
     */
    public static boolean promoClicked = false;
    /**
     * Non-null only while subscribed. subscribeConsent uses it to skip a second subscription, and
     * unsubscribeConsent uses it to know there is something to remove.
     */
    private ConsentStatusChangeListener consentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);
        // viewError comes from BaseActivity. When it is set after setContentView, none of the
        // setup below runs, so listView and consentListener stay null.
        if (viewError) return;
        ImageView backView = findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitToHome();
            }
        });

        // setupList and addPromoFooter both need listView. The footer is added after the adapter
        // is set, which is why refreshList must unwrap a HeaderViewListAdapter.
        listView = findViewById(R.id.setting_list);
        setupList();
        addPromoFooter();
        subscribeConsent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenAll(this, "Setting");
    }

    /**
     * Adds a footer row only when PromoteManager returns a promo; with none, the list keeps the
     * bare SettingAdapter. The footer has its own click listener and is not part of items.
     */
    private void addPromoFooter() {
        final PromoteApp promo =
                PromoteManager.getInstance(this).getPromoteApp();
        if (promo != null) {
            // The footer reuses the subtitle row layout with its detail line hidden, leaving just
            // the gift icon and the promo title.
            promoFooter = LayoutInflater.from(this).inflate(R.layout.list_item_subtitle, null);
            ((ImageView) promoFooter.findViewById(R.id.list_item_image)).setImageResource(R.drawable.icon_presents);
            ((TextView) promoFooter.findViewById(R.id.title_text)).setText(promo.title);
            ((TextView) promoFooter.findViewById(R.id.detail_text)).setVisibility(View.GONE);
            promoFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promoClicked = true;
                    UrlHelper.openUrl(SettingActivity.this, promo.url);
                    // The event label is the promo name and the value is zero.
                    AnalyticsTracker.trackEventWithValue(SettingActivity.this, "Settings", "Promote", promo.name, 0l);
                }
            });
            listView.addFooterView(promoFooter);
        }
    }

    /**
     * Clears and refills items in display order, which fixes each row's list position. For
     * example, with the custom camera off and debug off there are 9 rows and the version row is at
     * position 8; with both on there are 11 rows and the console row is last. It also reloads
     * developerMode from preferences.
     */
    private void buildItems() {
        items.clear();
        if (CameraUtils.isCustomCameraEnabled()) {
            items.add(createCameraAsHomeItem());
        }
        items.add(createSaveOriginalItem());

        items.add(createSavePathItem());
        items.add(createFeedbackItem());
        items.add(createShareItem());

        items.add(createLanguageItem());
        items.add(createRateItem());
        items.add(createLegalItem());
        items.add(createPrivacyItem());
        items.add(createVersionItem());

        developerMode = Preferences.isDebug(this);
        if (developerMode) {
            items.add(createDeveloperConsoleItem());
        }
    }

    private ItemInfo createSaveOriginalItem() {
        FlaggedItem item = new FlaggedItem();
        item.setTitle(getString(R.string.save_original));
        item.setIconVisible(false);
        // setVisible(false) makes getView hide the subtitle line, so this switch row shows only
        // its title.
        item.setVisible(false);

        boolean saveOrigin = Preferences.isSaveOrigin(this);
        // The switch state is read only here, so it changes on screen only when buildItems runs
        // again.
        item.setFlagged(saveOrigin);
        item.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AnalyticsTracker.trackEventWithValue(SettingActivity.this, "Settings", "SaveOriginal", "Touch", 0l);


                // Flips the stored value rather than the item's flag. refreshList then rebuilds
                // every row, so the switch matches the new preference.
                Preferences.setSaveOrigin(SettingActivity.this, !Preferences.isSaveOrigin(SettingActivity.this));
                refreshList();
            }
        });

        return item;
    }

    private ItemInfo createSavePathItem() {
        ItemSettings item = new ItemSettings();
        item.setTitle(getString(R.string.setting_savepath_title));
        // The label is the current save path, read when items are built; onActivityResult
        // refreshes the list after the path changes.
        item.setLabel(Preferences.getPhotoSavePath(this));
        item.setIconVisible(false);
        item.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click only asks SettingPermissions for storage access. Permission results
                // come back through onRequestPermissionsResult, which hands them to
                // SettingPermissions again.
                SettingPermissions.requestStorage(SettingActivity.this);
            }
        });

        return item;
    }


    /**
     * Added only when developer mode is on. Its title and label are fixed English text rather than
     * string resources.
     */
    private ItemSettings createDeveloperConsoleItem() {
        ItemSettings item = new ItemSettings();
        item.setTitle("Developer Console");
        item.setLabel("used by developers to debug");
        item.setIconId(R.drawable.icon_info);
        item.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDeveloperConsole();
            }
        });

        return item;
    }

    private ItemSettings createVersionItem() {
        ItemSettings item = new ItemSettings();
        item.setTitle(getString(R.string.version_title));
        // The label reads as current_text, then a colon, then the version name from AppHelper.
        item.setLabel(getString(R.string.current_text) + ":" + AppHelper.getVersionName(this));
        item.setIconId(R.drawable.icon_info);
        item.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap counts toward the 15-tap developer toggle.
                onVersionClicked();
            }
        });
        return item;
    }

    private ItemSettings createLegalItem() {
        ItemSettings item = new ItemSettings();
        item.setTitle(getString(R.string.legal_title));
        item.setLabel(getString(R.string.legal_title));
        item.setIconId(R.drawable.icon_legal);
        item.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsTracker.trackEventWithValue(SettingActivity.this, "Settings", "Touch", "Legal", 0l);

                openLegal();
            }
        });

        return item;
    }

    private ItemSettings createPrivacyItem() {
        ItemSettings item = new ItemSettings();
        item.setTitle(getString(R.string.privacy_policy));
        item.setLabel(getString(R.string.privacy_policy));
        item.setIconId(R.drawable.icon_setting_privacy);
        item.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsTracker.trackEventWithValue(SettingActivity.this, "Settings", "Touch", "Privacy Policy", 0l);
                openPrivacyPolicy();
            }
        });

        return item;
    }


    private ItemSettings createRateItem() {
        ItemSettings item = new ItemSettings();
        item.setTitle(getString(R.string.rate_title));
        item.setLabel(getString(R.string.give_5star));
        item.setIconId(R.drawable.icon_rate);
        item.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsTracker.trackEventWithValue(SettingActivity.this, "Settings", "Touch", "Rate", 0l);
                openRateUs();
            }
        });

        return item;
    }

    private ItemSettings createLanguageItem() {
        ItemSettings item = new ItemSettings();
        item.setTitle(getString(R.string.language_translation));
        item.setLabel(getString(R.string.language_translation_sub));
        item.setIconId(R.drawable.icon_language);
        item.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsTracker.trackEventWithValue(SettingActivity.this, "Settings", "Language & translate", "Touch", 0l);

                // The language screen replaces this one. finish removes settings from the back
                // stack, and ThanksActivity's back key returns to LanguageSettingActivity, not
                // here.
                Intent intent = new Intent(SettingActivity.this, LanguageSettingActivity.class);
                startActivity(intent);
                finish();
            }
        });

        return item;
    }

    private ItemSettings createShareItem() {
        ItemSettings item = new ItemSettings();
        item.setTitle(getString(R.string.share_title));
        item.setLabel(getString(R.string.share_text));
        item.setIconId(R.drawable.icon_share);
        item.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsTracker.trackEventWithValue(SettingActivity.this, "Settings", "Share", "Touch", 0l);

                shareApp();

            }
        });

        return item;
    }

    private ItemSettings createFeedbackItem() {
        ItemSettings item = new ItemSettings();
        item.setTitle(getString(R.string.feedback));
        item.setLabel(getString(R.string.mail_support));
        item.setIconId(R.drawable.icon_email);
        item.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsTracker.trackEventWithValue(SettingActivity.this, "Settings", "Feedback", "Touch", 0l);

                sendFeedback();
            }
        });

        return item;
    }

    /**
     * Switch row for camera-as-home; exitToHome reads the same preference to choose where back
     * goes.
     */
    private FlaggedItem createCameraAsHomeItem() {
        FlaggedItem item = new FlaggedItem();
        item.setTitle(getString(R.string.camera_as_home));
        item.setIconVisible(false);
        item.setVisible(false);

        boolean cameraAsDefault = Preferences.isCameraAsDefault(this);
        item.setFlagged(cameraAsDefault);

        item.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AnalyticsTracker.trackEventWithValue(SettingActivity.this, "Settings", "CameraAsHome", "Touch", 0l);


                Preferences.setCameraAsDefault(SettingActivity.this, !Preferences.isCameraAsDefault(SettingActivity.this));
                refreshList();
            }
        });

        return item;
    }

    private void openPrivacyPolicy() {

        // Passes the same header color for both color arguments, plus a contact address and two
        // policy page addresses, with the EU page listed before the general one.
        PrivacyPolicyHelper.showPrivacyPolicy(this, getString(R.string.privacy_policy),
                getResources().getColor(R.color.group_header_text), getResources().getColor(R.color.group_header_text),
                "support@apps.example",
                "https://apps.example/website/app/privacypolicy_eu.html",
                "https://apps.example/website/app/privacypolicy.html");
    }

    /**
     * Returns at once when a listener is already held. When MoPub has no PersonalInfoManager,
     * nothing is subscribed and consentListener stays null, which also makes unsubscribeConsent do
     * nothing.
     */
    private void subscribeConsent() {
        if (this.consentListener != null) {
            return;
        }
        final PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        if (manager != null) {
            this.consentListener = ConsentChangeListener.create(this);
            manager.subscribeConsentStatusChangeListener(this.consentListener);
        }
    }

    // Forwards the user's GDPR consent change to the Mobvista SDK
    static void onConsentStateChanged(SettingActivity activity, ConsentStatus oldStatus, ConsentStatus newStatus,
            boolean canCollectPersonalInformation) {
        // Only EXPLICIT_YES counts as agreement; every other status is logged and passed on as
        // disagreement. oldStatus and canCollectPersonalInformation are not consulted.
        Log.e("GDPR", "User change consent: " + (newStatus == ConsentStatus.EXPLICIT_YES ? "Agree" : "Disagree"));
        MobvistaHelper.setConsent(activity, newStatus == ConsentStatus.EXPLICIT_YES);
    }

    /**
     * Looks the manager up again instead of keeping it. A listener is only stored after a non-null
     * manager was found, and clearing the field makes a second call do nothing.
     */
    private void unsubscribeConsent() {
        if (this.consentListener != null) {
            final PersonalInfoManager manager = MoPub.getPersonalInformationManager();
            manager.unsubscribeConsentStatusChangeListener(this.consentListener);
            this.consentListener = null;
        }
    }

    private void setupList() {
        // The adapter reads items directly, and buildItems fills it before setAdapter, so the
        // first layout already has every row.
        SettingAdapter adapter = new SettingAdapter(this);

        buildItems();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the list position straight into items, which works because SettingAdapter
                // draws items in the same order.
                ItemInfo item = items.get(position);
                item.getClickListener().onItemClick(parent, view, position, id);
            }
        });
    }

    protected void openFolderSelector() {
        // Without a mounted SD card the picker is not opened and only a toast appears. Request
        // code 1 is the one onActivityResult checks.
        if (StorageUtils.isSdCardMounted()) {
            Intent intent = new Intent(this, FolderSelector.class);
            startActivityForResult(intent, 1);
        } else {
            ToastUtils.showToastResource(this, R.string.sd_card_not_mounted_hint);
        }
    }

    void proceedWithStoragePermission(PermissionRequest request) {
        // Lets the pending permission request go ahead to the system prompt.
        request.proceed();
    }

    void showStorageRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title is formatted with the app name, and the message stacks three instruction
        // strings on separate lines.
        builder.setTitle(getString(R.string.request_storage_rationale, getString(R.string.app_name)));
        builder.setMessage(String.format("%s\n%s\n%s", getString(R.string.open_settings_0),
                getString(R.string.tap_permissions), getString(R.string.turn_on_storage)));
        builder.setPositiveButton(getString(R.string.open_settings_1), SettingDialogClickListener.create(this));
        displayDialog(builder.create());
    }

    /**
     * dialog and which are ignored, so any call opens the app details settings for this activity's
     * package.
     */
    static void onSettingDialogClick(SettingActivity activity, DialogInterface dialog, int which) {
        activity.openAppSettings();
    }

    void onPermissionDenied() {

    }

    final void openAppSettings() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI built from this app's own package name tells the system which app's
        // details page to open.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    // Tapping the version item 15 times toggles the developer console entry
    private void onVersionClicked() {
        // The count has no time window and carries over between taps until it reaches 15. Taps 1
        // to 14 only increment it. Tap 15 resets it to 0, flips developerMode, saves it and
        // rebuilds the rows.
        clickCount++;
        if (clickCount >= 15) {
            clickCount = 0;
            developerMode = !developerMode;
            // Saved before buildItems, because buildItems reloads developerMode from preferences
            // and would otherwise undo the flip.
            Preferences.setDebug(this, developerMode);
            buildItems();
            refreshList();
        }
    }

    private void openLegal() {
        // finish drops settings from the back stack, as the language and developer console rows
        // also do.
        Intent intent = new Intent(this, LegalActivity.class);
        startActivity(intent);
        finish();
    }

    private void refreshList() {
        buildItems();
        // The casts assume the only adapter ever set is SettingAdapter, wrapped or not.
        ListAdapter adapter = listView.getAdapter();
        // With a footer added, the list wraps our adapter in a HeaderViewListAdapter
        if (adapter instanceof HeaderViewListAdapter) {
            ((SettingAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).notifyDataSetChanged();
        } else {
            ((SettingAdapter) adapter).notifyDataSetChanged();
        }
    }

    private void openDeveloperConsole() {
        Intent intent = new Intent(this, DeveloperConsoleActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through exitToHome instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitToHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitToHome() {
        // Back goes to the camera when camera-as-home is on, otherwise to EntryActivity. finish
        // closes settings either way, so it is not left underneath.
        if (Preferences.isCameraAsDefault(this)) {
            startActivity(new Intent(this, CameraActivity.class));
        } else {
            startActivity(new Intent(this, EntryActivity.class));
        }
        finish();
    }

    protected void openRateUs() {
        // RateDialogHelper gets a fixed tracking id string; the listener decides what happens
        // after the dialog.
        new RateDialogHelper("UA-XXXXXXXX-X").showRateDialog(this, new RateListener() {
            @Override
            public void onRated() {
                // Every outcome except onDismiss marks the app as rated, using the application
                // context from AppContext. The feedback-only path writes the flag after starting
                // feedback; the other two write it before.
                Preferences.setRated(AppContext.getInstance().getContext());
            }

            @Override
            public void onRatedWithFeedback() {
                Preferences.setRated(AppContext.getInstance().getContext());
                new ErrorReporter(SettingActivity.this).sendFeedback();
            }

            @Override
            public void onFeedback() {
                Context context = AppContext.getInstance().getContext();

                new ErrorReporter(SettingActivity.this).sendFeedback();
                Preferences.setRated(context);
            }

            @Override
            public void onDismiss() {
                // Dismissing leaves the rated flag unchanged.
                return;
            }
        });
    }

    private void sendFeedback() {
        new ErrorReporter(this).sendFeedback();
    }

    private void shareApp() {
        new ErrorReporter(this).shareApp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the folder picker's request code 1 with a result Intent is handled; the chosen path
        // arrives as the "file" extra.
        if (requestCode == 1 && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The preference is written and the list rebuilt only when the path actually
                // changed. A missing "file" extra compares unequal, so null reaches
                // setPhotoSavePath.
                if (!Preferences.getPhotoSavePath(this).equals(extras.getString("file"))) {
                    Preferences.setPhotoSavePath(this, extras.getString("file"));
                    refreshList();
                }
            }
        }
    }

    /**
     * Draws items by position with three recyclable row layouts chosen by item type. It reads the
     * outer items list directly instead of holding its own copy.
     */
    private class SettingAdapter extends BaseAdapter {

        private Context context;

        public SettingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every row; clicks are resolved through items in setupList, not
            // through adapter data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Each ItemInfo decides whether its row is enabled, and ListView does not deliver
            // clicks for disabled rows.
            return items.get(position).isEnabled();
        }

        @Override
        public int getViewTypeCount() {
            // Must stay above the largest value getItemViewType returns, which is 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The instanceof order decides the type: DefaultItemInfo is a section header (0),
            // FlaggedItem is a switch row (2), and everything else is a subtitle row (1).
            ItemInfo item = items.get(position);
            if (item instanceof DefaultItemInfo) {
                return 0;
            }else if (item instanceof FlaggedItem) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A view is inflated only when there is no recycled one. ListView hands back
            // convertViews of the same view type, so the holder in the tag has the matching fields
            // set.
            if (convertView == null) {
                holder = new ViewHolder();
                if (getItemViewType(position) == 0) {
                    view = createSectionView(holder);
                } else if (getItemViewType(position) == 1) {
                    view = createSubtitleView(holder);
                } else if(getItemViewType(position) == 2){
                    view = createSwitchView(holder);
                }
                // The holder rides on the view's tag, so recycled rows skip the findViewById
                // lookups.
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            ItemInfo info = items.get(position);
            // Each branch touches only the holder fields its layout filled. A section header sets
            // only titleView, so the other fields are null for it.
            if (info instanceof DefaultItemInfo) {
                holder.titleView.setText(info.getTitle());
            } else if (info instanceof FlaggedItem) {
                FlaggedItem item = (FlaggedItem) info;
                holder.titleView.setText(item.getTitle());
                holder.switchView.setChecked(item.isFlagged());
                // Both switch rows built in this activity call setVisible(false), so their
                // subtitle stays hidden.
                if (item.isVisible()) {
                    holder.subtitleView.setText(item.getLabel());
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }
            } else if (info instanceof ItemSettings) {
                ItemSettings item = (ItemSettings) info;
                holder.titleView.setText(item.getTitle());
                if (item.isVisible()) {
                    holder.subtitleView.setText(item.getLabel());
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }
                // The icon is shown only when isIconVisible is true, using getIconId as the drawable
                // resource.
                if (item.isIconVisible()) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(item.getIconId());
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }

            }

            return view;
        }

        /**
         * Subtitle and icon start hidden. getView may show the subtitle for a visible item but
         * does not touch the icon on switch rows.
         */
        private View createSwitchView(ViewHolder holder) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_switch, null);
            TextView titleView = (TextView) view.findViewById(R.id.list_item_title);
            TextView subView = (TextView) view.findViewById(R.id.list_item_subtitle);
            SwitchCompat switchView = (SwitchCompat) view.findViewById(R.id.list_item_switch);
            ImageView newFeatureView = (ImageView) view.findViewById(R.id.new_feature);
            ImageView iconView = (ImageView) view.findViewById(R.id.list_item_image);

            holder.titleView = titleView;
            holder.subtitleView = subView;
            holder.switchView = switchView;
            holder.newFeatureView = newFeatureView;
            holder.iconView = iconView;

            holder.subtitleView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);

            return view;
        }

        /**
         * No switch is bound, matching the ItemSettings branch of getView, which sets only the
         * title, subtitle and icon.
         */
        private View createSubtitleView(ViewHolder holder) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_subtitle, null);
            TextView titleView = (TextView) view.findViewById(R.id.title_text);
            TextView subView = (TextView) view.findViewById(R.id.detail_text);
            ImageView iconView = (ImageView) view.findViewById(R.id.list_item_image);

            holder.titleView = titleView;
            holder.subtitleView = subView;
            holder.iconView = iconView;

            return view;
        }

        private View createSectionView(ViewHolder holder) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_section_head, null);
            TextView titleView = (TextView) view.findViewById(R.id.list_section_title);
            holder.titleView = titleView;
            return view;
        }

        private class ViewHolder {
            TextView titleView;
            TextView subtitleView;

            SwitchCompat switchView;
            ImageView newFeatureView;

            ImageView iconView;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SettingPermissions receives the request code and grant results to act on; the permission
        // names are not passed along.
        SettingPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy stops the MoPub manager from holding a listener
        // built from this finished activity.
        unsubscribeConsent();
        super.onDestroy();
    }
}
