/*
 * End-to-end tests of the offerwall against the local server. Each test gets a fresh Offerwall in
 * @Before, and its server is stopped in @After. The tests open the activity and check the header
 * and row texts, paging and search, the modes that taps and back presses lead to, the requests the
 * server logged, the error toast, and the on-disk list cache. The expected texts come from the
 * campaign data the server reads.
 */
package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {
	private Offerwall wall;

	@Before
	public void start() throws Exception {
		wall = new Offerwall();
	}

	@After
	public void stop() {
		wall.close();
	}

	@Test
	public void listShowsTheCampaignsUnderTheHeader() throws Exception {
		wall.open();
		assertEquals("Offers", wall.text("titleView"));
		assertEquals("0 pt", wall.text("balanceView"));
		assertEquals(20, wall.layout.listAdapter.getCount());
		assertEquals("Star Miner | A game about star miner | 2.1MB | 100 pt | Get", wall.row(0));
		assertEquals("Card Castle | A game about card castle | 3.1MB | Closed", wall.row(8));
	}

	@Test
	public void listEndLoadsTheNextPageAndARowOpensItsDetail() throws Exception {
		wall.open();
		AdListView list = wall.field("listView");
		// Scrolling to the last row is what asks for the next page. The selection is repeated on
		// each poll, because the list may not be laid out yet on the first tries. 21 rows means
		// the second page added one campaign.
		Offerwall.waitFor(() -> {
			if (list.getLastVisiblePosition() < 19) {
				list.setSelection(19);
			}
			return wall.layout.listAdapter.getCount() == 21;
		});
		assertEquals("Penguin Slide | A game about penguin slide | 8.5MB | 50 pt | Get", wall.row(20));

		// Row 1 is Puzzle Garden, and its detail button shows its points, 150.
		wall.tapRow(1);
		assertEquals(AdLayout.MODE_DETAIL, wall.layout.getMode());
		assertEquals("Puzzle Garden", wall.text("detailTitle"));
		assertEquals("A game about puzzle garden", wall.text("detailNameView"));
		assertEquals("150", wall.text("detailButtonLabel"));
		assertEquals("Puzzle Garden is a free app.", wall.text("bannerText").trim());
		assertEquals("Install and open Puzzle Garden once.", wall.text("descriptionText"));

		// The first back press leaves the detail for the list without finishing the activity; the
		// second one finishes it.
		wall.back();
		assertEquals(AdLayout.MODE_LIST, wall.layout.getMode());
		assertFalse(wall.activity.isFinishing());
		wall.back();
		assertTrue(wall.activity.isFinishing());
	}

	@Test
	public void searchTabListsTheSearchCampaignsAndAKeywordFindsItsMatches() throws Exception {
		wall.open();
		((View) wall.field("tabSearchButton")).performClick();
		// The search tab replaces the site list asynchronously, so the test waits for a row known
		// only from the search list.
		Offerwall.waitFor(() -> wall.row(2).startsWith("Cloud Notes"));
		assertEquals(20, wall.layout.listAdapter.getCount());

		((EditText) wall.field("searchInput")).setText("moon");
		((View) wall.field("searchButton")).performClick();
		// The keyword goes out as sk, and the server keeps the campaigns whose name or subtitle
		// contains it, ignoring case; "moon" matches one.
		Offerwall.waitFor(() -> wall.layout.listAdapter.getCount() == 1);
		assertTrue(wall.row(0).startsWith("Moon Base"));

		((EditText) wall.field("searchInput")).setText("nothing like this");
		((View) wall.field("searchButton")).performClick();
		// A keyword with no match leaves an empty list, not an error.
		Offerwall.waitFor(() -> wall.layout.listAdapter.getCount() == 0);
	}

	@Test
	public void campaignPageOpensInTheCheckViewAndBackWalksItsHistory() throws Exception {
		wall.open();
		wall.tapRow(5);
		assertEquals("Tiny Chef", wall.text("detailTitle"));
		assertEquals("Open", wall.text("detailButtonLabel"));
		((View) wall.field("detailButton")).performClick();
		CheckView page = wall.field("checkView");
		assertEquals(AdLayout.MODE_WEB, wall.layout.getMode());
		assertEquals(View.VISIBLE, page.getVisibility());
		// Row 5 is campaign 107, so its page URL is the cd call carrying campaign_id=107.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(wall.server.baseUrl() + "6.0.1001cd?"));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("campaign_id=107"));

		// The shadow WebView does not record history for loadUrl, so the test pushes both entries
		// itself. With two entries the first back steps back inside the page and stays in
		// MODE_WEB; the second back returns to the detail.
		shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
		page.loadUrl(wall.server.baseUrl() + "apk/107.apk");
		shadowOf(page).pushEntryToHistory(wall.server.baseUrl() + "apk/107.apk");
		wall.back();
		assertEquals(AdLayout.MODE_WEB, wall.layout.getMode());
		wall.back();
		assertEquals(AdLayout.MODE_DETAIL, wall.layout.getMode());

		wall.back();
		((View) org.robolectric.util.ReflectionHelpers.getField(wall.field("listView"), "footer")).performClick();
		assertEquals(AdLayout.MODE_CHECK, wall.layout.getMode());
		assertTrue(shadowOf((android.webkit.WebView) wall.field("webView")).getLastLoadedUrl().startsWith(wall.server.baseUrl() + "2.0.1001q?"));
	}

	@Test
	public void installedCampaignAppsAreReportedToTheServer() throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.starminer";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		// The package of Star Miner is installed before the wall opens, so the SDK sends an ei
		// call and the server then lists that campaign as done.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		wall.open();
		assertTrue(wall.server.requests().contains("2.0.1001ei"));
		assertEquals("Star Miner | A game about star miner | 2.1MB | Done", wall.row(0));
	}

	@Test
	public void serverDownShowsAnErrorOnScreen() throws Exception {
		// Stopping the server before launch makes the first fetch fail; the activity shows a toast
		// and stays open.
		wall.server.stop();
		AdActivity activity = org.robolectric.Robolectric.buildActivity(AdActivity.class).setup().get();
		Offerwall.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(AppDriverSettings.getErrorPrefix() + "80"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void freshCacheIsUsedOnTheNextStart() throws Exception {
		wall.open();
		wall.controller.pause().stop().destroy();
		// The cache is written after destroy, possibly off the main thread, so the test polls
		// until it counts as valid.
		Offerwall.waitFor(() -> CacheStore.isXmlCacheValid(RuntimeEnvironment.getApplication()));
		// Points are not asked for by the first start; the second start, served from the fresh
		// cache, still asks for them.
		assertFalse(wall.server.requests().contains("2.0.1001p"));
		wall.open();
		assertTrue(wall.server.requests().contains("2.0.1001p"));
		assertEquals(20, wall.layout.listAdapter.getCount());

		wall.controller.pause().stop().destroy();
		// An empty file with a fresh timestamp still passes the validity check but cannot be
		// loaded, so the list has to be fetched again.
		RuntimeEnvironment.getApplication().deleteFile(AppDriverConstants.XML_CACHE_FILE);
		RuntimeEnvironment.getApplication().openFileOutput(AppDriverConstants.XML_CACHE_FILE, 0).close();
		assertTrue(CacheStore.isXmlCacheValid(RuntimeEnvironment.getApplication()));
		wall.open();
		assertEquals("a cache that does not load is fetched again", 20, wall.layout.listAdapter.getCount());
	}
}
