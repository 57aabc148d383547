package com.ralrivo.simplemobilewifi2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.maps.GoogleMap;

/**
 * The app's launcher activity: start-up, the page stack over the main tabs, dialogs and popups,
 * the drawer menu and the home screen.
 */
public class SpotWiFi extends Activity {

    static AppManager         app = null;
    static BxLibrary          bxLibrary = null;
    static GCMIntentReceiver  gcmReceiver = null;
    static Object             mapLock = new Object();

    // Start-up:

    Activity                  activity = this;
    Integer                   startMode = 0;
    Boolean                   termsRequired = true;
    Boolean                   privacyAllowed = false;
    Boolean                   tabUsageAllowed = true;
    Boolean                   showPrimaryItem = true;
    Boolean                   showSecondaryItem = true;
    Boolean                   showOptionA = true;
    Boolean                   showOptionB = true;
    Boolean                   showOptionC = true;
    Boolean                   showOptionD = true;
    Integer                   accountType = 1;
    Integer                   requestCodeMode = 1;
    Long                      termsChecksum = 0L;
    BxLibrary.Status          scanStatus = BxLibrary.Status.NONE;
    Handler                   handler = null;
    Runnable                  refreshRunnable = null;

    // Pages, dialogs and caches:

    ViewGroup                 container = null;
    ArrayList                 items = new ArrayList();
    final ArrayList           pageCache = new ArrayList();
    final ArrayList           dialogCache = new ArrayList();
    HashMap<Integer, View>    dialogViewCache = new HashMap<Integer, View>();
    final HashMap<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();
    View                      dialogView = null;

    // Drawer and home screen:

    View                      menuList = null;
    Boolean                   isLoading = false;
    View                      bannerView = null;
    View                      mapPanel = null;
    View                      connectingView = null;
    int                       currentTabId = 0;
    int                       activeTabId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
            AppManager.setAppContext(this);

            this.handler = new Handler();
            this.refreshRunnable = new StatusCheckRunnable(this);

            setContentView(R.layout.main);

            this.container = (ViewGroup)findViewById(R.id.root);
            this.menuList = findViewById(R.id.drawer_menu);
            this.bannerView = findViewById(R.id.tab_home);
            this.connectingView = findViewById(R.id.home_connected);

            this.handler.post(new StartupRunnable(this));
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        try {
            if (SpotWiFi.bxLibrary != null) {
                this.handler.removeCallbacks(this.refreshRunnable);
                this.handler.postDelayed(this.refreshRunnable, 0L);
            }
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        this.handler.removeCallbacks(this.refreshRunnable);
    }

    @Override
    public void onBackPressed() {

        if (this.dialogView != null) {
            dismissDialog(this.dialogView);
        }
        else if (this.items.size() > 0) {
            ((View)this.items.get(this.items.size() - 1)).findViewById(R.id.page_button_goback).performClick();
        }
        else {
            super.onBackPressed();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // A. Start-up
    // ---------------------------------------------------------------------------------------------

    void initApp() {

        Logger.log(">>> App " + getPackageName() + " with library " + BxLibrary.getVersion());

        // The library calls back on its own thread:
        //
        SpotWiFi.bxLibrary.setCallback(new BxLibrary.CallbackHandler(SpotWiFi.bxLibrary) {
            @Override
            public void onCredentialsCheck(final Boolean result) {
                runOnUiThread(new DeferredRefreshRunnable(SpotWiFi.this));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginChecked(result);
                    }
                });
            }
            @Override
            public void onDownloaded(Integer count) {
                runOnUiThread(new RefreshRunnable(SpotWiFi.this));
            }
            @Override
            public void onConnected(String sid) {
                runOnUiThread(new ClosePageIfPresentRunnable(SpotWiFi.this));
            }
        });
    }

    void initPages() {

        findViewById(R.id.tab_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMainMenu(v);
            }
        });
        findViewById(R.id.page_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMainTabHome(v);
            }
        });
        findViewById(R.id.home_suspended_resume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnResume(v);
            }
        });
        findViewById(R.id.home_connected_button_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnConnectedOptions(v);
            }
        });
        findViewById(R.id.home_connected_button_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHotspotDisconnect(v, SpotWiFi.bxLibrary.getConnectedHotspot());
            }
        });
    }

    void initMap() {

        this.map = ((com.google.android.gms.maps.MapView)findViewById(R.id.tab_map_fragment)).getMap();
        this.map.setInfoWindowAdapter(new HotspotInfoWindowAdapter(this));
        this.map.setOnInfoWindowClickListener(new MapMarkerListener(this));
        this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(com.google.android.gms.maps.model.CameraPosition position) {
                currentZoom = (int)position.zoom;
                lastLatitude = position.target.a;
                lastLongitude = position.target.b;
                if (checkMode == 0) {
                    checkMode = 1;
                }
                fetchMapHotspots();
            }
        });
        this.emptyView = findViewById(R.id.tab_map_message);
        this.mapPanel = findViewById(R.id.tab_map);
    }

    void initList() {
    }

    void showMainTabs(boolean show) {

        findViewById(R.id.content).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    void updateState(boolean rebuild) {

        this.scanStatus = SpotWiFi.bxLibrary.getStatus();
        showHomeScreen(rebuild);
    }

    View inflateWithBackground(int color, int layoutId, ViewGroup parent, int heightParam) {

        View view = getLayoutInflater().inflate(layoutId, parent, false);
        view.setBackgroundColor(color);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightParam));
        return view;
    }

    void cachePage(View page) {

        ((ViewGroup)page.findViewById(R.id.page_content_scroll)).removeAllViews();
        page.setAnimation(null);

        synchronized (this.pageCache) {
            if (!this.pageCache.contains(page)) {
                this.pageCache.add(page);
            }
        }
    }

    void cacheDialog(View dialog) {

        ((ViewGroup)dialog.findViewById(R.id.dialog_content)).removeAllViews();

        synchronized (this.dialogCache) {
            if (!this.dialogCache.contains(dialog)) {
                this.dialogCache.add(dialog);
            }
        }
    }

    void cacheDrawable(int drawableId) {

        synchronized (this.drawableCache) {
            if (this.drawableCache.get(drawableId) == null) {
                this.drawableCache.put(drawableId, getResources().getDrawable(drawableId, null));
            }
        }
    }

    Drawable getCachedDrawable(int drawableId) {

        cacheDrawable(drawableId);

        synchronized (this.drawableCache) {
            return this.drawableCache.get(drawableId).getConstantState().newDrawable(getResources()).mutate();
        }
    }

    int getPrimaryIconId() {

        return R.drawable.map_hotspot_pin;
    }

    Drawable getDrawableByIds(int drawableId, int color) {

        Drawable drawable = getCachedDrawable(drawableId);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));

        return new BitmapDrawable(getResources(), bitmap);
    }

    // ---------------------------------------------------------------------------------------------
    // B. Page stack, busy hint, dialogs and popups
    // ---------------------------------------------------------------------------------------------

    View showPage(int titleId, int layoutId) {

        View page = null;

        synchronized (this.pageCache) {
            if (this.pageCache.size() > 0) {
                page = (View)this.pageCache.remove(0);
            }
        }

        if (page == null) {
            page = inflateWithBackground(Color.WHITE, R.layout.page, this.container, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        ((TextView)page.findViewById(R.id.page_header_text)).setText(titleId);
        page.findViewById(R.id.page_button_goback).setOnClickListener(new PageCancelListener(this));
        page.findViewById(R.id.page_button_1).setVisibility(View.GONE);
        page.findViewById(R.id.page_button_2).setVisibility(View.GONE);

        ViewGroup content = (ViewGroup)page.findViewById(R.id.page_content_scroll);
        content.removeAllViews();

        View body = this.dialogViewCache.remove(layoutId);
        if (body == null) {
            body = getLayoutInflater().inflate(layoutId, content, false);
        }
        content.addView(body);

        this.container.addView(page);
        this.items.add(page);

        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(200L);
        animation.setAnimationListener(new ClearViewAnimationListener(this, page));
        page.startAnimation(animation);

        closeDrawer();

        return page;
    }

    void showPageButton(View page, int buttonId, int labelId, View.OnClickListener listener) {

        Button button = (Button)page.findViewById(buttonId);
        button.setText(labelId);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    void closePage() {

        hideKeyboard();

        if (this.items.size() > 0) {

            View page = (View)this.items.remove(this.items.size() - 1);

            Animation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(200L);
            animation.setAnimationListener(new AnimationEndListener(this, page));
            page.startAnimation(animation);
        }

        if (this.items.size() == 0) {
            this.handler.removeCallbacks(this.refreshRunnable);
            this.handler.postDelayed(this.refreshRunnable, 0L);
        }
    }

    void popPage() {

        // The page below the top one goes once the top one is shown:
        //
        if (this.items.size() > 1) {

            Animation animation = new AlphaAnimation(1.0F, 1.0F);
            animation.setDuration(200L);
            animation.setAnimationListener(new PageRemoveAnimationListener(this));
            ((View)this.items.get(this.items.size() - 1)).startAnimation(animation);
        }
    }

    void closePages() {

        while (this.items.size() > 1) {

            View page = (View)this.items.remove(0);
            this.container.removeView(page);
            cachePage(page);
        }

        closePage();
    }

    void clearPageStack() {

        while (this.items.size() > 0) {

            View page = (View)this.items.remove(0);
            page.setAnimation(null);
            this.container.removeView(page);
            cachePage(page);
        }

        this.handler.removeCallbacks(this.refreshRunnable);
        this.handler.postDelayed(this.refreshRunnable, 0L);
    }

    void showHint() {

        findViewById(R.id.busy).setVisibility(View.VISIBLE);
    }

    void hideHint() {

        findViewById(R.id.busy).setVisibility(View.GONE);
    }

    void hideKeyboard() {

        InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(this.container.getWindowToken(), 0);
    }

    View showDialogView(String title, View content, Integer[] labelIds, View.OnClickListener[] listeners) {

        if (this.dialogView != null) {
            dismissDialog(this.dialogView);
        }

        View dialog = null;

        synchronized (this.dialogCache) {
            if (this.dialogCache.size() > 0) {
                dialog = (View)this.dialogCache.remove(0);
            }
        }

        if (dialog == null) {
            dialog = inflateWithBackground(Color.TRANSPARENT, R.layout.dialog, this.container, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        TextView header = (TextView)dialog.findViewById(R.id.dialog_header_text);
        header.setText(title);
        header.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);

        ViewGroup contentView = (ViewGroup)dialog.findViewById(R.id.dialog_content);
        contentView.removeAllViews();
        if (content.getParent() != null) {
            ((ViewGroup)content.getParent()).removeView(content);
        }
        contentView.addView(content);

        Integer[] buttonIds = new Integer[]{R.id.dialog_button_1, R.id.dialog_button_2, R.id.dialog_button_3};

        for (Integer i = 0; i < buttonIds.length; i++) {

            Button button = (Button)dialog.findViewById(buttonIds[i]);

            if (i < labelIds.length) {
                button.setText(labelIds[i]);
                button.setOnClickListener(listeners[i] != null ? listeners[i] : new DismissDialogListener(this));
                button.setVisibility(View.VISIBLE);
            }
            else {
                button.setVisibility(View.GONE);
            }
        }

        this.container.addView(dialog);
        this.dialogView = dialog;

        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(200L);
        animation.setAnimationListener(new ClearViewAnimationListenerAlt(this, dialog));
        dialog.startAnimation(animation);

        return dialog;
    }

    View getMessageView(String message) {

        View view = this.dialogViewCache.remove(R.layout.dialog_message);
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.dialog_message, this.container, false);
        }

        ((TextView)view.findViewById(R.id.dialog_message_text)).setText(message);
        return view;
    }

    void showDialog(Integer msgId) {

        showDialogView("", getMessageView(getString(msgId)), new Integer[]{R.string.ok}, new View.OnClickListener[]{null});
    }

    void showDialog(int titleId, int msgId, View.OnClickListener ok) {

        showDialogView(getString(titleId), getMessageView(msgId == -1 ? "" : getString(msgId)),
                       new Integer[]{R.string.cancel, R.string.ok}, new View.OnClickListener[]{null, ok});
    }

    void showTwoButtonDialog(int titleId, int msgId, int negLabelId, View.OnClickListener negative, View.OnClickListener positive) {

        showDialogView(getString(titleId), getMessageView(getString(msgId)),
                       new Integer[]{negLabelId, R.string.ok}, new View.OnClickListener[]{negative, positive});
    }

    void showAlert(Integer msgId) {

        showDialog(R.string.alert_title, msgId, null);
    }

    void showErrorText(String text) {

        showDialogView(getString(R.string.error_label), getMessageView(text), new Integer[]{R.string.ok}, new View.OnClickListener[]{null});
    }

    void showListDialog(int titleId, ArrayList rows, IndexedAction action) {

        ListView list = (ListView)getLayoutInflater().inflate(R.layout.dialog_list, this.container, false);
        list.setAdapter(new DetailRowAdapter(this, this, R.layout.dialog_listitem, rows));
        list.setOnItemClickListener(new ListItemClickListener(this, rows, action));

        showDialogView(getString(titleId), list, new Integer[]{R.string.cancel}, new View.OnClickListener[]{null});
    }

    void dismissDialog(View view) {

        while (view != null && view.getId() != R.id.dialog) {
            view = view.getParent() instanceof View ? (View)view.getParent() : null;
        }

        if (view != null) {

            this.container.removeView(view);
            cacheDialog(view);

            if (view == this.dialogView) {
                this.dialogView = null;
            }
        }
    }

    void closeDialog() {

        if (this.dialogView != null) {
            dismissDialog(this.dialogView);
        }
    }

    void showPopupMenu(View anchor, ArrayList labelIds, IndexedClickListener handler) {

        String[] labels = new String[labelIds.size()];
        for (Integer i = 0; i < labels.length; i++) {
            labels[i] = getString((Integer)labelIds.get(i));
        }

        showPopupMenuByLabels(anchor, labels, handler);
    }

    void showPopupMenuByLabels(View anchor, String[] labels, IndexedClickListener handler) {

        ArrayList rows = new ArrayList();
        for (String label : labels) {
            IconTextItem row = new IconTextItem(this);
            row.label = label;
            rows.add(row);
        }

        ListView list = (ListView)getLayoutInflater().inflate(R.layout.input_popup_menu, this.container, false);
        list.setAdapter(new IconTextAdapter(this, this, R.layout.input_popup_menuitem, rows));

        PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener(new PopupItemClickListener(this, rows, popup, handler));
        popup.showAsDropDown(anchor);
    }

    // ---------------------------------------------------------------------------------------------
    // C. Drawer menu
    // ---------------------------------------------------------------------------------------------

    void showDrawerMenu() {

        ArrayList ids = new ArrayList();

        if (this.showPrimaryItem) {
            ids.add(isSuspended() ? R.string.menu_resume : R.string.menu_suspend);
        }
        if (this.accountType != 0) {
            ids.add(R.string.menu_account);
        }
        ids.add(R.string.menu_settings);
        if (this.showSecondaryItem) {
            ids.add(R.string.menu_contact_us);
        }
        ids.add(R.string.menu_send_us_the_log);
        ids.add(R.string.menu_help);
        ids.add(R.string.menu_developer);
        ids.add(R.string.menu_about);

        ArrayList rows = new ArrayList();
        for (Object id : ids) {
            IconLabelItem row = new IconLabelItem(this);
            row.label = getString((Integer)id);
            rows.add(row);
        }

        ListView list = (ListView)this.menuList;
        list.setAdapter(new IconLabelAdapter(this, this, R.layout.drawer_menuitem, rows));
        list.setOnItemClickListener(new DrawerItemClickListener(this, rows, new MainMenuHandler(this, ids)));

        findViewById(R.id.tab_button_menu).setVisibility(View.VISIBLE);
    }

    public void btnMainMenu(View view) {

        if (this.menuList.getVisibility() == View.VISIBLE) {
            closeDrawer();
        }
        else {
            this.menuList.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(200L);
            animation.setAnimationListener(new ClearViewAnimationListenerSecond(this, this.menuList));
            this.menuList.startAnimation(animation);
        }
    }

    void closeDrawer() {

        if (this.menuList.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1.0F, 0.0F);
            animation.setDuration(200L);
            animation.setAnimationListener(new HideViewAnimationListener(this, this.menuList));
            this.menuList.startAnimation(animation);
        }
    }

    Boolean isSuspended() {

        return this.scanStatus == BxLibrary.Status.SUSPENDED || SpotWiFi.bxLibrary.getStartState() == BxLibrary.StartState.STOPPED;
    }

    public void btnSuspend(View view) {

        Logger.log(">>> Suspend");
        SpotWiFi.bxLibrary.stop();
        updateState(true);
        showDrawerMenu();
    }

    public void btnResume(View view) {

        Logger.log(">>> Resume");
        showHint();
        SpotWiFi.bxLibrary.start();
        new ResumeServiceTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        updateState(true);
        showDrawerMenu();
    }

    public void btnHelp(View view) {

        View page = showPage(R.string.menu_help, R.layout.page_sign_in);
        WebView web = (WebView)page.findViewById(R.id.page_sign_in_web);
        web.setWebViewClient(new BrowserWebViewClient(this));
        web.loadData(getString(R.string.help_text), "text/html", "utf-8");
    }

    public void btnAbout(View view) {

        View page = showPage(R.string.menu_about, R.layout.page_about);
        ((TextView)page.findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + AppInfoHelper.getLibVersion());
        page.findViewById(R.id.privacy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicensePage();
            }
        });
    }

    void showLicensePage() {

        View page = showPage(R.string.license_title, R.layout.page_license);
        WebView web = (WebView)page.findViewById(R.id.page_license_web);
        web.setWebViewClient(new BrowserWebViewClient(this));
        web.loadData(SpotWiFi.app.getConfigStore().readRawResource(R.raw.license_text), "text/plain", "utf-8");
    }

    // ---------------------------------------------------------------------------------------------
    // D. Home screen
    // ---------------------------------------------------------------------------------------------

    public void btnMainTabHome(View view) {

        this.currentTabId = R.id.page_home;
        this.activeTabId = R.id.page_home;
        showTab(R.id.tab_home);
        showHomeScreen(true);
    }

    void showHomeScreen(boolean rebuild) {

        BxLibrary.StartState startState = SpotWiFi.bxLibrary.getStartState();
        BxLibrary.Hotspot connected = SpotWiFi.bxLibrary.getConnectedHotspot();
        String[] statusTexts = getResources().getStringArray(R.array.home_status);

        Boolean initializing = this.scanStatus == BxLibrary.Status.NONE || this.scanStatus == BxLibrary.Status.INITIALIZING;
        Boolean suspended = !initializing && (isSuspended() || startState.name().startsWith("SUSPENDED"));
        Boolean monitoring = !initializing && !suspended && startState == BxLibrary.StartState.MONITORING;
        Boolean isConnected = !initializing && !suspended && !monitoring && connected != null;

        setCard(R.id.home_initializing, initializing);
        setCard(R.id.home_suspended, suspended);
        setCard(R.id.home_monitoring, monitoring);
        setCard(R.id.home_connected, isConnected);
        setCard(R.id.home_not_connected, !initializing && !suspended && !monitoring && !isConnected);
        setCard(R.id.home_message, !initializing);
        setCard(R.id.home_data_usage, this.tabUsageAllowed && !initializing);

        ((TextView)findViewById(R.id.home_message_text)).setText(statusTexts[this.scanStatus.ordinal()]);
        ((TextView)findViewById(R.id.home_not_connected_status)).setText(statusTexts[this.scanStatus.ordinal()]);
        ((TextView)findViewById(R.id.home_suspended_reason)).setText(getResources().getStringArray(R.array.home_start_state)[startState.ordinal()]);
        ((TextView)findViewById(R.id.home_monitoring_reason)).setText(SpotWiFi.bxLibrary.getStartComment());

        if (isConnected) {
            updateConnectedView();
        }

        // Available hotspots known to the library:
        //
        String[] availables = SpotWiFi.bxLibrary.getFrequentsAvailable();
        setCard(R.id.home_availables, !initializing && !isConnected && availables.length > 0);

        if (rebuild || availables.length != ((ListView)findViewById(R.id.home_availables_list)).getCount()) {

            ArrayList rows = new ArrayList();
            for (String ssid : availables) {
                SignalRowItem row = new SignalRowItem(this);
                row.key = ssid;
                row.title = ssid;
                row.subtitleVisibility = View.GONE;
                rows.add(row);
            }

            ((ListView)findViewById(R.id.home_availables_list)).setAdapter(new SignalRowAdapter(this, this, R.layout.home_hotspot_listitem, rows));
            ((ListView)findViewById(R.id.home_availables_list)).setOnItemClickListener(new NoOpItemClickListener(this));
        }
    }

    void setCard(int id, Boolean visible) {

        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void updateConnectedView() {

        BxLibrary.Hotspot hotspot = SpotWiFi.bxLibrary.getConnectedHotspot();

        if (hotspot != null) {
            ((TextView)findViewById(R.id.home_connected_name)).setText(hotspot.name);
            ((TextView)findViewById(R.id.home_connected_ssid)).setText(hotspot.SSID);
            ((TextView)findViewById(R.id.home_connected_address)).setText(hotspot.address);
            ((TextView)findViewById(R.id.home_connected_status_text)).setText(getResources().getStringArray(R.array.home_status)[this.scanStatus.ordinal()]);
        }
    }

    public void btnConnectedOptions(View view) {

        BxLibrary.Hotspot hotspot = SpotWiFi.bxLibrary.getConnectedHotspot();

        if (hotspot != null) {

            ArrayList ids = new ArrayList();
            ids.add(R.string.hotspot_details);
            ids.add(R.string.hotspot_browse);
            ids.add(R.string.hotspot_forget);
            ids.add(R.string.hotspot_disconnect);
            ids.add(R.string.hotspot_share);
            ids.add(R.string.hotspot_remember);
            if (this.scanStatus == BxLibrary.Status.SIGN_IN_REQUIRED) {
                ids.add(R.string.hotspot_sign_in);
            }

            showPopupMenu(view, ids, new HotspotMenuHandler(this, ids, view, hotspot));
        }
    }

    void showHotspotDetails(View view, BxLibrary.Hotspot hotspot) {

        View page = showPage(R.string.hotspot_details, R.layout.page_hotspot_info);
        ((TextView)page.findViewById(R.id.page_hotspot_info_network)).setText(hotspot.SSID);
        ((TextView)page.findViewById(R.id.page_hotspot_info_address)).setText(hotspot.address);
        ((TextView)page.findViewById(R.id.page_header_text)).setText(hotspot.name);
        bindHotspotMap(page, hotspot);
        bindHotspotButtons(page, hotspot);
    }

    void showHotspotBrowse(View view, BxLibrary.Hotspot hotspot) {

        View page = showPage(R.string.hotspot_browse, R.layout.page_sign_in);
        WebView web = (WebView)page.findViewById(R.id.page_sign_in_web);
        web.setWebViewClient(new BrowserWebViewClient(this));
        web.setOnTouchListener(new TouchFocusListener(this));
        web.loadUrl(getString(R.string.browse_url));
    }

    void showHotspotSignIn(View view, BxLibrary.Hotspot hotspot) {

        showHotspotBrowse(view, hotspot);
        ((TextView)((View)this.items.get(this.items.size() - 1)).findViewById(R.id.page_header_text)).setText(R.string.hotspot_sign_in);
    }

    void showHotspotForget(View view, BxLibrary.Hotspot hotspot) {

        showDialog(R.string.hotspot_forget_title, R.string.hotspot_forget_message, new ForgetScreen(this));
    }

    void showHotspotDisconnect(View view, BxLibrary.Hotspot hotspot) {

        showDialog(R.string.hotspot_disconnect_title, R.string.hotspot_disconnect_message, new DisconnectScreen(this));
    }

    void showHotspotShare(View view, BxLibrary.Hotspot hotspot) {

        showSharePage(view, hotspot);
    }

    public void btnConnectedRemember(View view) {

        showDialog(R.string.hotspot_remember, R.string.hotspot_remember_message, new ConnectionScreen(this));
    }

    // ---------------------------------------------------------------------------------------------
    // N. Terms
    // ---------------------------------------------------------------------------------------------

    void showTermsPage() {

        findViewById(R.id.tab_button_menu).setVisibility(View.GONE);

        View page = showPage(R.string.terms_title, R.layout.page_terms);
        ((TextView)page.findViewById(R.id.page_terms_text)).setText(SpotWiFi.app.getConfigStore().readRawResource(R.raw.license_text));
        showPageButton(page, R.id.page_button_1, R.string.terms_accept, new TermsAcceptListener(this));
        showPageButton(page, R.id.page_button_2, R.string.terms_quit, new TermsQuitListener(this));
        page.findViewById(R.id.page_button_goback).setOnClickListener(new TermsQuitListener(this));
    }

    // ---------------------------------------------------------------------------------------------
    // E. Hotspot list tab, list menu, share receive, QR
    // ---------------------------------------------------------------------------------------------

    String                    filterText = "";
    boolean                   listNeedsRefresh = true;
    long                      selectedHotspotId = -1;
    Boolean                   hotspotsChanged = false;
    Map                       shareParams = new HashMap();
    Long                      shareExpiry = 0L;
    ArrayList                 listItems = new ArrayList();

    public void btnMainTabList(View view) {

        this.currentTabId = R.id.bottom_nav_wifi_list;
        showTab(R.id.tab_list);
        updateList();
    }

    void showTab(int tabId) {

        closeDrawer();
        for (Integer id : new Integer[]{R.id.tab_home, R.id.tab_list, R.id.tab_map, R.id.tab_usage}) {
            findViewById(id).setVisibility(id == tabId ? View.VISIBLE : View.GONE);
        }
    }

    void reloadHotspots() {

        this.listNeedsRefresh = true;
        updateList();
    }

    void clearFilter() {

        this.filterText = "";
    }

    void setBusy(boolean changed) {

        this.hotspotsChanged = changed;
    }

    void loadNetworksIfNeeded() {

        if (this.hotspotsChanged) {
            this.hotspotsChanged = false;
            reloadHotspots();
            fetchMapHotspots();
        }
    }

    void updateList() {

        if (!this.listNeedsRefresh) {
            return;
        }

        this.listNeedsRefresh = false;
        this.listItems.clear();

        refreshLocation();
        ArrayList nearestFirst = SpotWiFi.bxLibrary.getHotspots();
        java.util.Collections.sort(nearestFirst, new DistanceToCenterComparator(this));

        for (Object hotspot0 : nearestFirst) {

            BxLibrary.Hotspot hotspot = (BxLibrary.Hotspot)hotspot0;
            String text = (hotspot.name + " " + hotspot.SSID + " " + hotspot.address).toLowerCase();

            if (this.filterText.length() == 0 || text.contains(this.filterText)) {
                this.listItems.add(createHotspotItem(hotspot, SpotWiFi.app.getCallStats().getPreapprovedById(hotspot.id)));
            }
        }

        ListView list = (ListView)findViewById(R.id.list_list);
        list.setAdapter(new HotspotListAdapter(this, this, R.layout.list_hotspot_listitem, this.listItems));
        list.setOnItemClickListener(new HotspotListItemClickListener(this, this.listItems));
    }

    HotspotListItem createHotspotItem(BxLibrary.Hotspot hotspot, ConnectionInfo info) {

        HotspotListItem item = new HotspotListItem(this);
        item.hotspot = hotspot;
        item.title = hotspot.name.length() > 0 ? hotspot.name : hotspot.SSID;
        item.subtitle = hotspot.SSID;
        item.ssid = hotspot.SSID;
        item.detailText = hotspot.address;
        item.detailVisibility = hotspot.address.length() > 0 ? View.VISIBLE : View.GONE;
        item.statusVisibility = View.GONE;
        item.iconType = hotspot.id == getSelectedId() ? 2 : (info != null ? 1 : 0);
        return item;
    }

    public void btnListHotspotInfoOptions(View view) {

        BxLibrary.Hotspot hotspot = (BxLibrary.Hotspot)view.getTag();
        ArrayList ids = new ArrayList();
        for (Integer id : new Integer[]{R.string.list_show_on_map, R.string.list_info, R.string.list_directions, R.string.list_block,
                                        R.string.list_unblock, R.string.list_forget, R.string.list_edit, R.string.list_share}) {
            ids.add(id);
        }
        showPopupMenu(view, ids, new HotspotMenuAction(this, ids, view, hotspot));
    }

    public void btnListSearch(View view) {

        showDialogView(getString(R.string.search), getLayoutInflater().inflate(R.layout.dialog_search_list, this.container, false),
                       new Integer[]{R.string.cancel, R.string.search}, new View.OnClickListener[]{null, new SearchFilterClickListener(this)});
    }

    public void btnMapSearch(View view) {

        showDialogView(getString(R.string.search), getLayoutInflater().inflate(R.layout.dialog_search_map, this.container, false),
                       new Integer[]{R.string.cancel, R.string.search}, new View.OnClickListener[]{null, new SearchClickListener(this)});
    }

    public void btnListMenu(View view) {

        Integer[] ids = new Integer[]{R.string.list_clear_history, R.string.list_unblock_all, R.string.list_forget_all, R.string.list_scan_qr_code};
        showPopupMenu(view, new ArrayList(java.util.Arrays.asList(ids)), new ListMenuHandler(this, ids, view));
    }

    public void btnListClearHistory(View view) {

        showDialog(R.string.list_clear_history_title, R.string.list_clear_history_message, new HistoryPanel(this));
    }

    public void btnListUnblockAll(View view) {

        showDialog(R.string.list_unblock_all_title, R.string.list_unblock_all_message, new UnblockAllPanel(this));
    }

    public void btnListForgetAll(View view) {

        showDialog(R.string.list_forget_all_title, R.string.list_forget_all_message, new ForgetAllPanel(this));
    }

    public void btnListScanQrCode(View view) {

        showDialog(R.string.list_scan_qr_code, -1, new CameraCheckClickListener(this));
    }

    void scanQrCode() {

        try {
            startActivityForResult(new android.content.Intent("com.google.zxing.client.android.SCAN"), 0);
        }
        catch (android.content.ActivityNotFoundException ex) {
            showDialog(Integer.valueOf(R.string.error_no_camera));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {

            this.shareParams.clear();
            for (String pair : data.getStringExtra("SCAN_RESULT").split("&")) {
                String[] parts = pair.split("=", 2);
                this.shareParams.put(parts[0], parts.length > 1 ? android.net.Uri.decode(parts[1]) : "");
            }
            if (this.shareParams.get("sid") != null) {
                showDialog(R.string.msg_share, -1, new HotspotListDialog(this));
            }
        }
    }

    void connectHotspot(View view, BxLibrary.Hotspot hotspot) {

        ConnectionInfo info = SpotWiFi.app.getCallStats().getPreapprovedById(hotspot.id);
        String key = info != null ? SpotWiFi.app.getDataProvider().decryptString(info.regionFilter) : "";
        Logger.log(">>> Connect to " + hotspot.SSID);
        this.selectedHotspotId = SpotWiFi.app.getWifi().associate2(hotspot.BSSID != null ? hotspot.BSSID : "", hotspot.SSID, key) ? hotspot.id : 0L;
        this.handler.post(new FinishSetupRunnable(this));
    }

    void btnListShowOnMap(View view, BxLibrary.Hotspot hotspot) {

        closePages();
        btnMainTabMap(view);
        this.lastFetchId = hotspot.id;
        this.map.a(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(hotspot.latitude, hotspot.longitude), 15.0F));
    }

    void btnListInfo(View view, BxLibrary.Hotspot hotspot) {

        showHotspotInfo(hotspot, true);
    }

    void btnListBlock(View view, BxLibrary.Hotspot hotspot) {

        showDialog(R.string.list_block_title, R.string.list_block_message, new BlockHotspotClickListener(this, hotspot));
    }

    void btnListUnblock(View view, BxLibrary.Hotspot hotspot) {

        showDialog(R.string.list_unblock_title, R.string.list_unblock_message, new UnblockHotspotClickListener(this, hotspot));
    }

    void btnListForget(View view, BxLibrary.Hotspot hotspot) {

        showDialog(R.string.list_forget_title, R.string.list_forget_message, new ForgetHotspotClickListener(this, hotspot));
    }

    // ---------------------------------------------------------------------------------------------
    // F. Hotspot info, edit and share pages
    // ---------------------------------------------------------------------------------------------

    Double                    latitude = 0.0;
    Double                    longitude = 0.0;
    Float                     lastUpdateTime = 0.0F;
    Float                     locationThreshold = 100.0F;
    String                    lastDataUsed = "";
    Boolean                   hotspotsEdited = false;

    void showInfoPage(HotspotListItem item, Boolean animate) {

        showHotspotInfo(item.hotspot, animate);
    }

    void showHotspotInfo(BxLibrary.Hotspot hotspot, boolean animate) {

        View page = showPage(R.string.list_info, R.layout.page_hotspot_info);
        ((TextView)page.findViewById(R.id.page_header_text)).setText(hotspot.name);
        ((TextView)page.findViewById(R.id.page_hotspot_info_network)).setText(hotspot.SSID);
        ((TextView)page.findViewById(R.id.page_hotspot_info_address)).setText(hotspot.address);
        bindHotspotMap(page, hotspot);
        bindHotspotButtons(page, hotspot);
        HotspotListItem item = createHotspotItem(hotspot, SpotWiFi.app.getCallStats().getPreapprovedById(hotspot.id));
        showPageButton(page, R.id.page_button_1, R.string.list_edit, new ItemSelectClickListener(this, item));
        showPageButton(page, R.id.page_button_2, R.string.list_share, new ItemActionClickListener(this, item));
    }

    void bindHotspotMap(View page, BxLibrary.Hotspot hotspot) {

        GoogleMap pageMap = ((com.google.android.gms.maps.MapView)page.findViewById(R.id.page_hotspot_info_map_background)).getMap();
        com.google.android.gms.maps.model.LatLng position = new com.google.android.gms.maps.model.LatLng(hotspot.latitude, hotspot.longitude);
        pageMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(position));
        pageMap.a(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(position, 15.0F));
        pageMap.setOnMapLoadedCallback(new MapSnapshotCallback(this, pageMap, (android.widget.ImageView)page.findViewById(R.id.page_hotspot_info_map_image)));
    }

    void bindHotspotButtons(View page, final BxLibrary.Hotspot hotspot) {

        page.findViewById(R.id.page_hotspot_info_navigate_button).setOnClickListener(new HotspotOptionsClickListener(this, hotspot));
        Boolean blocked = SpotWiFi.app.getCellStats().has("", hotspot.SSID, hotspot.latitude, hotspot.longitude);
        page.findViewById(R.id.page_hotspot_info_block_button).setVisibility(blocked ? View.GONE : View.VISIBLE);
        page.findViewById(R.id.page_hotspot_info_unblock_button).setVisibility(blocked ? View.VISIBLE : View.GONE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.page_hotspot_info_map_button) btnListShowOnMap(v, hotspot);
                else if (v.getId() == R.id.page_hotspot_info_block_button) btnListBlock(v, hotspot);
                else if (v.getId() == R.id.page_hotspot_info_unblock_button) btnListUnblock(v, hotspot);
                else btnListForget(v, hotspot);
            }
        };
        for (Integer id : new Integer[]{R.id.page_hotspot_info_map_button, R.id.page_hotspot_info_block_button, R.id.page_hotspot_info_unblock_button, R.id.page_hotspot_info_forget_button}) {
            page.findViewById(id).setOnClickListener(listener);
        }
    }

    void showEditPage(HotspotListItem item) {

        View page = showPage(R.string.list_edit, R.layout.page_hotspot_edit);
        ((TextView)page.findViewById(R.id.title)).setText(item.hotspot.name);
        ((TextView)page.findViewById(R.id.notes)).setText(item.hotspot.address);
        page.findViewById(R.id.page_hotspot_edit_show_password).setOnClickListener(new PasswordToggleListener(this, (android.widget.EditText)page.findViewById(R.id.identification_password)));
        page.findViewById(R.id.identification_required).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer[] ids = new Integer[]{R.string.eap_peap, R.string.eap_tls, R.string.eap_ttls, R.string.eap_pwd, R.string.eap_sim, R.string.eap_aka, R.string.eap_aka_prime};
                showPopupMenu(v, new ArrayList(java.util.Arrays.asList(ids)), new FirstButtonSelector(SpotWiFi.this, ids));
            }
        });
        page.findViewById(R.id.identification_method).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer[] ids = new Integer[]{R.string.eap_phase2_none, R.string.eap_pap, R.string.eap_mschap, R.string.eap_mschapv2, R.string.eap_gtc};
                showPopupMenu(v, new ArrayList(java.util.Arrays.asList(ids)), new SecondButtonSelector(SpotWiFi.this, ids));
            }
        });
        showPageButton(page, R.id.page_button_1, R.string.ok, new EditSaveClickListener(this, item, false));
    }

    void editHotspot(View view, BxLibrary.Hotspot hotspot) {

        showEditPage(createHotspotItem(hotspot, SpotWiFi.app.getCallStats().getPreapprovedById(hotspot.id)));
    }

    void showSharePage(View view, BxLibrary.Hotspot hotspot) {

        View page = showPage(R.string.list_share, R.layout.page_hotspot_share);
        ConnectionInfo info = SpotWiFi.app.getCallStats().getPreapprovedById(hotspot.id);
        String key = info != null ? SpotWiFi.app.getDataProvider().decryptString(info.regionFilter) : "";
        ((TextView)page.findViewById(R.id.page_hotspot_share_text)).setText("sid=" + android.net.Uri.encode(hotspot.SSID) + "&lat=" + hotspot.latitude + "&lng=" + hotspot.longitude
            + "&nam=" + android.net.Uri.encode(hotspot.name) + "&add=" + android.net.Uri.encode(hotspot.address) + "&key=" + android.net.Uri.encode(key));
    }

    void showDirections(View view, BxLibrary.Hotspot hotspot) {

        startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
            android.net.Uri.parse("geo:" + hotspot.latitude + "," + hotspot.longitude + "?q=" + hotspot.latitude + "," + hotspot.longitude)));
    }

    long getSelectedId() {

        BxLibrary.Hotspot connected = SpotWiFi.bxLibrary.getConnectedHotspot();
        return connected != null ? connected.id : 0L;
    }

    void refreshHotspot(Long id) {

        updateConnectedView();
    }

    void markChanged(boolean changed) {

        this.hotspotsEdited = changed;
        this.listNeedsRefresh = this.listNeedsRefresh || changed;
    }

    void refreshLocation() {

        android.location.LocationManager manager = (android.location.LocationManager)getSystemService(Context.LOCATION_SERVICE);

        try {
            android.location.Location location = manager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();
                this.lastUpdateTime = location.getAccuracy();
            }
        }
        catch (SecurityException ex) {
            Logger.log("No location permission");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // G. Map tab
    // ---------------------------------------------------------------------------------------------

    GoogleMap                 map = null;
    ArrayList                 hotspots = new ArrayList();
    ArrayList                 mapClusters = new ArrayList();
    HashMap                   hotspotMarkers = new HashMap();
    ArrayList                 recycledMarkers = new ArrayList();
    Integer                   currentZoom = 2;
    Integer                   maxZoomLevel = 16;
    Integer                   minZoomLevel = 10;
    Integer                   checkMode = 2;
    Long                      lastFetchId = 0L;
    Long                      mapHotspotId = 0L;
    Long                      moveDelayMs = 1000L;
    Double                    lastLatitude = 0.0;
    Double                    lastLongitude = 0.0;
    View                      emptyView = null;
    Runnable                  moveCheckRunnable = new DownloadHotspotsRunnable(this);
    String                    mapSearchQuery = "";
    Integer                   searchState = 0;

    public void btnMainTabMap(View view) {

        this.currentTabId = R.id.tab_button_map;
        showTab(R.id.tab_map);
        refreshLocation();
        if (this.lastLatitude == 0 && this.lastLongitude == 0 && (this.latitude != 0 || this.longitude != 0)) {
            // the camera moves to the phone's location, and the markers follow the camera
            this.map.a(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(this.latitude, this.longitude), 15.0F));
        }
        else {
            fetchMapHotspots();
        }
    }

    GoogleMap getMap() {

        return this.map;
    }

    void fetchMapHotspots() {

        if (this.map == null) {
            return;
        }

        synchronized (SpotWiFi.mapLock) {
            this.hotspots = SpotWiFi.bxLibrary.getHotspots();
            java.util.Collections.sort(this.hotspots, new LongitudeComparator(this));
        }

        Long hotspotId = this.lastFetchId;
        this.lastFetchId = 0L;
        if (hotspotId > 0 || this.mapHotspotId > 0) {
            // one hotspot's view starts from a clear map, and so does the view after it
            this.map.c();
            this.hotspotMarkers.clear();
            this.recycledMarkers.clear();
        }
        this.mapHotspotId = hotspotId;
        com.google.android.gms.maps.Projection projection = this.map.f();
        com.google.android.gms.maps.b.x region = projection.a();
        new MapClusterUpdateTask(this, hotspotId, Math.max(region.b.a, region.c.a), Math.min(region.b.a, region.c.a),
                                 Math.max(region.b.b, region.c.b), Math.min(region.b.b, region.c.b), 0.0, this.map, 1.0, 1.0).execute(new Void[0]);
    }

    void downloadHotspotsInView(Boolean force) {

        if (force || this.checkMode == 0) {
            startLoadingTask();
        }
    }

    void startLoadingTask() {

        new DownloadHotspotsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void trackEvent(String name) {

        Logger.log(">>> Event " + name);
    }

    String buildHotspotJson(Long id, Integer type, Integer kind, String name, String ssid, String address, String label, Integer count) {

        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("id", id);
            json.put("typ", type);
            json.put("knd", kind);
            json.put("tit", name);
            json.put("sid", ssid);
            json.put("add", address);
            json.put("lab", label);
            json.put("cnt", count);
            return json.toString();
        }
        catch (org.json.JSONException ex) {
            return "{}";
        }
    }

    int getSecondaryIconId() {

        return R.drawable.map_hotspot_count;
    }

    Drawable getMapCount(int drawableId, int color, String text, int textColor) {

        BitmapDrawable icon = (BitmapDrawable)getDrawableByIds(drawableId, color);
        Bitmap bitmap = icon.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(textColor);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        paint.setTextSize(bitmap.getHeight() / 2.0F);
        new Canvas(bitmap).drawText(text, bitmap.getWidth() / 2.0F, bitmap.getHeight() * 0.7F, paint);
        return new BitmapDrawable(getResources(), bitmap);
    }

    public void btnMapMenu(View view) {

        Integer[] ids = new Integer[]{R.string.map_satellite, R.string.map_road_map, R.string.map_download_hotspots,
                                      R.string.list_clear_history, R.string.list_unblock_all, R.string.list_forget_all, R.string.list_scan_qr_code};
        showPopupMenu(view, new ArrayList(java.util.Arrays.asList(ids)), new MapMenuHandler(this, ids, view));
    }

    public void btnMapSatellite(View view) {

        trackEvent("ui_map_satellite");
        this.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    public void btnMapRoadMap(View view) {

        trackEvent("ui_map_road_map");
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    public void btnMapDownloadHotspots(View view) {

        showDialog(R.string.map_download_hotspots, -1, new MapHotspotsClickListener(this));
    }

    // ---------------------------------------------------------------------------------------------
    // H. Data usage
    // ---------------------------------------------------------------------------------------------

    Integer                   periodType = 0;

    public void btnMainTabUsage(View view) {

        this.currentTabId = R.id.tab_button_usage;
        showTab(R.id.tab_usage);
        refreshUsage();
    }

    Long getPeriodStart(Integer type) {

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(Clock.getCurrentTime());
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);

        if (type == 1) calendar.set(java.util.Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        else if (type == 2) calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        else if (type == 3) calendar.set(java.util.Calendar.DAY_OF_YEAR, 1);
        else if (type == 4) return 0L;

        return calendar.getTimeInMillis() / 1000L;
    }

    void refreshUsage() {

        BxLibrary.DataUsageDuration duration = new BxLibrary.DataUsageDuration[]{BxLibrary.DataUsageDuration.TODAY, BxLibrary.DataUsageDuration.THIS_WEEK,
            BxLibrary.DataUsageDuration.THIS_MONTH, BxLibrary.DataUsageDuration.THIS_YEAR, BxLibrary.DataUsageDuration.LIFETIME}[this.periodType];

        Long wifiKb = SpotWiFi.bxLibrary.getDataUsage(BxLibrary.DataUsageType.WIFI, duration);
        Long mobileKb = SpotWiFi.bxLibrary.getDataUsage(BxLibrary.DataUsageType.MOBILE, duration);
        String wifi = FormatUtil.megabyteSize(wifiKb);
        String mobile = FormatUtil.megabyteSize(mobileKb);
        String total = FormatUtil.megabyteSize(wifiKb + mobileKb);

        ((TextView)findViewById(R.id.home_data_usage_wifi)).setText(wifi);
        ((TextView)findViewById(R.id.home_data_usage_mobile)).setText(mobile);
        ((TextView)findViewById(R.id.home_data_usage_total)).setText(total);
        ((TextView)findViewById(R.id.usage_wifi)).setText(wifi);
        ((TextView)findViewById(R.id.usage_mobile)).setText(mobile);
        ((TextView)findViewById(R.id.usage_total)).setText(total);

        // Over time: each day of the period, today first (the library keeps 90 days):
        //
        String overTime = "";
        Long days = Math.min(90L, (Clock.getCurrentTime() / 1000L - getPeriodStart(this.periodType)) / 86400L + 1L);
        for (Integer day = 0; day < days; day++) {
            overTime += android.text.format.DateFormat.format("MMM d", Clock.getCurrentTime() - day * 86400000L) + "  "
                      + FormatUtil.megabyteSize(SpotWiFi.bxLibrary.getDataUsage(BxLibrary.DataUsageType.TOTAL, day, day)) + "\n";
        }
        ((TextView)findViewById(R.id.home_data_usage_graph)).setText(overTime.trim());
        ((TextView)findViewById(R.id.usage_graph)).setText(overTime.trim());
    }

    public void btnDurationSelect(View view) {

        ArrayList ids = new ArrayList(java.util.Arrays.asList(new Integer[]{R.string.today, R.string.whole_week, R.string.whole_month, R.string.whole_year, R.string.whole_period}));
        showPopupMenu(view, ids, view.getId() == R.id.period_button ? new TimeRangeSelector(this, ids) : new DurationSelectListener(this, ids));
    }

    public void btnUsageView(View view) {

        Integer[] ids = new Integer[]{R.string.total_usage, R.string.usage_over_time};
        showPopupMenu(view, new ArrayList(java.util.Arrays.asList(ids)), view.getId() == R.id.usage_view ? new UsageViewSelector(this, ids, view) : new DataUsageClickHandler(this, ids, view));
    }

    public void btnDataUsageTotal(View view) {

        showUsageView(view, true, R.id.home_data_usage_total, R.id.home_data_usage_graph);
    }

    public void btnDataUsageOverTime(View view) {

        showUsageView(view, false, R.id.home_data_usage_total, R.id.home_data_usage_graph);
    }

    public void btnUsageTotal(View view) {

        showUsageView(view, true, R.id.usage_total, R.id.usage_graph);
    }

    public void btnUsageOverTime(View view) {

        showUsageView(view, false, R.id.usage_total, R.id.usage_graph);
    }

    void showUsageView(View button, Boolean total, int totalId, int graphId) {

        ((Button)button).setText(total ? R.string.total_usage : R.string.usage_over_time);
        findViewById(totalId).setVisibility(total ? View.VISIBLE : View.GONE);
        findViewById(graphId).setVisibility(total ? View.GONE : View.VISIBLE);
    }

    // ---------------------------------------------------------------------------------------------
    // I. Settings
    // ---------------------------------------------------------------------------------------------

    public void btnSettings(View view) {

        View page = showPage(R.string.menu_settings, R.layout.page_settings);
        android.widget.CheckBox signIn = (android.widget.CheckBox)page.findViewById(R.id.page_settings_sign_in);
        android.widget.CheckBox firstTime = (android.widget.CheckBox)page.findViewById(R.id.page_settings_first_time_sign_in);
        android.widget.CheckBox wifi = (android.widget.CheckBox)page.findViewById(R.id.page_settings_wifi_enabling);
        android.widget.CheckBox signal = (android.widget.CheckBox)page.findViewById(R.id.page_settings_good_signal);
        android.widget.CheckBox warning = (android.widget.CheckBox)page.findViewById(R.id.page_settings_data_warning);
        android.widget.CheckBox discover = (android.widget.CheckBox)page.findViewById(R.id.page_settings_discover_open_hotspots);

        signIn.setChecked(SpotWiFi.app.getAlarmScheduler().getBoolean(82));
        firstTime.setChecked(SpotWiFi.app.getAlarmScheduler().getBoolean(83));
        firstTime.setEnabled(signIn.isChecked());
        wifi.setChecked(SpotWiFi.app.getAlarmScheduler().getBoolean(84));
        signal.setChecked(SpotWiFi.app.getAlarmScheduler().getBoolean(85));
        warning.setChecked(SpotWiFi.app.getAlarmScheduler().getBoolean(44));

        signIn.setOnClickListener(new AllowSignInListener(this, signIn, firstTime, (TextView)page.findViewById(R.id.page_settings_sign_in_label)));
        firstTime.setOnClickListener(new RequireFirstTimeSignInListener(this, firstTime));
        wifi.setOnClickListener(new AllowWifiEnablingListener(this, wifi));
        signal.setOnClickListener(new UseRssiListener(this, signal));
        warning.setOnClickListener(new DataWarningCheckListener(this, warning));
        discover.setOnClickListener(new DiscoverHotspotsListener(this, discover));

        wifi.setVisibility(this.showOptionA ? View.VISIBLE : View.GONE);
        signIn.setVisibility(this.showOptionB ? View.VISIBLE : View.GONE);
        firstTime.setVisibility(this.showOptionC ? View.VISIBLE : View.GONE);
        discover.setVisibility(this.showOptionD ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------------------------------------
    // J. Account
    // ---------------------------------------------------------------------------------------------

    public void btnAccount(View view) {

        if (SpotWiFi.app.getReportBuilder().getUsername().length() == 0) {
            showRegistrationPage();
            return;
        }

        View page = showPage(R.string.menu_account, R.layout.page_account);
        ((TextView)page.findViewById(R.id.page_account_username)).setText(SpotWiFi.app.getReportBuilder().getUsername());
        page.findViewById(R.id.page_account_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View password = showPage(R.string.change_password, R.layout.page_change_password);
                password.findViewById(R.id.page_change_password_show_passwords).setOnClickListener(new ChangePasswordVisibilityListener(SpotWiFi.this,
                    (android.widget.EditText)password.findViewById(R.id.old_password), (android.widget.EditText)password.findViewById(R.id.confirm_password)));
                showPageButton(password, R.id.page_button_1, R.string.ok, new ChangePasswordListener(SpotWiFi.this));
            }
        });
        showPageButton(page, R.id.page_button_1, R.string.logout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(R.string.logout, R.string.logout_message, new AccountScreen(SpotWiFi.this));
            }
        });
    }

    Boolean                   loggingIn = false;

    void showRegistrationPage() {

        View page = showPage(R.string.menu_account, R.layout.page_registration);
        page.findViewById(R.id.page_login_show_password).setOnClickListener(new PasswordVisibilityListener(this, (TextView)page.findViewById(R.id.page_login_password)));
        showPageButton(page, R.id.page_button_1, R.string.login, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ((TextView)findViewById(R.id.page_login_email)).getText().toString().trim();
                if (email.length() > 0) {
                    showHint();
                    SpotWiFi.this.loggingIn = true;
                    SpotWiFi.bxLibrary.setCredentials(email, ((TextView)findViewById(R.id.page_login_password)).getText().toString());
                }
            }
        });
        if (this.accountType != 2 && this.accountType != 3) {
            showPageButton(page, R.id.page_button_2, R.string.skip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeRegistration();
                }
            });
        }
    }

    void closeRegistration() {

        SpotWiFi.app.getPreferences().putBoolean("FirstTimeRegistration", true);
        SpotWiFi.app.getPreferences().commit();
        showDrawerMenu();
        closePages();
    }

    void loginChecked(Boolean result) {

        // Logging out and changing the password check their credentials too:
        //
        if (this.loggingIn) {
            this.loggingIn = false;
            if (result) {
                closeRegistration();
            }
            else {
                showErrorText(getString(R.string.login_failed));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // K. Contact us and send log
    // ---------------------------------------------------------------------------------------------

    public void btnContactUs(View view) {

        View page = showPage(R.string.menu_contact_us, R.layout.page_contact_us);
        showPageButton(page, R.id.page_button_1, R.string.send, new ContactUsSendListener(this));
    }

    public void btnSendUsTheLog(View view) {

        showDialog(R.string.menu_send_us_the_log, R.string.send_log_message, new SendLogDialogListener(this));
    }

    void sendLog(View view, String recipients) {

        showHint();
        new SendUsTheLogTask(this, recipients, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ---------------------------------------------------------------------------------------------
    // L. Developer
    // ---------------------------------------------------------------------------------------------

    public void btnDeveloper(View view) {

        View page = showPage(R.string.menu_developer, R.layout.page_developer);
        setDeveloper(page.findViewById(R.id.developer_menu_list));
        page.findViewById(R.id.developer_menu_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList rows = new ArrayList();
                for (Integer id : new Integer[]{R.string.base_url, R.string.base_url_2, R.string.base_url_3}) {
                    DetailRowItem row = new DetailRowItem(SpotWiFi.this);
                    row.title = getString(id);
                    row.iconVisibility = getString(id).equals(SpotWiFi.app.getCacheStore().getServerUrl(0L)) ? View.VISIBLE : View.INVISIBLE;
                    rows.add(row);
                }
                showListDialog(R.string.menu_developer, rows, new DeveloperOptionHandler(SpotWiFi.this));
            }
        });
        showPageButton(page, R.id.page_button_1, R.string.developer_request_assets, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RequestAssetsTask(SpotWiFi.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    void setDeveloper(View view) {

        ((TextView)view).setText(SpotWiFi.app.getCacheStore().getServerUrl(0L));
    }

    // ---------------------------------------------------------------------------------------------
    // O. Phone verification
    // ---------------------------------------------------------------------------------------------

    View                      requestCodeView = null;
    View                      requestCodeHintView = null;
    View                      requestCodeInput = null;
    Long                      lastRequestTime = 0L;
    Long                      requestTimeout = 60000L;
    Runnable                  retryRunnable = new PhoneNumberCheckRunnable(this);
    String                    lastPhoneText = "";
    String                    verifyCode = "";
    String                    verifyNumber = "";
    String                    verifyPrefix = "";

    void showRequestCodePage() {

        View page = showPage(R.string.verify_phone_title, R.layout.page_request_code);
        this.requestCodeView = page.findViewById(R.id.page_request_code);
        this.requestCodeInput = page.findViewById(R.id.phone_number2);
        ((android.widget.EditText)this.requestCodeInput).addTextChangedListener(new FormattingTextWatcher(this, (android.widget.EditText)this.requestCodeInput));
        page.findViewById(R.id.phone_number1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotWiFi.this.handler.post(new CountryCodeDialogRunnable(SpotWiFi.this));
            }
        });
        showPageButton(page, R.id.page_button_1, R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotWiFi.this.verifyNumber = ((TextView)findViewById(R.id.phone_number2)).getText().toString().replaceAll("[^0-9]", "");
                SpotWiFi.this.verifyPrefix = ((TextView)findViewById(R.id.phone_number1)).getText().toString().replaceAll("[^0-9]", "");
                if (SpotWiFi.this.verifyNumber.length() > 0) {
                    showHint();
                    SpotWiFi.bxLibrary.verifyPhoneNumber(SpotWiFi.this.verifyNumber, SpotWiFi.this.verifyPrefix, new PhoneVerifyCallback(SpotWiFi.this));
                }
            }
        });
        showPageButton(page, R.id.page_button_2, R.string.skip, new PhoneNumberSkipListener(this));

        this.lastRequestTime = Clock.getCurrentTime();
        this.handler.removeCallbacks(this.retryRunnable);
        this.handler.postDelayed(this.retryRunnable, 500L);
    }

    void showVerifyCodePage() {

        View page = showPage(R.string.verify_phone_title, R.layout.page_verify_code);
        ((TextView)page.findViewById(R.id.verify_code_text)).setText(getString(R.string.verify_code_text, "+" + this.verifyPrefix + " " + this.verifyNumber));
        showPageButton(page, R.id.page_button_1, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = ((TextView)findViewById(R.id.verify_code_number)).getText().toString().trim();
                if (!code.equals(SpotWiFi.this.verifyCode)) {
                    showErrorText(getString(R.string.verify_code_wrong));
                    return;
                }

                // Verified: go on as skipping the phone number does
                //
                SpotWiFi.bxLibrary.setPhoneNumber(SpotWiFi.this.verifyNumber, SpotWiFi.this.verifyPrefix, code);
                SpotWiFi.app.getPreferences().putBoolean("FirstTimePhoneNumber", true);
                SpotWiFi.app.getPreferences().commit();
                closePage();
                if (SpotWiFi.this.accountType != 0) {
                    showRegistrationPage();
                    popPage();
                }
                else {
                    showDrawerMenu();
                    closePages();
                }
            }
        });
    }

    String formatPhoneNumber(String text) {

        return android.telephony.PhoneNumberUtils.formatNumber(text, "US");
    }
}
