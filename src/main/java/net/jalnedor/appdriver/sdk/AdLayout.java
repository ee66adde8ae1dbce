/*
 * An Android LinearLayout that builds and runs an offer screen: a header, site and search tabs, a
 * list, a detail panel, a zoom view, a check view and an embedded web view. loadConfig or getApi
 * reads manifest metadata and creates the URL builder once. Every later fetch uses that builder
 * through HttpClient and AppXmlParser, and the results are kept in the static
 * AppDriverConstants.cachedAppList and cachedSearchList, which the list adapter is refilled from.
 * Work is split between worker threads and tasks and the AdHandler; most UI changes are posted to
 * it as message codes. viewState picks the panel that showMode makes visible, and listMode picks
 * the cached list that binding, clicks and downloads read. buildHeader, buildTabs and buildLayout
 * must have run before showMode, because it touches every view without null checks.
 */
package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.io.IOException;

class AdLayout extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, CheckStartListener, ListEndListener, ResultCallback, RequestListener{
	
	/**
	 * Panel and list codes. The same numbers serve viewState (which panel is visible) and listMode
	 * (which cached list is active). MODE_EXTRA is the keyword search that reads searchInput.
	 */
	public static final int MODE_LIST = 1;
	public static final int MODE_DETAIL = 2;
	public static final int MODE_BANNER = 3;
	public static final int MODE_WEB = 4;
	public static final int MODE_CHECK = 5;
	public static final int MODE_SEARCH = 6;
	public static final int MODE_EXTRA = 7;
	
	
	/**
	 * Read by applyVisibility and handed to the adapter as its hide mode in buildTabs, so
	 * setDisplayType must be called before buildTabs for the adapter to get it.
	 */
	private int displayType;
	/**
	 * Public message codes for the handler. dispatch also uses MSG_INIT to pick the synchronous
	 * loading path instead of DispatchTask.
	 */
	public static final int MSG_PROGRESS_SHOW = 0;
	public static final int MSG_INIT = 88888828;
	public static final int MSG_OPEN = 88888829;
	public static final int MSG_FAIL = 88888830;
	
	/**
	 * Negative codes mark failures. loadItems sends MSG_ERROR when a page load throws and the
	 * caller asked for messages.
	 */
	public static final int MSG_ERROR = -88888830;
	
	/**
	 * Private message codes posted to the handler from this class. msgErrorText carries the error
	 * string in msg.obj, as built by showErrorMessage.
	 */
	private final int msgListLoaded = 88888823;
	private final int msgListUpdated = 88888824;
	private final int msgCodeMatched = 88888825;
	private final int msgRefreshList = 88888826;
	private final int msgAdResult = 88888827;
	private final int msgShow = 88888832;
	private final int msgShowStart = 88888833;
	
	private final int msgLoadError = -88888827;
	
	private final int msgErrorText = -88888823;
	
	/**
	 * Cleared by readAdConfig once the first page has been prefetched.
	 */
	boolean firstLoad = true;
	
	/**
	 * When true, recycle releases cachedSearchList and sets it to null. It is also passed to each
	 * SearchThread, and recycle resets it to false each time.
	 */
	boolean releaseSearchList = false;
	
	/**
	 * Set by readAdConfig when the prefetched page 1 body is longer than 20 characters. While
	 * true, loadItems and showMode(MODE_LIST) post PageLoadRunnable with preloadedPage instead of
	 * fetching again. recycle clears both.
	 */
	boolean pageReady = false;
	
	private String preloadedPage = "";
	/**
	 * Runs ResetRunnable on its own thread. recycle calls it last, after it has cleared the
	 * preload state.
	 */
	private void runInBackground(){
		new Thread(new ResetRunnable(this)).start();
	}
	
	/**
	 * Empties the list view and stops its refresh indicator. It touches views, so it should run on
	 * the UI thread.
	 */
	final void resetList(){
		listView.reset();
		listView.setRefreshing(false);
	}
	/**
	 * Scales by density bucket: 480 dpi and up multiplies by 1.5, 320 to 479 leaves the value as
	 * is, 240 to 319 multiplies by 0.75, and below 240 leaves it as is. For example 20 at 240 dpi
	 * gives 15, and at 480 dpi gives 30.
	 */
	public static float scaleForDensity (float f) {
		if (AppDriverConstants.densityDpi >= 480) {
			f *= 1.5F;
		} else if (AppDriverConstants.densityDpi >= 320) {
		} else if (AppDriverConstants.densityDpi >= 240) {
			f *= 0.75F;
		}
		
		return f;
	}
		
	/**
	 * Synchronized so two page loads cannot interleave on the shared lists and the adapter. Each
	 * mode fetches the next page, merges it into its cached list and then rebuilds the adapter
	 * from the whole list. command decides whether the handler hears about it: MSG_FAIL when
	 * nothing merged, msgRefreshList at the end (also after a fail), and MSG_ERROR when anything
	 * throws.
	 */
	synchronized void loadItems(int mode, boolean command, int cursor) {
		try{
			if (mode == MODE_SEARCH) {
				// Requests the page after the stored one: a list on page 2 asks for page 3. The
				// counter advances only when parseAndStore reports a merge, so a failed page is
				// asked for again next time.
				if (!parseAndStore(urlBuilder.buildPageUrl("ls", AppDriverConstants.cachedSearchList.getPage() + 1), AppDriverConstants.cachedSearchList)) {
					if (command)
						handler.sendEmptyMessage(MSG_FAIL); 
				} else {
					AppDriverConstants.cachedSearchList.setPage(AppDriverConstants.cachedSearchList.getPage() + 1);
				}

				listAdapter.clearItems();
				listAdapter.setLayoutMode(AdListAdapter.MODE_HIDDEN);

				for (int i = 0; i < AppDriverConstants.cachedSearchList.size(); i++) {
					listAdapter.addItem(AppDriverConstants.cachedSearchList.getItem(i));
				}
			} else if (mode == MODE_EXTRA) {
				// Same flow as MODE_SEARCH, but the typed search text goes into the URL as the
				// key, with the builder's default page size.
				if (!parseAndStore(urlBuilder.buildPagedUrlWithKeyDefaultSize("ls", AppDriverConstants.cachedSearchList.getPage() + 1, searchInput.getText().toString()), AppDriverConstants.cachedSearchList)) {
					if (command)
						handler.sendEmptyMessage(MSG_FAIL);
				} else {
					AppDriverConstants.cachedSearchList.setPage(AppDriverConstants.cachedSearchList.getPage() + 1);
				}

				listAdapter.clearItems();
				listAdapter.setLayoutMode(AdListAdapter.MODE_HIDDEN);

				for (int i = 0; i < AppDriverConstants.cachedSearchList.size(); i++) {
					listAdapter.addItem(AppDriverConstants.cachedSearchList.getItem(i));
				}
			} else if (mode == MODE_LIST) {
				// A positive cursor overrides the stored page. For example, cursor 3 requests page
				// 4 and stores page 4 on success; cursor 0 continues from the cached page.
				int i = AppDriverConstants.cachedAppList.getPage();
				if (cursor > 0)
					i = cursor;

				// With a prefetched body ready, the page is handed to PageLoadRunnable on the
				// handler and the method returns early, so no refresh message is sent from here.
				if (pageReady) {
					handler.post(new PageLoadRunnable(this, preloadedPage, MODE_LIST));
					return;
				}
				if (!parseAndStore(urlBuilder.buildPageUrl("l", i + 1), AppDriverConstants.cachedAppList)) {
					if (command)
						handler.sendEmptyMessage(MSG_FAIL); 
				} else {
					AppDriverConstants.cachedAppList.setPage(i + 1);
				}

				listAdapter.clearItems();
				listAdapter.setLayoutMode(AdListAdapter.MODE_VISIBLE);

				for (int j = 0; j < AppDriverConstants.cachedAppList.size(); j++) {
					listAdapter.addItem(AppDriverConstants.cachedAppList.getItem(j));
				}
			}
    
			if (command)
				handler.sendEmptyMessage(msgRefreshList); 
		}catch (Exception e){
			showErrorMessage(AppDriverSettings.getErrorPrefix() + "8022");
			if (command)
				handler.sendEmptyMessage(MSG_ERROR);
		}
	}

	/**
	 * Returns true for any context, so the code paths that check it in requestAd and startShow
	 * always run.
	 */
	public static boolean checkEnvironment(Context context) {
		return true;
	}
	
	/**
	 * Returns false without merging when the fetch throws IOException, the body is null or under 10
	 * characters, parsing throws, or mergeFrom reports no change. Parse errors are swallowed here
	 * with no error message.
	 */
	private boolean parseAndStore(String url, AppList appList) {
		boolean merged = false;
		String body;
		try {
			body = HttpClient.fetch(url);
		} catch (IOException e) {
			return merged;
		}
		if (body != null && body.length() >= 10) {
			try {
				if (appList
						.mergeFrom(AppXmlParser.parseAppList(body))) {
					merged = true;
				}
			} catch (Exception e) {
			}
		}
		return merged;
	}	

	/**
	 * Calls requestAd up to 5 times while it returns false and stops at the first true. Three
	 * failures followed by a success make 4 calls and return true. requestAd handles network
	 * errors itself and returns false, so those are retried. An exception that escapes it ends the
	 * loop at once with error 8017.
	 */
	boolean retryRequest(String url, boolean append) {
		boolean flag = false;
		int retry = 0;

		do {
			if (retry >= 5)
				break;
			try {
				boolean success = requestAd(url, append);
				if (success) {
					flag = true;
					break;
				}
				retry++;
				continue;
			} catch (Exception e) {
				showErrorMessage(AppDriverSettings.getErrorPrefix() + "8017");
				break;
			}
		} while (true);
		return flag;
	}

	/**
	 * Stores the package under pendingKey before any request and clears it only on the success
	 * path, so a failed attempt leaves it recorded. It returns false on a fetch IOException, a
	 * null body, an unparsable result or a default code ending in "-1", and true otherwise.
	 */
	private boolean requestAd(String url, boolean append) {
		String xml;
		boolean flag = false;
		AppDriverUtils.setSetting(context, this.pendingKey, url);
		if (checkEnvironment(context)) {
			// The package name goes into the stats URL as the request target.
			String adParams = this.urlBuilder.buildStatsUrl("a", url);

			try {
				xml = HttpClient.fetch(adParams);
			} catch (IOException e) {
				showErrorMessage(AppDriverSettings.getErrorPrefix() + "8018");
				return flag;
			}

			// A null body or result still sends the list refresh in append mode before returning
			// false.
			if (xml == null) {
				notifyResult(append);
				return flag;
			}
			
			// Get ads result
			AdResult adResult = ResultParser.parseResult(xml);

			if (adResult == null) {
				notifyResult(append);
				return flag;
			} 
			int index = AppDriverConstants.cachedAppList.indexOfPackage(url);
			// The entry is marked reported ("1") as soon as a parsed result exists, before the
			// valid or code branch runs, so preloadAds will not request it again.
			AppDriverConstants.cachedAppList.setReported(index, "1");
			if (adResult.isValid()) {
				// A valid result is only forwarded when RETURN_IMMEDIATELY is "1"; otherwise
				// nothing reaches the handler, though the call still counts as a success.
				if (this.returnImmediately.equals("1"))
					handler.sendMessage(this.handler
							.obtainMessage(msgAdResult, adResult));
			} else {
				// An invalid result takes its code from ConfigValueReader.fetchDefault. A value
				// ending in "-1" means no code; anything else must parse as an int, and a
				// NumberFormatException ends retryRequest with 8017.
				ConfigValueReader reader = new ConfigValueReader(this.urlBuilder);
				String validatedCode = reader.fetchDefault(this.context);

				if (validatedCode.endsWith("-1")) {
					notifyResult(append);
					return flag;
				} else {
					adResult.setCode(Integer.parseInt(validatedCode));
					handler.sendMessage(this.handler
							.obtainMessage(msgAdResult, adResult));
				}
			}
		}
		// Both the valid branch and the code branch end here: refresh in append mode, clear the
		// pending package, report success.
		notifyResult(append);
		AppDriverUtils.setSetting(this.context, this.pendingKey, "");
		flag = true;
		return flag;
	}

	/**
	 * Built once by getApi or loadConfig. Every URL used in this class comes from it, so one of
	 * those two must run before any fetch.
	 */
	AppDriverUrlBuilder urlBuilder;
	private String siteId;
	private String mediaId;
	private String siteKey;
	private String returnImmediately;
	/**
	 * Reads the same metadata as loadConfig and creates the builder only if it is missing. If the
	 * package lookup fails it reports 8009 and returns whatever builder already exists, which may
	 * be null.
	 */
	public AppDriverUrlBuilder getApi() {
		try {
			ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
			AppDriverUtils.setTestMode(info.metaData.getBoolean("TEST_MODE"));
			this.siteKey = AppDriverUtils.readMetaData(info, "SITE_KEY");
			this.siteId = AppDriverUtils.readMetaData(info, "SITE_ID");
			this.mediaId = AppDriverUtils.readMetaData(info, "MEDIA_ID");
			this.returnImmediately = AppDriverUtils.readMetaData(info, "RETURN_IMMEDIATELY");
			AppDriverSettings.setLanguageData(AppDriverUtils.readMetaData(info, "LANGUAGEDATA"));

			if (this.urlBuilder == null){
				this.urlBuilder = new AppDriverUrlBuilder(this.context, this.mediaParam, this.mediaId, this.siteKey, this.siteId, this.urlVersion);
			}
		}catch (PackageManager.NameNotFoundException e){
			showErrorMessage(AppDriverSettings.getErrorPrefix() + "8009");
		}
		return urlBuilder;
	}
	/**
	 * Set in buildZoomViews, compared in checkSequence and replaced after a match.
	 */
	String checkCode;
	/**
	 * Index of the item shown in the detail panel. onClick and onResult read it against the list
	 * that listMode selects.
	 */
	int currentIndex;
	View footerView;
	ProgressDialog loadingDialog;
	private RelativeLayout zoomContainer;
	private RelativeLayout checkLayout;
	private RelativeLayout bannerLayout;
	private LinearLayout descriptionLayout;
	ImageView zoomImage;
	ZoomControls zoomControls;
	private TextView bannerText;
	private TextView bannerTitle;
	private TextView descriptionText;
	private TextView checkTitle;
	ImageView previewImage;
	Context context;
	MultiThreadDownloader downloader;
	
	private ImageView detailButton;
	private LayoutFactory viewFactory;
	/**
	 * Set by openItem just before dispatch(MSG_OPEN).
	 */
	int selectedIndex;
	private ImageView logoView;
	private RelativeLayout headerLayout;
	TextView balanceView;
	private ImageButton backButton;
	private TextView titleView;
	ImageView tabSiteButton;
	ImageView tabSearchButton;
	private TextView labelView;
	private RelativeLayout searchLayout;
	private Button searchButton;
	
	EditText searchInput;
	private TextView detailTitle;
	private TextView detailNameView;
	private TextView detailPriceLabel;
	private ImageView detailStateIcon;
	private TextView detailButtonLabel;
	
	private ImageButton closeButton;
	private TextView bottomText;
	Handler handler;
	
	/**
	 * Set through setRetryFlag.
	 */
	boolean hasCloseFlag;
	
	private String mediaParam = "";
	/**
	 * Settings key under which requestAd records the package of the request in progress.
	 */
	private final String pendingKey = "429254999";
	
	WebView webView;
    /**
     * Passed to the URL builder when it is created.
     */
    private final String urlVersion = "20";

	ImageView detailImage;

	/**
	 * Starts false. dispatch sets it to true for any code other than MSG_INIT, and the back paths
	 * that close or release the screen set it back to false.
	 */
	Boolean displayed;
	private ScrollView scrollView;
	private LinearLayout detailContainer;
	
	private LinearLayout contentLayout;
	private LayoutParams containerParams;
	private LinearLayout adContainer;
	/**
	 * Code of the visible panel, written by showMode and onCheckStart and read by back handling
	 * and checkSequence.
	 */
	int viewState;
	
	private LinearLayout tabLayout;
	private AdListView listView;

	AppDriverCheckListener checkListener;
	
	/**
	 * Which cached list is active. MODE_SEARCH and MODE_EXTRA select cachedSearchList and other
	 * values select cachedAppList, although refreshList and onResult test for MODE_LIST instead.
	 */
	int listMode;
	AdListAdapter listAdapter;
	private CheckView checkView;

	private final int firstPage = 1;
	private final int backgroundColor = -5395027;
	
	private final int modeDefault = 0;

	private final int modeFirst = 1;
	
	private final int modeSecond = 2;
	private final int modeThird = 3;
	/**
	 * Tab codes that share values with MODE_LIST, MODE_SEARCH and MODE_EXTRA.
	 */
	public static final int TAB_SITE = 1;
	public static final int TAB_SEARCH = 6;
	public static final int TAB_HISTORY = 7;

	/**
	 * Creates the handler once. Every constructor calls this, so handler is non-null after
	 * construction.
	 */
	private void createHandler() {
		if (handler == null) {
			handler = new AdHandler(this);
		}
	}


	/**
	 * The first two constructors fully initialize the view and set its layout parameters; the
	 * screen's child views are built later by the build methods.
	 */
	public AdLayout(Context context) {
		super(context);
		initialize(context);
		setupLayout(context);
	}
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
		setupLayout(context);
	}
	
	/**
	 * Only sets context, downloader and handler. It leaves viewFactory, imageLoader and
	 * loadingDialog null, so the build methods, bindItem and reload need the other constructors.
	 */
	public AdLayout(Context context, int type) {
		super(context);
		initViews(context);
	}

	ImageLoader imageLoader;
	private void initViews(Context context) {
		this.context = context;
		this.displayed = false;
		this.downloader = new MultiThreadDownloader(context, this, this);
		createHandler();
	}

	/**
	 * DefaultImages is set up first because the build and theme methods draw from it. The handler
	 * must exist before the ImageLoader, which is given it.
	 */
	private void initialize(Context context) {
		DefaultImages.init(context);
		this.context = context;
		this.displayed = false;
		this.downloader = new MultiThreadDownloader(context, this, this);
		this.viewState = 0;
		this.listMode = 1;
		createHandler();

		this.imageLoader = new ImageLoader(this.handler, context);
	}

	/**
	 * Records the index for later clicks and results, then fills the detail views.
	 */
	private void showItem(int index) {
		this.currentIndex = index;
		bindItem(index);
	}

	/**
	 * Loads the app list, then decides on the result being null rather than on loadCachedData's
	 * return value. On success it posts msgListLoaded and prefetches page 1, on a new
	 * ReloadRunnable thread or inline.
	 */
	private void loadAds(boolean inBackground) {

		loadCachedData(this.context);

		if (AppDriverConstants.cachedAppList == null) {
			showErrorMessage(AppDriverSettings.getErrorPrefix() + "8023");
		} else {

			handler.sendEmptyMessage(msgListLoaded);

			if (inBackground) {
				new Thread(new ReloadRunnable(this)).start();
			} else {
				readAdConfig();
			}
		}
	}
	/**
	 * Sends MSG_DOWNLOAD_START and downloads from the list for the current mode. Any exception is
	 * reported as 8011.
	 */
	void downloadItem(int n) {
		try {
			if (this.downloader != null) {
				this.handler.sendEmptyMessage(AdHandler.MSG_DOWNLOAD_START);
				if (this.listMode == MODE_LIST)
					this.downloader.startDownload(AppDriverConstants.cachedAppList.getDownloadUrl(n), AppDriverConstants.cachedAppList
							.getPackageName(n), AppDriverConstants.cachedAppList.getStatus(n));
				else
					this.downloader.startDownload(AppDriverConstants.cachedSearchList.getDownloadUrl(n), AppDriverConstants.cachedSearchList
							.getPackageName(n), AppDriverConstants.cachedSearchList.getStatus(n));
			}
		} catch (Exception e) {
			showErrorMessage(AppDriverSettings.getErrorPrefix() + "8011");
		}
	}

	/**
	 * The loading dialog is created here with a cancel listener. containerParams is set here too,
	 * and buildTabs and buildCheckView reuse it for match-parent sizing.
	 */
	private void setupLayout(Context context) {
		this.viewFactory = new LayoutFactory(context);
		this.loadingDialog = this.viewFactory.createProgressDialog();
		this.loadingDialog.setOnCancelListener(new DismissOnCancelListener(this));
		this.containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setOrientation(VERTICAL);
		setLayoutParams(this.containerParams);
		setBackgroundColor(backgroundColor);
	}

	/**
	 * Only preloadAds asks for append, so background ad requests refresh the list when they
	 * finish, on success and on early failure alike.
	 */
	private void notifyResult(boolean append) {
		if (append)
			handler.sendEmptyMessage(msgRefreshList);
	}

	/**
	 * Always shows progress first. MSG_INIT loads both lists on the calling thread; any other code
	 * marks the view displayed and starts DispatchTask with that code.
	 */
	private void dispatch(int mode) {
		// The progress message is queued before any loading so the dialog comes up first.
		handler.sendEmptyMessage(MSG_PROGRESS_SHOW);
		
		if (mode == MSG_INIT) {
			loadAllLists(this.context);
		} else {
			displayed = true;
			new DispatchTask(this, mode).launch();
		}		
	}

	/**
	 * Adds the detail scroll view, the zoom container and the check view in that order.
	 * buildDetailPanel must run first because it creates contentLayout, which the detail, check
	 * and banner builders fill.
	 */
	void buildLayout(Context context) {
		
		buildDetailPanel();
		buildZoomViews();
		buildCheckView();
		addView(this.scrollView);
		
		addView(this.zoomContainer);
		addView(this.checkView);
	}

	/**
	 * Only queues a message and logs, so worker threads can call it. Each code is the settings
	 * prefix plus four digits, for example the prefix followed by 8022.
	 */
	void showErrorMessage(String devMsg) {
		Message msg;
		msg = handler.obtainMessage();
		msg.what = msgErrorText;
		msg.obj = devMsg;
		handler.sendMessage(msg);
		Log.e("AppDriver", devMsg);
	}

	/**
	 * Runs CheckTask as an AsyncTask with the refresh flag.
	 */
	private void executeTask(boolean refresh) {
		new CheckTask(this, refresh).execute(new Void[0]);
	}

	/**
	 * Fills the detail panel from the list for the current listMode. A negative index only sets
	 * the empty description text and leaves the other views unchanged.
	 */
	private void bindItem(int index) {
		AppList appList;
		if (this.listMode == MODE_SEARCH || this.listMode == MODE_EXTRA) {
			appList = AppDriverConstants.cachedSearchList;
		} else {
			appList = AppDriverConstants.cachedAppList;
		}
		if (index < 0) {
			this.descriptionText.setText(AppDriverSettings.getEmptyText());
			return;
		} else {
			// The placeholder is shown first, and the icon then loads in the background, keyed by
			// index.
			detailImage.setImageBitmap(DefaultImages.getPlaceholder());
			this.imageLoader.load(Integer.valueOf(index), appList.getIconUrl(index), new BitmapCallback(this));
		}

		this.detailTitle.setText(appList.getName(index));
		
		// Sets the title size by name length: 12 to 15 characters use size 14, and 16 or more use
		// size 10. Names of 11 or fewer keep whatever size the view already has.
		int len = appList.getName(index).length();
		if (len > 11 && len <= 15){
			detailTitle.setTextSize(AppDriverUtils.scaledTextSize(14));
		}
		if (len > 15){
			detailTitle.setTextSize(AppDriverUtils.scaledTextSize(10));
		}
		
		// Statuses "0" to "3" get the first status text under the close button, and any other
		// status gets the second.
		String status = appList.getStatus(index);
		if (status.equals("0") || status.equals("1") || status.equals("2") || status.equals("3")) {
			this.bottomText.setText(AppDriverSettings.getStatusTextOne());
			
		} else {
			this.bottomText.setText(AppDriverSettings.getStatusTextTwo());	
		}
		this.detailNameView.setText(appList.getSubtitle(index));
		
		// Status "5" puts the third status text on the detail button in place of the reward.
		// onClick also opens the campaign page only for that status.
		if (appList.getStatus(index).equals("5")){

			this.detailButtonLabel.setText(AppDriverSettings.getStatusTextThree());
		
		} else {
			this.detailButtonLabel.setText(appList.getReward(index));		
		}
	
		this.bannerText.setText(Html.fromHtml(appList.getDetailHtml(index)));
		this.descriptionText.setText(Html.fromHtml(appList.getNoteHtml(index)));
		
		// The screenshot loads only when its URL is non-null and contains a dot. Otherwise the
		// preview image is hidden.
		if (appList.getScreenshotUrl(index) != null
				&& appList.getScreenshotUrl(index).indexOf(".") > -1) {
			zoomControls.setIsZoomInEnabled(true);
			zoomControls.setIsZoomOutEnabled(true);
			this.imageLoader.load(
					Integer.valueOf(index),
					appList.getScreenshotUrl(index),
					new ResetImageCallback(this));
			this.previewImage.setVisibility(View.VISIBLE);
		} else {
			this.previewImage.setVisibility(View.GONE);
		}
		return;
	}
	/**
	 * buildHeaderViews must come first, since applyTheme styles the logo, back button and header
	 * it creates.
	 */
	void buildHeader(Context context) {
		buildHeaderViews();
		addView(headerLayout);
		applyTheme(context);
	}
	/**
	 * Refills the adapter from the list for the given mode.
	 */
	private void refreshAdapter(int mode) {

		int i = 0;

		this.listAdapter.clearItems();
		// Search modes fill from cachedSearchList with the price hidden; all other modes use
		// cachedAppList with it shown.
		if (mode == MODE_SEARCH || mode == MODE_EXTRA) {
			this.listAdapter.setLayoutMode(AdListAdapter.MODE_HIDDEN);
			while (true) {
				if (i >= AppDriverConstants.cachedSearchList.size()) {
					break;
				}
				this.listAdapter
						.addItem(AppDriverConstants.cachedSearchList.getItem(i));
				i++;
			}
			this.listAdapter.notifyDataSetChanged();
		} else {
			this.listAdapter.setLayoutMode(AdListAdapter.MODE_VISIBLE);
			while (true) {
				if (i >= AppDriverConstants.cachedAppList.size()) {
					break;
				}
				this.listAdapter.addItem(AppDriverConstants.cachedAppList
						.getItem(i));
				i++;
			}
		}
		this.listAdapter.notifyDataSetChanged();
	}

	/**
	 * Back button and header images come from DefaultImages. When AppDriverConstants.isActive is
	 * set, the back button is hidden.
	 */
	private void applyTheme(Context context) {
		this.logoView.setImageBitmap(DefaultImages.getIconOn());
		this.backButton
				.setBackgroundDrawable(StateDrawableFactory
						.createStateDrawable(
								DefaultImages.getBackNormal(),
								DefaultImages.getBackPressed(),
								DefaultImages.getBackPressed()));
		if(AppDriverConstants.isActive){
			backButton.setVisibility(GONE);
		}
		headerLayout.setBackgroundDrawable(DefaultImages.getHeaderBg()
				.toDrawable());
	}

	/**
	 * showPlaceholder resets the tab state first. adContainer comes from buildTabs, so buildTabs
	 * must have run.
	 */
	final void showBanner(Context context) {
		showPlaceholder();
		addView(adContainer);
	}	
	/**
	 * Fills cachedAppList from the XML cache when it is valid and loads, otherwise from page 1. It then
	 * sends installed-app data or refreshes in the background, and appends every item to the
	 * adapter. Returns false only when a fetch or parse throws.
	 */
	private boolean loadCachedData(Context context) {
		// Reads the page number from the "p" endpoint only when the cached list loaded. If the
		// cache yields null, page 1 is fetched instead.
		boolean flag;
		flag = false;
		long currentTime = System.currentTimeMillis();
		
		try {
			if (CacheStore.isXmlCacheValid(this.context)) {
				
				AppDriverConstants.cachedAppList = CacheStore.loadXmlCache(this.context);

				String p = HttpClient.fetch(this.urlBuilder.buildBaseUrl("p"));
				if (p != null && AppDriverConstants.cachedAppList != null) {
					NotificationResult result = AppXmlParser.parseNotification(p);
					AppDriverConstants.cachedAppList.setPage(result.getPage());
				}
				if (AppDriverConstants.cachedAppList == null){
					AppDriverConstants.cachedAppList = AppXmlParser.parseAppList(HttpClient.fetch(this.urlBuilder.buildPageUrl("l", 1)));
				}
			
				
			} else {
				AppDriverConstants.cachedAppList = AppXmlParser.parseAppList(HttpClient.fetch(this.urlBuilder.buildPageUrl("l", 1)));
			}
		} catch (Exception e) {
			showErrorMessage(AppDriverSettings.getErrorPrefix() + "8005");
			return flag;
		}
		// Adds the fetch time to Config.totalTime and appends the page URL and the elapsed
		// milliseconds to Config.logText.
		long currentTime1 = System.currentTimeMillis() - currentTime;
		Config.totalTime += currentTime1;
		
		String previousLog = Config.logText;
		Config.logText = previousLog + "url:\n" + this.urlBuilder.buildPageUrl("l", 1) + "\n\n" + "消耗时间：".concat(String.valueOf(currentTime1)).concat("毫秒。\n\n");
		currentTime1 = System.currentTimeMillis();
		Config.totalTime += (System.currentTimeMillis() - currentTime1);
	
		// If the installed-apps cache is stale, the report is sent inline, and an IOException
		// returns false with 8006. Otherwise a CacheRunnable thread is started when a list exists.
		if (!CacheStore.isPagCacheValid(this.context)){
			try {

				fetchEi(context);
			} catch (IOException e) {
				showErrorMessage(AppDriverSettings.getErrorPrefix() + "8006");
				return flag;
			}			
		} else {
			if(AppDriverConstants.cachedAppList!=null){
				new Thread(new CacheRunnable(this, context)).start();
			}
		}	
		
		// Items are appended without clearing the adapter first, so listAdapter must exist and is
		// expected to be empty.
		if (AppDriverConstants.cachedAppList != null){
			AppDriverConstants.cachedAppList.prepare();
			int i = 0;
			while (true) {
				if (i >= AppDriverConstants.cachedAppList.size()) {
					break;
				}
				this.listAdapter.addItem(AppDriverConstants.cachedAppList
						.getItem(i));
				i++;
			}			
		}
		flag = true;
		return flag;
	}

	/**
	 * Uses the cached installed-app list when it is valid and non-null. Otherwise it scans the
	 * installed apps and caches a non-null result.
	 */
	private AppInfo[] resolveInstalledApps(Context context) {
		
		AppInfo[] infos = null;
		if (CacheStore.isPagCacheValid(context)) {
			infos = CacheStore.loadPagCache(context);
			if (infos != null) {
				return infos;
			}
		}
		infos = PackageAddedReceiver.listInstalledApps(this.context);
		if (infos != null) {
			CacheStore.savePagCache(context, infos);
		}
		return infos;
	}
	/**
	 * Sends the campaigns URL built from the installed apps and ignores the response. It returns
	 * the URL, or null when no app list is available.
	 */
	String fetchEi(Context context) throws IOException {
		AppInfo[] infos = resolveInstalledApps(context);
		String eiUrl = null;
		if (infos != null) {
			eiUrl = this.urlBuilder.buildSelectedCampaignsUrl("ei", infos);
			HttpClient.fetch(eiUrl);
			// A built URL under 10 characters is replaced by a fixed message text, which only
			// changes the return value.
			if (eiUrl != null && eiUrl.length() < 10) {
				eiUrl = "没有ei可以发送";
			}
		}
		return eiUrl;
	}

	/**
	 * 998 is not a mode. changeMode takes its last branch, which enables the search tab and skips
	 * showMode, and then sets listMode back to MODE_LIST. Starting from listMode 1, the result is
	 * listMode 1 with the search tab enabled.
	 */
	private void showPlaceholder() {
		changeMode(998, null);
	}

	/**
	 * webView is created by buildHeaderViews and added to adContainer here, so buildHeader must
	 * run first. The adapter is created here with the handler and the current displayType.
	 */
	final void buildTabs(Context context) {
		tabSiteButton = viewFactory.getTabSiteButton();
		tabSearchButton = viewFactory.getTabSearchButton();
		
		tabSiteButton.setBackgroundDrawable(StateDrawableFactory
				.createStateDrawable(
						DefaultImages.getTabSiteNormal(),
						DefaultImages.getTabSiteSelected(),
						DefaultImages.getTabSiteSelected()));
		tabSearchButton.setBackgroundDrawable(StateDrawableFactory
				.createStateDrawable(
						DefaultImages.getTabSearchNormal(),
						DefaultImages.getTabSearchSelected(),
						DefaultImages.getTabSearchSelected()));
		
		tabSiteButton.setOnClickListener(new TabSiteClickListener(this, context));
		tabSearchButton.setOnClickListener(new TabSearchClickListener(this, context));
		
		adContainer = viewFactory.createAdContainer();
		adContainer.addView(webView,this.containerParams);
		tabLayout = viewFactory.createTabLayout();
		// Runs again now that tabLayout exists, so display types 2, 3 and 101 can hide the tabs.
		applyVisibility();

		tabLayout.setPadding(0, AppDriverUtils.dp(10) , 0, AppDriverUtils.dp(10));
		tabLayout.addView(tabSiteButton);
		tabLayout.addView(tabSearchButton);
		
		
		listView = viewFactory.createListView();
		listView.setListEndListener(this);
		listView.setOnItemClickListener(this);
		listView.setCheckStartListener(this);
		listAdapter = new AdListAdapter(context, this.handler, listView);
		listAdapter.setHideMode(displayType);
		

		searchLayout = viewFactory.createSearchLayout();
		searchInput = viewFactory.createSearchInput();
		searchButton = viewFactory.createSearchButton();
		searchButton.setOnClickListener(new SearchClickListener(this, context));
        searchLayout.addView(searchInput);
        searchLayout.addView(searchButton);
        
        
		adContainer.addView(tabLayout);
		adContainer.addView(searchLayout);
		adContainer.addView(listView,this.containerParams);
		
	}	
	/**
	 * Also creates webView, which buildTabs later adds to adContainer. When this method calls
	 * applyVisibility, tabLayout may still be null, so tab hiding is left to the call in
	 * buildTabs.
	 */
	private void buildHeaderViews() {
		headerLayout = viewFactory.createHeaderLayout();
		RelativeLayout rowLayout = viewFactory.createRowLayout();
		headerLayout.addView(rowLayout);
		backButton = viewFactory.createBackButton();
		backButton.setOnClickListener(new BackButtonListener(this));
		rowLayout.addView(backButton);
		RelativeLayout titleLayout = viewFactory.createTitleLayout();
		headerLayout.addView(titleLayout);
		titleView = viewFactory.createTitleView();
		titleView.setText(AppDriverSettings.getTitle());
		titleLayout.addView(titleView);
		LinearLayout bodyLayout = viewFactory.createBodyLayout();
		headerLayout.addView(bodyLayout);
		webView = viewFactory.createWebView();
		RelativeLayout labelLayout = viewFactory.createLabelLayout();
		bodyLayout.addView(labelLayout);
		RelativeLayout logoLayout = viewFactory.createLogoLayout();
		bodyLayout.addView(logoLayout);
		labelView = viewFactory.createLabelView();
		labelLayout.addView(labelView);
		balanceView = viewFactory.createBalanceView();
		logoLayout.addView(balanceView);
		logoView = viewFactory.createLogoView();
		if(AppDriverConstants.isActive){
			logoLayout.setVisibility(GONE);
		}
		logoLayout.addView(logoView);
		RelativeLayout rowLayout2 = viewFactory.createRowLayout();
		headerLayout.addView(rowLayout2);
		this.footerView = viewFactory.createFooterView();
		rowLayout2.addView(this.footerView);		
		footerView.setOnClickListener(new ReloadClickListener(this));
		footerView.setBackgroundDrawable(StateDrawableFactory
				.createStateDrawable(DefaultImages.getFooterNormal(),
						DefaultImages.getFooterPressed(),
						DefaultImages.getFooterPressed()));
		applyVisibility();

	}

	/**
	 * Fetches search page 1 before the app list. An IOException reports 8012 and stops before the
	 * app list is loaded.
	 */
	final boolean loadAllLists(Context context) {

		try {
			AppDriverConstants.cachedSearchList = AppXmlParser.parseAppList(HttpClient.fetch(this.urlBuilder.buildPageUrl("ls", 1)));
		} catch (IOException e) {
			showErrorMessage(AppDriverSettings.getErrorPrefix() + "8012");
			return false;
		}
		return loadCachedData(context);
	}

	private void buildDetailPanel() {
		scrollView = viewFactory.createScrollView();
		contentLayout = viewFactory.createContentLayout();
		scrollView.addView(contentLayout);
		buildDetailViews();
		buildCheckViews();
		buildBannerLayout();
	}

	/**
	 * Same as startShow.
	 */
	final boolean start(Context context) {
		return startShow(context);
	}

	/**
	 * Builds the detail card and adds it to contentLayout. The detail button routes clicks to
	 * onClick on this class.
	 */
	private void buildDetailViews() {
		detailContainer = viewFactory.createDetailContainer();
		RelativeLayout imageLayout = viewFactory.createDetailImageLayout();
		detailContainer.addView(imageLayout);
		detailImage = viewFactory.createDetailImage();
		imageLayout.addView(detailImage);
		LinearLayout infoLayout = viewFactory.createDetailInfoLayout();
		detailContainer.addView(infoLayout);
		RelativeLayout titleLayout = viewFactory.createDetailTitleLayout();
		infoLayout.addView(titleLayout);
		detailTitle = viewFactory.createDetailTitle();
		titleLayout.addView(detailTitle);	
		RelativeLayout buttonLayout = viewFactory.createDetailButtonLayout();
		infoLayout.addView(buttonLayout);
		LinearLayout buttonRow = viewFactory.createDetailButtonRow();
		buttonLayout.addView(buttonRow);
		RelativeLayout buttonCell = viewFactory.createDetailButtonCell();
		buttonRow.addView(buttonCell);
		detailButton = viewFactory.createDetailButton();
		detailButton.setOnClickListener(this);
		buttonCell.addView(detailButton);
				
		detailButtonLabel = viewFactory.createDetailButtonLabel();
		buttonCell.addView(detailButtonLabel);
		RelativeLayout infoRow = viewFactory.createDetailInfoRow();
		buttonRow.addView(infoRow);
		detailPriceLabel = viewFactory.createDetailPriceLabel();
		infoRow.addView(detailPriceLabel);
		detailNameView = viewFactory.createDetailNameView();
		infoRow.addView(detailNameView);
		detailStateIcon = viewFactory.createDetailStateIcon();
		infoRow.addView(detailStateIcon);
		contentLayout.addView(detailContainer);		
	}

	/**
	 * Needs a non-null context, which replaces the stored one. It posts msgShow and msgShowStart,
	 * logs the time since Config.startTime, and then calls loadAds up to 5 times, stopping at the
	 * first call that does not throw.
	 */
	private boolean startShow(Context context) {
		
		boolean started = false;
		try {
			if (checkEnvironment(context) && context != null) {
				this.context = context;							
				handler.sendEmptyMessage(msgShow);
				handler.sendEmptyMessage(msgShowStart);
				
				long currentTime1 = System.currentTimeMillis() - Config.startTime;
				
				Config.totalTime += currentTime1;
				Config.logText = "初始化操作时间:\n" + "消耗时间：".concat(String.valueOf(currentTime1)).concat("毫秒。\n\n");
				
				
				// If loadAds throws twice and then returns, it runs 3 times. started becomes true
				// even when all 5 attempts throw.
				int i = 0;
				while (i < 5) {
					try {	
						loadAds(false);
						i = 5;
					} catch (Exception e) {
						i++;
					}
				}
				started = true;
			}
		} catch (Exception e) {
			showErrorMessage(AppDriverSettings.getErrorPrefix() + "8013");
		}

		return started;
	
	}

	/**
	 * The close button and status text row are added to contentLayout after the detail card.
	 */
	private void buildCheckViews() {
		RelativeLayout closeLayout = viewFactory.createCloseLayout();
		closeButton = viewFactory.createCloseButton();	
		bottomText = viewFactory.createBottomText();
		closeButton.setBackgroundDrawable(StateDrawableFactory
				.createStateDrawable(
						DefaultImages.getBackPanelNormal(),
						DefaultImages.getBackPanelPressed(),
						DefaultImages.getBackPanelPressed()));
		closeButton.setOnClickListener(new CloseClickListener(this));
		closeLayout.addView(closeButton);	
		closeLayout.addView(bottomText);	
		contentLayout.addView(closeLayout);

	}

	/**
	 * For each cached app that is installed and still marked reported "0", it calls retryRequest
	 * in append mode. requestAd sets the mark to "1" once a result parses, so later calls skip
	 * that entry. cachedAppList must be non-null when installed apps are found.
	 */
	final void preloadAds(Context context) {
		
		AppInfo[] installedArray = PackageAddedReceiver
				.listInstalledApps(context);
		if (installedArray != null) {
			for (int i = 0; i < AppDriverConstants.cachedAppList.size(); ++i) {
				boolean isInstalled = PackageAddedReceiver.containsPackage(
						installedArray,
						AppDriverConstants.cachedAppList.getPackageName(i));
				if (isInstalled
						&& AppDriverConstants.cachedAppList.getReported(i).equals("0")) {
					retryRequest(AppDriverConstants.cachedAppList.getPackageName(i), true);
				}
			}
		}
	}

	/**
	 * Adds the banner title, banner text, check title and description with preview to
	 * contentLayout, in that order.
	 */
	private void buildBannerLayout() {
		bannerLayout = viewFactory.createBannerLayout();
		bannerTitle = viewFactory.createBannerTitle();
		bannerTitle.setText(AppDriverSettings.getBannerTitle());
		bannerLayout.addView(bannerTitle);
		contentLayout.addView(bannerLayout);
		

		bannerText = viewFactory.createBannerText();
		RelativeLayout bannerRow = viewFactory.createBannerRow();
		bannerRow.addView(bannerText);
		
		contentLayout.addView(bannerRow);
		checkLayout = viewFactory.createCheckLayout();
		checkTitle = viewFactory.createCheckTitle();
		checkTitle.setText(AppDriverSettings.getCheckTitle());
		checkLayout.addView(checkTitle);
		contentLayout.addView(checkLayout);	
		
		
		descriptionLayout = viewFactory.createBottomLayout();
		descriptionText = this.viewFactory.createDescriptionText();
		
		descriptionLayout.addView(descriptionText);
		
		previewImage = viewFactory.createPreviewImage();
		previewImage.setOnClickListener(new PreviewClickListener(this));
		
		descriptionLayout.addView(previewImage);

		contentLayout.addView(descriptionLayout);

	}

	/**
	 * checkCode gets its starting value here. The zoom image and controls go into zoomContainer,
	 * the panel that showMode uses for MODE_BANNER.
	 */
	private void buildZoomViews() {
		zoomContainer = viewFactory.createZoomContainer();
		checkCode = "1313111515155555";
		zoomImage = viewFactory.createZoomImage();
		zoomControls = new ZoomControls(context);
		
		zoomImage.setOnClickListener(new ZoomImageClickListener(this));
		zoomControls.setOnZoomInClickListener(new ZoomOutClickListener(this));
		zoomControls.setOnZoomOutClickListener(new ZoomInClickListener(this));

		
		
		zoomContainer.addView(zoomImage);
		// These calls replace the listeners set above, since ZoomControls keeps one listener per
		// button. Zoom in runs RedrawClickListener and zoom out runs ReloadClickListener.
		zoomControls.setOnZoomInClickListener(new RedrawClickListener(this));
		zoomControls.setOnZoomOutClickListener(new ReloadClickListener(this));

	}
	
	/**
	 * Copies containerParams into new params so the check view gets match-parent size. setupLayout
	 * must have run first.
	 */
	private void buildCheckView(){
		checkView = new CheckView(this.context);
		LinearLayout.LayoutParams resolveWebWidth = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) this.containerParams);
		checkView.setLayoutParams(resolveWebWidth);
	}

    
	/**
	 * Prefetches page 1 for later list displays. An IOException leaves an empty body, and only a
	 * body longer than 20 characters sets pageReady.
	 */
	final void readAdConfig(){
		try{
			this.preloadedPage = HttpClient.fetch(this.urlBuilder.buildPageUrl("l", 1));
		} catch (IOException ioexception){
			this.preloadedPage = "";
		}
		if (this.preloadedPage != null && this.preloadedPage.length() > 20){
			this.pageReady = true;
		}
		if (AppDriverConstants.cachedAppList != null){
			AppDriverConstants.cachedAppList.prepare();
		}
		this.firstLoad = false;
	}

	/**
	 * Back navigation: banner and web go to detail, detail and check go to the list or the search
	 * tab depending on listMode. Any other state closes the screen unless finishedFlag is set: it
	 * finishes AdActivity, and otherwise just hides this view.
	 */
	final void navigateBack(){
		// Banner and web both return to detail. Detail and check return to the list when listMode
		// is MODE_LIST, and to the search panel otherwise.
		if (this.viewState == MODE_BANNER){			
			showMode(MODE_DETAIL);
		} else if (this.viewState == MODE_DETAIL){
			if (listMode == MODE_LIST){
				showMode(MODE_LIST);
			} else {
				showMode(MODE_SEARCH);				
			}	
		} else if (this.viewState == MODE_WEB){
			showMode(MODE_DETAIL);
		} else if (this.viewState == MODE_CHECK){
			if (listMode == MODE_LIST){
				showMode(MODE_LIST);
			} else {
				showMode(MODE_SEARCH);				
			}		
			
		} else {
			if (!finishedFlag) {

					// Inside AdActivity the activity is finished and displayed is cleared. In any
					// other host the view is only hidden and displayed keeps its value.
					if (this.context instanceof AdActivity) {
						this.displayed = false;
						((Activity)context).finish();
					} else{
						hide();
					}

			}
		}
	}
	
	/**
	 * Needs cachedAppList and the detail, banner and check views. The balance is formatted from
	 * the list's points before the list refresh.
	 */
	final void updateHeader(){
		this.balanceView.setText(AppDriverUtils.formatValue(AppDriverConstants.cachedAppList.getPoints(), 1));
		this.labelView.setText(AppDriverSettings.getLabelText());
		this.titleView.setText(AppDriverConstants.cachedAppList.getTitle());
		checkLayout.setBackgroundDrawable(DefaultImages.getBannerBg().toDrawable());
		this.bannerLayout.setBackgroundDrawable(DefaultImages.getBannerBg().toDrawable());
		detailButton.setImageBitmap(DefaultImages.getDetailButtonImage());
		detailContainer.setBackgroundDrawable(DefaultImages.getDetailBg().toDrawable());		
		refreshList();
	}
	
	/**
	 * Reattaches the adapter to the list view each time. MODE_LIST refills from cachedAppList with
	 * the price shown, and every other listMode refills from cachedSearchList with it hidden. Any
	 * exception, such as a null search list, reports 8019.
	 */
	final void refreshList(){
		
		try{
			int i = 0;
			if(listView!=null){
				listView.setAdapter(this.listAdapter);			
			}
			if (this.listMode == MODE_LIST) {
				if(this.listAdapter!=null){
					
					AppDriverConstants.cachedAppList.prepare();
					this.listAdapter.setLayoutMode(AdListAdapter.MODE_VISIBLE);
					this.listAdapter.clearItems();
					while (true) {
						if (i >= AppDriverConstants.cachedAppList.size()) {
							break;
						}
						this.listAdapter.addItem(AppDriverConstants.cachedAppList
								.getItem(i));
						i++;
					}
					this.listAdapter.notifyDataSetChanged();					
				}
			}
			else {
				if(this.listAdapter!=null){
					
					AppDriverConstants.cachedSearchList.prepare();
					this.listAdapter.setLayoutMode(AdListAdapter.MODE_HIDDEN);
					this.listAdapter.clearItems();
					while (true) {
						if (i >= AppDriverConstants.cachedSearchList.size()) {
						
							break;
						}
						this.listAdapter
								.addItem(AppDriverConstants.cachedSearchList.getItem(i));
						i++;
					}
					this.listAdapter.notifyDataSetChanged();
				}
			}
		}catch (Exception e){
			showErrorMessage(AppDriverSettings.getErrorPrefix() + "8019");
		}
	}
	
	/**
	 * Creates and configures the cancel dialog but does not show it.
	 */
	final void showProgressDialog(){
		this.progressDialog = viewFactory.createCancelDialog();
		this.progressDialog.setOnCancelListener(new DismissOnCancelListener(this));
	}	
	ProgressDialog progressDialog;
	
	/**
	 * The case values come from displayType as passed to setDisplayType.
	 */
	private void applyVisibility() {
		// displayType 1 hides the header, 2 hides the tabs, and 3 hides both. MODE_HIDE_ALL (101)
		// hides the tabs and restyles the title; titleView must already exist in that case.
		switch (this.displayType) {
		case 1:
			if (headerLayout != null)
				headerLayout.setVisibility(View.GONE);
			break;
		case 2:
			if (tabLayout != null)
				tabLayout.setVisibility(View.GONE);
			break;
		case 3:
			if (headerLayout != null)
				headerLayout.setVisibility(View.GONE);
			if (tabLayout != null)
				tabLayout.setVisibility(GONE);
			break;
		case AdListAdapter.MODE_HIDE_ALL:
			if (tabLayout != null)
				tabLayout.setVisibility(View.GONE);
			titleView.setTextColor(Color.rgb(36,122,199));
			titleView.setTextSize(28.0F);
			break;
		default:
			break;
		}
	}

	/**
	 * Reaching the end of the list turns on the refresh indicator and runs CheckTask with refresh
	 * true.
	 */
	@Override
	public void onListEnd() {
		this.listView.setRefreshing(true);
		executeTask(true);
	}
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
	
	
	
    /**
     * requestType 0 merges the given page into cachedAppList, 1 merges it into cachedSearchList,
     * and other values do nothing. Neither the page counter nor the adapter is updated here.
     */
    public void loadPage(int requestType, int start, int mode)
    {
      if (0 == requestType) {
        try {
          String response = HttpClient.fetch(this.urlBuilder.buildPagedUrl("l", start, mode));
          AppDriverConstants.cachedAppList.mergeFrom(AppXmlParser.parseAppList(response));
        } catch (Exception e) {
          showErrorMessage(AppDriverSettings.getErrorPrefix() + "8001");
        }
        
      } else if (1 == requestType) {
        try
        {
          String response = HttpClient.fetch(this.urlBuilder.buildPagedUrl("ls", start, mode));
          AppDriverConstants.cachedSearchList.mergeFrom(AppXmlParser.parseAppList(response));
        } catch (Exception e) {
          showErrorMessage( AppDriverSettings.getErrorPrefix() + "8002");
        }
      }
    }
	/**
	 * Runs only when the mode changes or the current mode is MODE_EXTRA, so pressing the tab
	 * already selected does nothing but each new keyword search refetches. The disabled tab marks
	 * the current one.
	 */
	public void changeMode(int mode, Context context) {
		if ((this.listMode != mode) || (this.listMode == MODE_EXTRA)) {
			this.listMode = mode;

			if (this.listMode == MODE_LIST) {
				this.tabSiteButton.setEnabled(false);
				this.tabSearchButton.setEnabled(true);
				this.handler.sendEmptyMessage(msgRefreshList);
			} else if (this.listMode == MODE_SEARCH){
				this.tabSiteButton.setEnabled(true);
				this.tabSearchButton.setEnabled(false);	
				// The search list is fetched only once. Later switches to the search tab reuse
				// cachedSearchList until recycle releases it.
				if(AppDriverConstants.cachedSearchList == null){
					this.handler.sendEmptyMessage(MSG_PROGRESS_SHOW);
					new SearchThread(this, null, releaseSearchList).start();
					} else {
						this.handler.sendEmptyMessage(msgRefreshList);
					}
			}	
			else if (this.listMode == MODE_EXTRA){
				this.tabSiteButton.setEnabled(true);
				this.tabSearchButton.setEnabled(false);	
				this.handler.sendEmptyMessage(MSG_PROGRESS_SHOW);
				// Each keyword search starts a SearchThread with the text in the search field at
				// this moment.
				new SearchThread(this, this.searchInput.getText().toString(), releaseSearchList).start();
			}
			else {
				this.tabSiteButton.setEnabled(false);
				this.tabSearchButton.setEnabled(true);
			}

			// Both search modes show the search panel. Other codes, such as 998, leave the visible
			// panel as it is.
			if (mode == MODE_LIST)
				showMode(MODE_LIST);
			else if (mode == MODE_SEARCH || mode == MODE_EXTRA)
				showMode(MODE_SEARCH);

			if (mode == 998)
				this.listMode = MODE_LIST;
		}
	}
	
	/**
	 * Records the index and dispatches MSG_OPEN only when the list for the current mode exists.
	 * Otherwise the call does nothing.
	 */
	public void openItem(Context context, int index) {
		AppList appList;
		if (this.listMode == MODE_SEARCH || this.listMode == MODE_EXTRA) {
			appList = AppDriverConstants.cachedSearchList;
		} else {
			appList = AppDriverConstants.cachedAppList;
		}
		if (appList != null) {
			this.selectedIndex = index;
			dispatch(MSG_OPEN);
		}
	}
	
	public void startShowAnimation(Animation animation) {
		show();
		startAnimation(animation);
	}
	
	public void setMediaId(String mediaParam) {
		this.mediaParam = mediaParam;
	}
	/**
	 * loadConfig calls this listener with 0 before it reads configuration.
	 */
	public void setCheckListener(AppDriverCheckListener listener) {
		this.checkListener = listener;
	}
	/**
	 * Switches to the check panel and loads the "q" page into webView.
	 */
	@Override
	public void onCheckStart(boolean refresh) {
		viewState = MODE_CHECK;
		showMode(MODE_CHECK);
		this.webView.loadUrl(urlBuilder.buildPlainUrl("q"));
	}
	
	/**
	 * Sets Config.startTime, which startShow uses for its timing log. Because the builder is
	 * created only once, a mediaParam set after the first call does not reach the existing
	 * builder. A missing package reports 8008.
	 */
	public void loadConfig() {
		if (this.checkListener != null){
			this.checkListener.onCheck(0);
		}	
		Config.startTime = System.currentTimeMillis();
		
		try {
			ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
			AppDriverUtils.setTestMode(info.metaData.getBoolean("TEST_MODE"));
			
			this.siteKey = AppDriverUtils.readMetaData(info, "SITE_KEY");
			this.siteId = AppDriverUtils.readMetaData(info, "SITE_ID");
			this.mediaId = AppDriverUtils.readMetaData(info, "MEDIA_ID");
			
			this.returnImmediately = AppDriverUtils.readMetaData(info, "RETURN_IMMEDIATELY");
			AppDriverSettings.setLanguageData(AppDriverUtils.readMetaData(info, "LANGUAGEDATA"));
			if (this.urlBuilder == null){
					this.urlBuilder = new AppDriverUrlBuilder(this.context, this.mediaParam, this.mediaId, this.siteKey, this.siteId, this.urlVersion);
			}
		} catch (PackageManager.NameNotFoundException e){
			showErrorMessage(AppDriverSettings.getErrorPrefix() + "8008");
		}
	}
	
	public void setMode(int mode) {
		listMode = mode;
	}
	/**
	 * The MSG_INIT path loads both lists on the calling thread.
	 */
	public void showAd(Context context) {
		this.displayed = false;	
		loadConfig();
		dispatch(MSG_INIT);		
	}
	public void hideWithAnimation(Animation animation) {
		hide();
		startAnimation(animation);
	}
	/**
	 * Sets mediaParam before loadConfig, so it reaches the builder only if the builder is created
	 * on this call.
	 */
	public void showAdWithMedia(String mediaParam) {
		super.setVisibility(View.VISIBLE);
		this.mediaParam = mediaParam;
		loadConfig();
		dispatch(msgShow);
	}
	
	public void setRetryFlag(boolean retry){
		this.hasCloseFlag = retry;
	}

	
	/**
	 * returnImmediately must be non-null, so loadConfig or getApi must have run. Most states also
	 * read the title from cachedAppList, so that list must exist.
	 */
	public void showMode(int mode){
		viewState = mode;
		if (this.returnImmediately.equals("1")){
			balanceView.setVisibility(View.VISIBLE);
			labelView.setVisibility(View.VISIBLE);
			logoView.setVisibility(View.VISIBLE);
		} else {
			balanceView.setVisibility(View.GONE);
			labelView.setVisibility(View.GONE);
			logoView.setVisibility(View.GONE);
		}
		
		// AppDriverConstants.isActive hides balance, label and logo whatever returnImmediately
		// says.
		if(AppDriverConstants.isActive){
			balanceView.setVisibility(GONE);
			labelView.setVisibility(GONE);
			logoView.setVisibility(GONE);
		}
		
		// Exactly one content area is made visible per state. Detail (2) shows contentLayout,
		// banner (3) shows zoomContainer, web (4) shows checkView, and check (5) shows webView.
		if (viewState == 0){
			headerLayout.setVisibility(View.GONE);
			titleView.setText(AppDriverConstants.cachedAppList.getTitle());
			tabLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			zoomContainer.setVisibility(View.GONE);
			checkView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			if(AppDriverConstants.isActive)backButton.setVisibility(GONE);
			
		} else if (viewState == MODE_LIST){
			headerLayout.setVisibility(View.VISIBLE);
			titleView.setText(AppDriverConstants.cachedAppList.getTitle());
			tabLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			zoomContainer.setVisibility(View.GONE);
			checkView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			if(AppDriverConstants.isActive)backButton.setVisibility(GONE);
			// With a prefetched page, the list is filled from it and the method returns before
			// applyVisibility runs.
			if (this.pageReady) {
				handler.post(new PageLoadRunnable(this, this.preloadedPage, MODE_LIST));
				return;
			}			
		} else if (viewState == MODE_SEARCH){
			headerLayout.setVisibility(View.VISIBLE);
			titleView.setText(AppDriverConstants.cachedAppList.getTitle());
			tabLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			zoomContainer.setVisibility(View.GONE);
			checkView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			if(AppDriverConstants.isActive)backButton.setVisibility(GONE);
		}else if (viewState == MODE_EXTRA){
			headerLayout.setVisibility(View.VISIBLE);
			titleView.setText(AppDriverConstants.cachedAppList.getTitle());
			tabLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			zoomContainer.setVisibility(View.GONE);
			checkView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			if(AppDriverConstants.isActive)backButton.setVisibility(GONE);
		}else if (viewState == MODE_DETAIL){
			headerLayout.setVisibility(View.VISIBLE);
			titleView.setText(AppDriverConstants.cachedAppList.getTitle());
			tabLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			zoomContainer.setVisibility(View.GONE);
			checkView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			if(AppDriverConstants.isActive)backButton.setVisibility(VISIBLE);
			
		} else if (viewState == MODE_BANNER){
			headerLayout.setVisibility(View.VISIBLE);
			titleView.setText(AppDriverConstants.cachedAppList.getTitle());
			tabLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			zoomContainer.setVisibility(View.VISIBLE);
			checkView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			if(AppDriverConstants.isActive)backButton.setVisibility(VISIBLE);
		} else if (viewState == MODE_WEB){
			headerLayout.setVisibility(View.VISIBLE);
			titleView.setText(AppDriverConstants.cachedAppList.getTitle());
			tabLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			zoomContainer.setVisibility(View.GONE);
			checkView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
		} else if (viewState == MODE_CHECK){
			titleView.setText(AppDriverSettings.getCheckPageTitle());
			headerLayout.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			zoomContainer.setVisibility(View.GONE);
			checkView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
			titleView.setText(AppDriverConstants.cachedAppList.getTitle());
			tabLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			zoomContainer.setVisibility(View.GONE);
			checkView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			if(AppDriverConstants.isActive)backButton.setVisibility(GONE);
		}
		applyVisibility();
	}
	
	/**
	 * Treats url as a package name. Only statuses "0" to "2" at currentIndex are checked. If the
	 * package is installed and still pending in the list, the detail panel is left and
	 * LoadUrlRunnable runs on its own thread.
	 */
	@Override
	public void onResult(String url) {
		AppList appList;
		if (this.listMode == MODE_LIST){
			appList = AppDriverConstants.cachedAppList;
		}else{
			appList = AppDriverConstants.cachedSearchList;
		}
		String status = appList.getStatus(currentIndex);
		
		if (status.equals("0") || status.equals("1") || status.equals("2")){
			AppInfo[] installedApps = PackageAddedReceiver.listInstalledApps(this.context);
			boolean isInstalled = PackageAddedReceiver.containsPackage(installedApps, url);
			if (isInstalled){
				boolean isOpen = appList.isPending(url);
				if (isOpen){
					if (viewState == MODE_DETAIL){
						handleBack();
					}
				    try {
				      Runnable runnable = new LoadUrlRunnable(this, url);
				      new Thread(runnable).start();
				    }catch (Exception e){
				      showErrorMessage(AppDriverSettings.getErrorPrefix() + "8016");
				    }
				}

			}
		}
	}

	@Override
	public void onError(String message) {
	}
	/**
	 * When set, back on the list or in a top-level state neither closes the screen nor returns
	 * false.
	 */
	private boolean finishedFlag = false;
	
	public void setFinished(boolean b){
		this.finishedFlag = b;
	}
	/**
	 * Makes the view visible, rereads configuration and then dispatches msgShow.
	 */
	public void show() {
		super.setVisibility(View.VISIBLE);
		loadConfig();
		dispatch(msgShow);
	}	    
	/**
	 * Replaces loadingDialog with a new one before the progress message, so the new dialog is the
	 * one shown.
	 */
	public void reload() {	
		this.loadingDialog = viewFactory.createProgressDialog();
		this.handler.sendEmptyMessage(MSG_PROGRESS_SHOW);
		new ProgressThread(this).start();		
	}	


	// Sends a message once the given code matches while the zoom view is shown
	public void checkSequence(String code) {
		// Matches only while the zoom panel is shown. The code is then replaced, so the same input
		// does not match a second time.
		if (this.checkCode.equals(code) && this.viewState == MODE_BANNER){
			this.checkCode = "13131412";
			this.handler.sendEmptyMessage(msgCodeMatched);
		}
	}
	/**
	 * Start and finish both send MSG_DOWNLOAD_END.
	 */
	@Override
	public void onStart() {
		this.handler.sendEmptyMessage(AdHandler.MSG_DOWNLOAD_END);
	}
	@Override
	public void onFinish() {
		this.handler.sendEmptyMessage(AdHandler.MSG_DOWNLOAD_END);
	}
	public void hide() {
		super.setVisibility(View.GONE);
	}
	
	public int getMode(){
		return viewState;
	}
	/**
	 * Returns true when back was handled here. It returns false only on the list when finishedFlag
	 * is clear, after clearing displayed, so the caller handles it. The web panel first walks back
	 * through the check view's history.
	 */
	public boolean handleBack(){
		boolean flag = true;
			if (viewState != MODE_LIST){
				if (viewState == MODE_WEB){
					if (checkView.hasHistory()){
						checkView.back();
					} else {						
						navigateBack();
					}
				} else {
					navigateBack();
				}
			} else {
	    		if (!finishedFlag){
					displayed = false;
					flag = false;
	    		}
			}
	    	return flag;
	}
	
	/**
	 * Detaches drawables and the adapter and dismisses the dialog. The shared search list is
	 * released only when releaseSearchList is set, and after that cachedSearchList is null, so the
	 * next search tab visit refetches it. The preload state and flag are reset, so the next list
	 * display fetches again.
	 */
	protected void recycle(){
		if (backButton != null){
			backButton.setBackgroundDrawable(null);
		}
		if (logoView != null){
			logoView.setBackgroundDrawable(null);
		}
		if (tabSiteButton != null){
			tabSiteButton.setBackgroundDrawable(null);
		}
		if (tabSearchButton != null){
			tabSearchButton.setBackgroundDrawable(null);
		}
		if (detailImage != null){
			detailImage.setBackgroundDrawable(null);
		}
		if (detailButton != null){
			detailButton.setBackgroundDrawable(null);
		}
		if (detailStateIcon != null){
			detailStateIcon.setBackgroundDrawable(null);
		}
		if (closeButton != null){
			closeButton.setBackgroundDrawable(null);
		}
		if (previewImage != null){
			previewImage.setBackgroundDrawable(null);
		}
		if (zoomImage != null){
			zoomImage.setBackgroundDrawable(null);
		}
		if (listView != null){
			listView.setAdapter(null);
		}
		if (loadingDialog != null){
			loadingDialog.dismiss();
		}
		// cachedSearchList must be non-null whenever releaseSearchList is true.
		if(releaseSearchList){
			AppDriverConstants.cachedSearchList.release();
			AppDriverConstants.cachedSearchList = null;
		}
		this.preloadedPage = "";
		this.pageReady = false;
		this.releaseSearchList = false;
		// ResetRunnable starts only after the preload state has been cleared, and then a garbage
		// collection is requested.
		runInBackground();
		System.gc();
	}

	@Override
	public void onClick(View view) {
		AppList appList;
		if (this.listMode == MODE_SEARCH|| this.listMode == MODE_EXTRA) {
			appList = AppDriverConstants.cachedSearchList;
		} else {
			appList = AppDriverConstants.cachedAppList;
		}

		if (view.equals(this.detailButton) && appList.getStatus(this.currentIndex).equals("5")) {
			this.checkView.open(this.urlBuilder.buildCampaignClickUrl("cd",
					appList.getCampaignId(this.currentIndex)));
			showMode(MODE_WEB);
		}
	}

	@Override
    public void onItemClick(AdapterView adapterView, View view, int index, long id)
    {
		// The bound is checked against the list for the current mode. The app list gets one text
		// color and the on icon, and the search list another color and the off icon, before
		// binding and showing the detail panel.
		boolean inRange;
		if (this.listMode != MODE_SEARCH && this.listMode != MODE_EXTRA) {
			inRange = index <= AppDriverConstants.cachedAppList.size();
		} else {
			inRange = index <= AppDriverConstants.cachedSearchList.size();
		}
		if (inRange) {
			if (this.listMode != MODE_SEARCH && this.listMode != MODE_EXTRA) {
				this.detailNameView.setTextColor(-12483084);
				this.detailStateIcon.setImageBitmap(DefaultImages.getIconOn());
			} else {
				this.detailNameView.setTextColor(-11316397);
				this.detailStateIcon.setImageBitmap(DefaultImages.getIconOff());
			}
			showItem(index);
			showMode(MODE_DETAIL);
		}
    }
}
