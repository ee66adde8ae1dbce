/*
 * Unit tests of the SDK helpers, each test using its own local server. They cover the URL
 * builder's query layout and SHA-1 digest, the XML parsers, the file caches and when they count as
 * valid, and the config reader. They also cover the image loader's memory and file layers, flip
 * animations, the pressed-state drawable and app-list merging. The SDK's base URL points at the
 * server before the builder is made. Calls that take only a package name find their campaign
 * through AppDriverConstants.cachedAppList, so tests fill it before building those URLs.
 */
package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import appdriverserver.AppDriverServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppDriverServer server;
	private AppDriverUrlBuilder urls;

	@Before
	public void start() throws Exception {
		server = new AppDriverServer("YOUR_SITE_KEY");
		System.setProperty(AppDriverUtils.SANDBOX_URL_SETTING, server.baseUrl());
		AppDriverUtils.setTestMode(true);
		// Arguments are the identifier, media_id 2001, the site key, site id 1001 (seen in paths
		// such as 2.0.1001l) and page size 20.
		urls = new AppDriverUrlBuilder(app, "player-1", "2001", "YOUR_SITE_KEY", "1001", "20");
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String query(String url) {
		// Returns everything after the first '?'; with no '?', indexOf gives -1 and the whole URL
		// comes back.
		return url.substring(url.indexOf('?') + 1);
	}

	@Test
	public void parsersReadTheServersRepliesAndGiveNullForABrokenOne() throws Exception {
		// With 20 rows per page, page 2 of the site list holds only its 21st campaign, Penguin
		// Slide.
		AppList list = AppXmlParser.parseAppList(HttpClient.fetch(urls.buildPageUrl("l", 2)));
		assertEquals(1, list.getCount());
		assertEquals("Penguin Slide", list.getName(0));
		assertEquals("A game about penguin slide", list.getSubtitle(0));
		assertEquals("com.example.penguinslide", list.getPackageName(0));
		assertEquals("50", list.getReward(0));
		assertEquals("<p>Penguin Slide is a free app.</p>", list.getDetailHtml(0));
		assertEquals("<b>Install</b> and open Penguin Slide once.", list.getNoteHtml(0));
		assertEquals(server.baseUrl() + "img/shot125.png", list.getScreenshotUrl(0));
		// Truncated XML gives null instead of throwing.
		assertNull(AppXmlParser.parseAppList("<AppList><AppListItem"));

		// The notification carries the number of the last list page served, here 2 from the fetch
		// above.
		assertEquals("2", AppXmlParser.parseNotification(HttpClient.fetch(urls.buildBaseUrl("p"))).getPage() + "");
		assertNull(AppXmlParser.parseNotification("<Notification id="));

		// The stats URL finds the campaign for this package in the cached list, so it is set
		// first.
		AppDriverConstants.cachedAppList = list;
		AdResult result = ResultParser.parseResult(HttpClient.fetch(urls.buildStatsUrl("a", "com.example.penguinslide")));
		assertTrue(result.isValid());
		assertEquals(50, result.getPoint());
		assertEquals(50, result.getScore());
		// The server counts only the first conversion of a campaign for a user.
		result = ResultParser.parseResult(HttpClient.fetch(urls.buildStatsUrl("a", "com.example.penguinslide")));
		assertFalse("a second conversion is not counted", result.isValid());

		AdList ads = AdListParser.parseAdList("<AdList a=\"1\" b=\"2\" c=\"3\" d=\"4\"><adInfo><campaignId>7</campaignId><campaignType>1</campaignType>"
				+ "<imageURL>i</imageURL><modifyTime>t</modifyTime><cURL>c</cURL><packageName>p</packageName>"
				+ "<advertisement>ad</advertisement><appStatus>0</appStatus></adInfo></AdList>");
		assertEquals(1, ads.getCount());
		assertEquals("ad", ads.getAdvertisement(0));
		assertNull(AdListParser.parseAdList("<AdList a=\"1\" b=\"2\" c=\"3\" d=\"4\"><adInfo"));
	}

	@Test
	public void buildersSortAndSignTheirQueryAndFilterOpenCampaigns() throws Exception {
		String page = urls.buildPageUrl("l", 3);
		assertTrue(page.startsWith(server.baseUrl() + "2.0.1001l?identifier=player-1&media_id=2001&model="));
		assertTrue(page.contains("&pagenum=3&pagesize=20&sdk_ver=2.5&system="));
		// The digest is the SHA-1 of the query before "&digest=", followed by the site key,
		// matching the server's check.
		String signed = query(page).substring(0, query(page).lastIndexOf("&digest="));
		assertTrue(page.endsWith("&digest=" + AppDriverUtils.sha1(signed + "YOUR_SITE_KEY")));
		assertTrue(urls.buildPagedUrlWithKeyDefaultSize("ls", 1, "moon").contains("&sk=moon&"));
		assertTrue(urls.buildCampaignClickUrl("cd", "107").startsWith(server.baseUrl() + "6.0.1001cd?campaign_id=107&media_id=2001&sdk_ver=2.5&user="));

		AppDriverConstants.cachedAppList = AppXmlParser.parseAppList(HttpClient.fetch(urls.buildPageUrl("l", 1)));
		// Marks index 1, Puzzle Garden (campaign 102), as done; the id list below leaves it out
		// along with the other campaigns not counted as open, joining the rest with '-'.
		AppDriverConstants.cachedAppList.setStatus(1, "1");
		assertTrue(urls.buildStatsUrl("a", "com.example.puzzlegarden").startsWith(server.baseUrl() + "5.0.1001a?_spn="));
		assertTrue(urls.buildStatsUrl("a", "com.example.puzzlegarden").contains("&advertisement=ad102&campaign_id=102&carrier="));
		String ids = query(urls.buildCampaignIdsUrl("r"));
		assertTrue(ids.startsWith("campaign_id=101-104-105-106-108-110-112-113-116-117-118-119-120-123-124&"));

		AppInfo installed = new AppInfo();
		installed.packageName = "com.example.puzzlegarden";
		AppInfo other = new AppInfo();
		other.packageName = "com.example.starminer";
		// Of the two installed apps only Star Miner (101) is sent, since Puzzle Garden is already
		// marked. Building the URL also marks Star Miner, so a second call has nothing left and
		// returns an empty string.
		assertTrue(query(urls.buildSelectedCampaignsUrl("ei", new AppInfo[] { installed, other })).startsWith("campaigns=101&identifier="));
		assertEquals("1", AppDriverConstants.cachedAppList.getStatus(0));
		assertEquals("", urls.buildSelectedCampaignsUrl("ei", new AppInfo[] { installed, other }));
	}

	@Test
	public void cacheIsValidWhileFreshAndNotPastADayClearedOrWithoutItsFile() throws Exception {
		// Nothing has been saved yet, so the cache starts invalid.
		assertFalse(CacheStore.isXmlCacheValid(app));
		AppList list = AppXmlParser.parseAppList(HttpClient.fetch(urls.buildPageUrl("l", 1)));
		CacheStore.saveXmlCache(app, list);
		assertTrue(CacheStore.isXmlCacheValid(app));
		assertEquals("Star Miner", CacheStore.loadXmlCache(app).getName(0));
		// Backdating the saved time by the expiry period makes the cache stale even though its
		// file is still there.
		AppDriverUtils.setSetting(app, AppDriverConstants.XML_CACHE_TIME_KEY, String.valueOf(System.currentTimeMillis() - AppDriverConstants.CACHE_EXPIRY_MILLIS));
		assertFalse(CacheStore.isXmlCacheValid(app));
		CacheStore.saveXmlCache(app, list);
		CacheStore.clearXmlCache(app);
		assertFalse(CacheStore.isXmlCacheValid(app));

		AppInfo info = new AppInfo();
		info.packageName = "com.example.starminer";
		CacheStore.savePagCache(app, new AppInfo[] { info });
		assertTrue(CacheStore.isPagCacheValid(app));
		assertEquals("com.example.starminer", CacheStore.loadPagCache(app)[0].packageName);
		// Deleting the file alone makes the cache invalid.
		app.deleteFile(AppDriverConstants.PAG_CACHE_FILE);
		assertFalse(CacheStore.isPagCacheValid(app));

		// A directory at the file's path makes the write fail. Saving does not throw, and the
		// cache stays invalid.
		app.getFileStreamPath(AppDriverConstants.PAG_CACHE_FILE).mkdir();
		CacheStore.savePagCache(app, new AppInfo[] { info });
		assertFalse("a cache file that cannot be written", CacheStore.isPagCacheValid(app));
	}

	@Test
	public void configValueReaderGivesThePointsOrMinusOne() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConfigValueReader reader = new ConfigValueReader(new AppDriverUrlBuilder(activity));
		// "-1" comes back while the user has no points.
		assertEquals("none yet", "-1", reader.fetchDefault(activity));
		AppDriverConstants.cachedAppList = AppXmlParser.parseAppList(HttpClient.fetch(urls.buildPageUrl("l", 1)));
		// Converts Star Miner, worth 100 points, through a builder with an empty identifier; the
		// reader then reports 100, whether by default or by index.
		HttpClient.fetch(new AppDriverUrlBuilder(app, "", "2001", "YOUR_SITE_KEY", "1001", "20").buildStatsUrl("a", "com.example.starminer"));
		assertEquals("100", reader.fetchDefault(activity));
		assertEquals("100", reader.fetchByIndex(activity, 3));
		server.stop();
		// With the server down the reader falls back to "-1" instead of throwing.
		assertEquals("-1", reader.fetchDefault(activity));
	}

	@Test
	public void imageLoaderTakesImagesFromTheServerThenFromItsCaches() throws Exception {
		ImageLoader2 loader = new ImageLoader2(app);
		String icon = server.baseUrl() + "img/icon101.png";
		ImageView first = new ImageView(app);
		loader.showImage(icon, first);
		// The first load is asynchronous, so the test waits for the drawable.
		Offerwall.waitFor(() -> first.getDrawable() != null);
		ImageView second = new ImageView(app);
		loader.showImage(icon, second);
		// The second view gets the image at once from the memory cache.
		assertNotNull("from memory", second.getDrawable());
		loader.clearCache();
		// After the memory cache is cleared, the bitmap comes from the file cache, and the server
		// log shows a single fetch.
		assertNotNull("from the file", loader.getBitmap(icon));
		assertEquals(1, Collections.frequency(server.requests(), "img/icon101.png"));

		String missing = server.baseUrl() + "img/icon999.png";
		assertNull(loader.getBitmap(missing));
		// A 404 gives null and leaves no file behind.
		assertFalse(new FileCache(app).getFile(missing).exists());
	}

	@Test
	public void flipAnimationsSetEachTypeAndClearForAnUnknownOne() {
		ViewFlipper flipper = new ViewFlipper(app);
		FlipAnimations animations = new FlipAnimations();
		// Relies on SCALE_ZOOM through FADE being consecutive. The out animation uses the second
		// duration up to SLIDE_HORIZONTAL_SPIN; after that both animations use the first.
		for (int type = FlipAnimations.SCALE_ZOOM; type <= FlipAnimations.FADE; type++) {
			animations.applyAnimation(flipper, 100, 200, type);
			assertEquals(100, flipper.getInAnimation().getDuration());
			assertEquals(type <= FlipAnimations.SLIDE_HORIZONTAL_SPIN ? 200 : 100, flipper.getOutAnimation().getDuration());
		}
		animations.applyAnimation(flipper, 100, 200, FlipAnimations.ROTATE_3D);
		assertTrue(flipper.getInAnimation() instanceof Rotate3dAnimation);
		// An unknown type, such as 42, clears both animations.
		animations.applyAnimation(flipper, 100, 200, 42);
		assertNull(flipper.getInAnimation());
		assertNull(flipper.getOutAnimation());
	}

	@Test
	public void stateDrawableShowsThePressedImageWhenPressed() {
		Bitmap normal = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		Bitmap pressed = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		StateListDrawable drawable = StateDrawableFactory.createStateDrawable(normal, pressed, pressed);
		// With only the enabled state, the drawable shows the normal bitmap; adding pressed
		// switches it to the pressed one.
		drawable.setState(new int[] { android.R.attr.state_enabled });
		assertSame(normal, ((BitmapDrawable) drawable.getCurrent()).getBitmap());
		drawable.setState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled });
		assertSame(pressed, ((BitmapDrawable) drawable.getCurrent()).getBitmap());
	}

	@Test
	public void appListMergesNewCampaignsAndFindsThemByPackage() throws Exception {
		AppList first = AppXmlParser.parseAppList(HttpClient.fetch(urls.buildPageUrl("l", 1)));
		// Merging the same page adds nothing and returns false, as does merging null. Page 2 adds
		// Penguin Slide at index 20, for 21 items.
		assertFalse(first.mergeFrom(AppXmlParser.parseAppList(HttpClient.fetch(urls.buildPageUrl("l", 1)))));
		assertFalse(first.mergeFrom(null));
		assertTrue(first.mergeFrom(AppXmlParser.parseAppList(HttpClient.fetch(urls.buildPageUrl("l", 2)))));
		assertEquals(21, first.size());
		assertEquals(20, first.indexOfPackage("com.example.penguinslide"));
		assertEquals(-1, first.indexOfPackage("com.example.unknown"));
		// A campaign stays pending until setReported marks it "1".
		assertTrue(first.isPending("com.example.penguinslide"));
		first.setReported(20, "1");
		assertFalse(first.isPending("com.example.penguinslide"));
		assertEquals("Penguin Slide", first.getItem(20).getIdentifier());
	}
}
