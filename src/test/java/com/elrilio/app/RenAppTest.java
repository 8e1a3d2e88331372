package com.elrilio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PurchasedItem;
import com.galrenex.quickmath.Host;
import com.galrenex.quickmath.MainActivity;
import com.galrenex.quickmath.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RenAppTest {
	static final long DAY = 86400000L;

	/**
	 * Polls up to 3000 times, sleeping 10 ms each time, for roughly 30 seconds in all. It idles
	 * the main looper on each pass so that results posted from background threads get delivered.
	 * The final assert fails the test if the condition never becomes true.
	 */
	static void await(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 3000 && !c.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.getAsBoolean());
	}

	/**
	 * Reflection helper that opens private fields, both static and instance.
	 */
	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Starts the app and waits for its purchases, the items for sale and the update answer (AdMob). */
	static MainActivity start() throws Exception {
		Host.prepare();
		// These statics survive between tests in the same JVM, so they are cleared and the banner
		// type is set to StartApp. The wait below then proves the update answer switched it back
		// to AdMob.
		RenApp.mPurchasedAds = null;
		RenApp.mAvaiableItems = null;
		RenApp.mAdsBannerType = RenApp.ADS_STARTAPP;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> RenApp.mAvaiableItems != null && RenApp.isAdMobBanner());
		return a;
	}

	static String purchase(String id, long time, int state) throws Exception {
		return new JSONObject().put("orderId", "o").put("productId", id).put("purchaseTime", time)
				.put("purchaseToken", "t").put("purchaseState", state).put("developerPayload", "").toString();
	}

	@After
	public void unpaid() throws Exception {
		((List<?>) field(BillingService.class, "skus").get(null)).clear();
		((List<?>) field(BillingService.class, "purchases").get(null)).clear();
	}

	@Test
	public void removeAdsPurchaseHidesTheBannerAndShowsInTheBuyDialog() throws Exception {
		// A 60-day purchase made 45 days ago is still within its period, so the banner must be
		// hidden.
		BillingService.recordPurchase(RenApp.ID_CLOSE_ADS_60_DAYS, System.currentTimeMillis() - 45 * DAY);
		MainActivity a = start();
		assertEquals(View.GONE, a.findViewById(R.id.layoutAdsBanner).getVisibility());
		Dialog d = RenApp.createBuyDialog();
		d.show();
		assertEquals(View.VISIBLE, d.findViewById(R.id.closeAdsDetail).getVisibility());
		assertEquals(RenApp.ID_CLOSE_ADS_30_DAYS, ((TextView) d.findViewById(R.id.closeAds30Title)).getText().toString());
		assertEquals("$0.99", ((TextView) d.findViewById(R.id.closeAds60Price)).getText().toString());
		// While an active remove-ads purchase exists, the 30-day option is shown but cannot be
		// picked.
		assertFalse(d.findViewById(R.id.layoutCloseAds30days).isEnabled());
	}

	@Test
	public void expiredOrRefundedPurchasesOnAnyPageKeepTheAds() throws Exception {
		final String refunded60 = purchase(RenApp.ID_CLOSE_ADS_60_DAYS, System.currentTimeMillis(), PurchasedItem.STATE_REFUNDED);
		// The 60-day purchase is refunded, and the 30-day one is 31 days old, one day past its
		// period. Neither should remove the ads.
		final String expired30 = purchase(RenApp.ID_CLOSE_ADS_30_DAYS, System.currentTimeMillis() - 31 * DAY, 0);
		// The wrapped local store still answers SKU details. Purchases come from the paged stub
		// below, which the test swaps into RenApp's private static field.
		final IInAppBillingService store = IInAppBillingService.Stub.asInterface(new BillingService().onBind(null));
		Field f = field(RenApp.class, "inAppBillingService");
		Object old = f.get(null);
		f.set(null, new IInAppBillingService.Stub() {
			public int isBillingSupported(int v, String p, String t) {
				return 0;
			}

			public Bundle getSkuDetails(int v, String p, String t, Bundle skus) throws RemoteException {
				return store.getSkuDetails(v, p, t, skus);
			}

			public Bundle getBuyIntent(int v, String p, String sku, String t, String payload) {
				return null;
			}

			public Bundle getPurchases(int v, String p, String t, String token) {
				Bundle b = new Bundle();
				// The first page is requested with a null token and returns refunded60 plus the
				// token "page2". The follow-up call returns expired30 with a null token, which
				// ends paging.
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(token == null ? refunded60 : expired30)));
				b.putString("INAPP_CONTINUATION_TOKEN", token == null ? "page2" : null);
				return b;
			}
		});
		try {
			MainActivity a = start();
			assertEquals(View.VISIBLE, a.findViewById(R.id.layoutAdsBanner).getVisibility());
			final List<String> ids = new Vector<>();
			RenApp.getPurchasedItems(items -> {
				for (PurchasedItem i : items)
					ids.add(i.productId);
			});
			await(() -> !ids.isEmpty());
			// Both pages are merged in request order, so the caller sees the 60-day item, then the
			// 30-day item.
			assertEquals(Arrays.asList(RenApp.ID_CLOSE_ADS_60_DAYS, RenApp.ID_CLOSE_ADS_30_DAYS), ids);

			// The request code is recognised, so the result is handled and returns true. The
			// purchase has expired, though, so no close-ads preference is stored and the banner
			// stays up.
			assertTrue(RenApp.buyAdsResult(RenApp.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", expired30)));
			assertFalse(a.getPreferences().contains(RenApp.KEY_PREF_CLOSE_ADS));
			assertEquals(View.VISIBLE, a.findViewById(R.id.layoutAdsBanner).getVisibility());
		} finally {
			// The original billing service is put back even if an assertion fails, so later tests
			// are unaffected.
			f.set(null, old);
		}
	}

	@Test
	public void adMobBannerFallsBackToStartAppAndInterstitialShowsOnceIn30Seconds() throws Exception {
		MainActivity a = start();
		View admob = a.findViewById(R.id.admobBanner), startApp = a.findViewById(R.id.startAppBanner);
		assertEquals(View.VISIBLE, admob.getVisibility());
		assertEquals(View.GONE, startApp.getVisibility());
		AdListener l = (AdListener) field(AdView.class, "listener").get(admob);
		// After a network error, AdMob is still the banner 5 seconds later. A failure with code 0
		// switches to the StartApp banner straight away.
		l.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, admob.getVisibility());
		l.onAdFailedToLoad(0);
		assertEquals(View.GONE, admob.getVisibility());
		assertEquals(View.VISIBLE, startApp.getVisibility());

		// Resetting the last-shown time lets the first call show the interstitial. An immediate
		// second call shows no new toast, which proves the limit is in effect. Moving the stored
		// time back 30000 ms then allows a third show.
		RenApp.lastShowInterstitialAds = 0;
		int toasts = ShadowToast.shownToastCount();
		RenApp.showInterstitialAds();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RenApp.isInterstitialShown());
		assertEquals(a.getString(R.string.CLOSE_FULL_ADS), ShadowToast.getTextOfLatestToast());
		RenApp.showInterstitialAds();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		RenApp.lastShowInterstitialAds -= 30000;
		RenApp.showInterstitialAds();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}

	@Test
	public void analyticsHitsReachTheTracker() throws Exception {
		MainActivity a = start();
		// Tracker.hits is a static list that earlier activity setup also fills, so it is cleared
		// before counting.
		Tracker.hits.clear();
		a.findViewById(R.id.miLeaderboards).performClick();
		RenApp.onEvent("Played");
		RenApp.onException(new Exception("boom"));
		List<Map<String, String>> h = Tracker.hits;
		int n = h.size();
		assertEquals("Leaderboards screen", h.get(0).get("screenName"));
		assertEquals("Played", h.get(n - 2).get("screenName"));
		assertEquals("java.lang.Exception: boom", h.get(n - 1).get("description"));
		// The exception hit carries the screen name of the last screen view, not the "Played"
		// event that came in between.
		assertEquals("Leaderboards screen", h.get(n - 1).get("screenName"));
	}

	@Test
	public void shareMoreAppsAboutRatingAndUpdateOpenThePlayStore() throws Exception {
		MainActivity a = start();
		ShadowActivity s = shadowOf(a);
		a.findViewById(R.id.optShareApp).performClick();
		Intent chooser = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing opens a chooser and also copies the same Play Store link text to the clipboard,
		// with a toast telling the user to paste.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.galrenex.quickmath&hl="));
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(a.getString(R.string.MSG_SHARE_PASTE_CONTENT), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.miMoreApp).performClick();
		assertEquals("market://search?q=pub:Galrenex", s.getNextStartedActivity().getDataString());
		a.findViewById(R.id.optAboutApp).performClick();
		assertEquals("market://details?id=com.galrenex.quickmath", s.getNextStartedActivity().getDataString());

		SharedPreferences sp = a.getPreferences();
		int dialogs = ShadowDialog.getShownDialogs().size();
		RenApp.onCheckRating(sp);
		RenApp.onPlayerEnd(sp);
		ConnectivityManager c = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = c.getActiveNetworkInfo();
		shadowOf(c).setActiveNetworkInfo(null);
		RenApp.onCheckRating(sp);
		// Neither the first rating check, onPlayerEnd, nor the check without network added a
		// dialog. That last check shows that no active network suppresses the prompt.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		shadowOf(c).setActiveNetworkInfo(online);
		RenApp.onCheckRating(sp);
		ShadowDialog.getLatestDialog().findViewById(R.string.OK).performClick();
		assertEquals("market://details?id=com.galrenex.quickmath", s.getNextStartedActivity().getDataString());
		RenApp.onCheckRating(sp);
		// The check with network showed one prompt, and OK opened the store page. The check that
		// follows adds no dialog, so the total rises by exactly one.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

		// loadUpdateInformation is private, so it is called through reflection. A version code of
		// 99 with request-version true brings up the update dialog, whose OK opens the store page.
		Method update = RenApp.class.getDeclaredMethod("loadUpdateInformation", String.class);
		update.setAccessible(true);
		update.invoke(null, "<update><quickmath version-code=\"99\" request-version=\"true\"></quickmath></update>");
		ShadowDialog.getLatestDialog().findViewById(R.string.OK).performClick();
		assertEquals("market://details?id=com.galrenex.quickmath", s.getNextStartedActivity().getDataString());
	}
}
