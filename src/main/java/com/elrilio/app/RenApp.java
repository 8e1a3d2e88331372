/*
 * Static helper for one Android activity that handles in-app billing for ad-removal items, AdMob
 * or StartApp banners and interstitials, Google Analytics hits, a server update check, and share,
 * rating and feedback dialogs. init stores the activity and listener in static fields, and the
 * constructor runs setup in a fixed order: tracker, StartApp SDK, banner, purchase check, then
 * update check. Almost every method dereferences the shared mActivity, so init must run before any
 * of them. Billing queries bind the Play billing service on first use, run the remote call on a
 * RunTask and report through listener callbacks. The update response can switch ad networks,
 * redraw the banner and open forced-update dialogs.
 */
package com.elrilio.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.Item;
import com.android.vending.billing.PurchasedItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.bannerstandard.BannerStandard;
import com.elrilio.Converter;
import com.elrilio.Environment;
import com.elrilio.Margin;
import com.elrilio.R;
import com.elrilio.RunTask;
import com.elrilio.StringHelper;
import com.elrilio.dialog.Alert;
import com.elrilio.dialog.BaseDialog;
import com.elrilio.events.CallbackEventHandler;
import com.elrilio.web.Web;
import com.elrilio.widget.ViewHelper;
import com.elrilio.xml.XmlDocument;
import com.elrilio.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RenApp {
	/**
	 * Product IDs of the two ad-removal items; createBuyDialog treats the 30-day ID as 30 days and
	 * any other purchased ID as 60 days.
	 */
	public static final String ID_CLOSE_ADS_30_DAYS = "closeads30days";
	public static final String ID_CLOSE_ADS_60_DAYS = "closeads60days";

	/**
	 * Base address of the app server; privateCheckForUpdate appends update.php and onFeedback
	 * appends feedback.php.
	 */
	public static final String SERVER_API = "http://appmaker.example/api/";


	/**
	 * Stays null until onServiceConnected runs; getItemsAvailableForPurchase and getPurchasedItems
	 * check it to decide whether to bind the service before querying.
	 */
	private static ServiceConnection purchaseServiceConn;
	private static IInAppBillingService inAppBillingService;

	public static final String KEY_PLAYER_COUNT = "player-count";
	public static final String KEY_RATING = "has_rating";
	/**
	 * Holds the same string as the "closeAds" literal that showBannerAds and buyAdsResult use to
	 * store the ad-removal purchase in the activity's private preferences.
	 */
	public static final String KEY_PREF_CLOSE_ADS = "closeAds";

	/**
	 * The activity every static method works on; init replaces it whenever it is called with a
	 * different activity.
	 */
	static Activity mActivity;


	/**
	 * Google Play's static test product IDs, for which the billing service answers with a fixed
	 * outcome instead of a real charge.
	 */
	public static final Item ITEM_TEST_PURCHASED = new Item("android.test.purchased");
	public static final Item ITEM_TEST_CANCELED = new Item("android.test.canceled");
	public static final Item ITEM_TEST_REFUNDED = new Item("android.test.refunded");
	public static final Item ITEM_TEST_UNAAVAILABLE = new Item("android.test.item_unvailable");

	/**
	 * The ad-removal purchase currently in effect, or null when none is known; showBannerAds
	 * reloads it from preferences and checkAds sets it from the billing service.
	 */
	static PurchasedItem mPurchasedAds = null;
	static OnAdsAvaiabledListener mOnAdsAvaiabledListener;
	/**
	 * Ad-removal items offered for sale; stays null until getAdsAvaiableForPurchase receives a
	 * non-empty list, and createBuyDialog reads it under its own lock.
	 */
	static ArrayList<Item> mAvaiableItems;


	/**
	 * Passed to startIntentSenderForResult in buyItem; buyItemResult ignores any activity result
	 * that carries a different request code.
	 */
	public static final int PURCHASE_REQUEST_CODE = 1001;


	/**
	 * Response codes of the Play in-app billing API version 3, used to test RESPONSE_CODE values
	 * and to name analytics events.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0,
			BILLING_RESPONSE_RESULT_USER_CANCELED = 1,
			BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3,
			BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4,
			BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5,
			BILLING_RESPONSE_RESULT_ERROR = 6,
			BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7,
			BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;


	/**
	 * Ad network names, also the expected values of the ads-banner and ads-fullscreen attributes
	 * in the update response; any value other than the StartApp one counts as AdMob.
	 */
	public static String ADS_ADMOB = "admob",
			ADS_STARTAPP = "startapp";

	/**
	 * Both start as AdMob; each switches to StartApp after a non-network AdMob load failure, and
	 * loadUpdateInformation overwrites both from the server.
	 */
	static String mAdsBannerType = ADS_ADMOB,
			mAdsFullscreenType = ADS_ADMOB;
	static InterstitialAd mInterstitialAdmobAds;
	static StartAppAd mInterstitialStartappAds;
	/**
	 * Time in epoch milliseconds of the last interstitial attempt that passed the 30-second
	 * throttle in showInterstitialAds.
	 */
	static long lastShowInterstitialAds = 0;
	static boolean mInterstitialShown = false;

	/**
	 * Current screen name; onEvent puts it back on the tracker after sending an event as a screen
	 * view.
	 */
	public static String mScreenName = "";

	static private Tracker mTracker;
	static String mAppKey = "";
	/**
	 * Counts failed update checks; reconnect retries while the count stays below 20, which gives
	 * at most 20 requests in total.
	 */
	private static int updateCount = 0;

	private static RenApp mInstance;

	/**
	 * Builds a new instance, and reruns all constructor setup, when none exists or a different
	 * activity is passed; the same activity gets the existing instance back with no setup.
	 */
	public static RenApp init(Activity activit, OnAdsAvaiabledListener l) {
		if (mInstance == null || (mInstance != null && !activit.equals(mActivity))) mInstance = new RenApp(activit, l);
		return mInstance;
	}

	public static RenApp init(Activity activit) {
		return init(activit, null);
	}

	public static RenApp getInstance() {
		return mInstance;
	}

	/**
	 * Each step depends on mActivity, which is set first; an exception in any step silently skips
	 * every later one, so a failing tracker also means no StartApp init, banner, purchase check or
	 * update check.
	 */
	RenApp(Activity activit, OnAdsAvaiabledListener l) {
		try {
			mActivity = activit;
			mOnAdsAvaiabledListener = l;
			mTracker = GoogleAnalytics.getInstance(mActivity).newTracker(mActivity.getString(R.string.anlytics_id));
			StartAppSDK.init(mActivity, mActivity.getString(R.string.ads_startapp_dev_id), mActivity.getString(R.string.ads_startapp_app_id));
			showBannerAds();
			checkAds();
			checkForUpdate(mActivity.getString(R.string.app_key));
		} catch (Exception e) {

		}
	}


	/**
	 * Binds the billing service only while the stub is null, and returns the bindService result.
	 * When the stub already exists it returns true and never calls the listener, so callers check
	 * the stub themselves before relying on the callback. On connection the listener gets the
	 * isBillingSupported result.
	 */
	public static final boolean initInAppBillingService(final OnInAppBillingServiceConnectedListener l) {
		boolean ok = true;
		if (inAppBillingService == null) {
			purchaseServiceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					inAppBillingService = IInAppBillingService.Stub.asInterface(service);
					if (l != null)
						l.onConnected(isBillingSupported());
				}
			};

			// The Play Store package is set explicitly because Android 5.0 and later refuse to
			// bind a service from an implicit intent.
			ok = mActivity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND")
					.setPackage("com.android.vending"), purchaseServiceConn, Context.BIND_AUTO_CREATE);
		}
		return ok;
	}

	/**
	 * Asks for API version 3 support for one-time "inapp" items; returns false when the service is
	 * not bound yet or the remote call throws.
	 */
	public static boolean isBillingSupported() {
		boolean ok = false;
		if (inAppBillingService != null) {
			try {
				int rep = inAppBillingService.isBillingSupported(3, mActivity.getPackageName(), "inapp");
				ok = rep == BILLING_RESPONSE_RESULT_OK;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ok;
	}

	public static interface OnInAppBillingServiceConnectedListener {
		void onConnected(boolean isSupported);
	}

	public static interface OnGetItemsAvailableForPurchase {
		void onCompleted(ArrayList<Item> availableItems);
	}

	/**
	 * Binds first when needed and then queries; name only labels the analytics event that
	 * reportBillingRespone sends. The isSupported flag from the callback is ignored because the
	 * private method checks support again.
	 */
	public static void getItemsAvailableForPurchase(final String[] skus, final String name, final OnGetItemsAvailableForPurchase l) {
		if (inAppBillingService == null) {
			initInAppBillingService(new OnInAppBillingServiceConnectedListener() {
				@Override
				public void onConnected(boolean isSupported) {
					privateGetItemsAvailableForPurchase(skus, name, l);
				}
			});
		} else {
			privateGetItemsAvailableForPurchase(skus, name, l);
		}
	}

	/**
	 * Does nothing when billing is unsupported, so the listener is never called in that case; the
	 * remote query runs in onRun, off the calling thread.
	 */
	private static void privateGetItemsAvailableForPurchase(final String[] skus, final String name, final OnGetItemsAvailableForPurchase l) {
		if (isBillingSupported()) {
			(new RunTask<String, Bundle>(new String[0]) {
				@Override
				protected Bundle onRun(String... params) {
					try {
						// The SKU array is copied into an ArrayList because the billing API takes
						// ITEM_ID_LIST as a string array list inside a Bundle.
						ArrayList<String> skuList = new ArrayList<String>();
						for (String s : skus)
							skuList.add(s);
						Bundle query = new Bundle();
						query.putStringArrayList("ITEM_ID_LIST", skuList);
						// A RemoteException yields a null Bundle; getInt on it then throws inside
						// onCompleted, where the outer catch swallows it, so the listener is not
						// called.
						return inAppBillingService.getSkuDetails(3, mActivity.getPackageName(), "inapp", query);
					} catch (RemoteException e) {
						e.printStackTrace();
						return null;
					}
				}

				;
			}).execute(new CallbackEventHandler<Bundle>() {


				@Override
				public void onCompleted(Object sender, Bundle skuDetails) {
					try {
						// The listener runs only for RESPONSE_OK, but the response code is
						// reported to analytics in every case.
						int response = skuDetails.getInt("RESPONSE_CODE");
						if (response == BILLING_RESPONSE_RESULT_OK) {
							ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
							ArrayList<Item> items = new ArrayList<Item>();
							for (String thisResponse : responseList) {
								// Each DETAILS_LIST entry is parsed on its own, so one malformed
								// JSON entry is skipped without losing the rest.
								try {
									items.add(new Item(new JSONObject(thisResponse)));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (l != null) l.onCompleted(items);
						}
						reportBillingRespone(response, name);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Object sender, Exception e) {
					e.printStackTrace();
				}

				@Override
				public void onCanceled(Object sender) {
				}


			}, "");
		}
	}

	/**
	 * Builds the ad-removal dialog from layout_buy_ads. Every optional view starts hidden; then
	 * the purchase status is filled in when ads are removed, and each item row appears only when
	 * mAvaiableItems holds its product. The divider shows only when both rows carry an item.
	 */
	public static Dialog createBuyDialog() {
		final BaseDialog buyDialog = new BaseDialog(mActivity);
		buyDialog.setTitle("");
		buyDialog.addContentView(LayoutInflater.from(mActivity).inflate(R.layout.layout_buy_ads, null), -1, -2);
		buyDialog.clearButton();
		buyDialog.addButton(R.string.CLOSE);

		buyDialog.findViewById(android.R.id.content).setPadding(0, 0, 0, 0);
		buyDialog.findViewById(R.id.layoutCloseAds30days).setVisibility(View.GONE);
		buyDialog.findViewById(R.id.layoutCloseAds60days).setVisibility(View.GONE);
		buyDialog.findViewById(R.id.closeAdsStatus).setVisibility(View.GONE);
		buyDialog.findViewById(R.id.closeAdsDetail).setVisibility(View.GONE);

		final View d = buyDialog.findViewById(R.id.dividerItem);
		// Gives the divider a 1-pixel height so it draws as a thin line between the two rows.
		d.getLayoutParams().height = 1;
		d.setVisibility(View.GONE);

		// While a purchase is active, the status and detail show and both rows are disabled so
		// nothing else can be bought.
		if (isCloseAds()) {
			buyDialog.findViewById(R.id.closeAdsDetail).setVisibility(View.VISIBLE);
			buyDialog.findViewById(R.id.closeAdsStatus).setVisibility(View.VISIBLE);
			buyDialog.findViewById(R.id.closeAdsDetail).setVisibility(View.VISIBLE);
			buyDialog.findViewById(R.id.layoutCloseAds30days).setEnabled(false);
			buyDialog.findViewById(R.id.layoutCloseAds60days).setEnabled(false);

			String detail = mActivity.getResources().getString(R.string.CLOSE_ADS_DETAIL);
			// Fills the {from-date} and {to-date} placeholders of CLOSE_ADS_DETAIL; a 60-day item
			// bought at time T shows T and T plus 60 days, both formatted as day/month/year
			// hour:minute.
			detail = detail.replace("{from-date}", Converter.toDateTime("dd/MM/yyyy hh:mm", mPurchasedAds.purchaseTime));
			final int i = mPurchasedAds.productId.equals(ID_CLOSE_ADS_30_DAYS) ? 30 : 60;
			detail = detail.replace("{to-date}", Converter.toDateTime("dd/MM/yyyy hh:mm", new DateTime(mPurchasedAds.purchaseTime).addDays(i).getTime()));
			((TextView) buyDialog.findViewById(R.id.closeAdsDetail)).setText(detail);


		} else {
			buyDialog.findViewById(R.id.closeAdsDetail).setVisibility(View.GONE);
			buyDialog.findViewById(R.id.layoutCloseAds30days).setEnabled(true);
			buyDialog.findViewById(R.id.layoutCloseAds60days).setEnabled(true);
		}

		// The 30-day ID fills the 30-day row and any other product fills the 60-day row; the Item
		// is kept as the row's tag so the click listener knows what to buy.
		if (mAvaiableItems != null) {
			synchronized (mAvaiableItems) {
				for (int i = 0; i < mAvaiableItems.size(); i++) {
					final Item item = mAvaiableItems.get(i);
					if (item.productId.equals(ID_CLOSE_ADS_30_DAYS)) {
						buyDialog.findViewById(R.id.layoutCloseAds30days).setVisibility(View.VISIBLE);
						((TextView) buyDialog.findViewById(R.id.closeAds30Title)).setText(item.title);
						((TextView) buyDialog.findViewById(R.id.closeAds30Price)).setText(item.price);
						buyDialog.findViewById(R.id.layoutCloseAds30days).setTag(item);
					} else {
						buyDialog.findViewById(R.id.layoutCloseAds60days).setVisibility(View.VISIBLE);
						((TextView) buyDialog.findViewById(R.id.closeAds60Title)).setText(item.title);
						((TextView) buyDialog.findViewById(R.id.closeAds60Price)).setText(item.price);
						buyDialog.findViewById(R.id.layoutCloseAds60days).setTag(item);
					}
				}
			}

		}

		// Shared by both rows: it buys whichever Item the clicked row carries as its tag and
		// closes the dialog.
		final View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RenApp.buyItem((Item) view.getTag());
				buyDialog.dismiss();
			}
		};

		// A row left without a tag has no matching item, so it stays hidden and gets no click
		// listener.
		View v = buyDialog.findViewById(R.id.layoutCloseAds30days);
		if (v.getTag() != null) v.setOnClickListener(l);
		else {
			v.setVisibility(View.GONE);
			d.setVisibility(View.GONE);
		}

		v = buyDialog.findViewById(R.id.layoutCloseAds60days);
		if (v.getTag() != null) v.setOnClickListener(l);
		else {
			v.setVisibility(View.GONE);
			d.setVisibility(View.GONE);
		}

		if (buyDialog.findViewById(R.id.layoutCloseAds30days).getTag() != null && buyDialog.findViewById(R.id.layoutCloseAds60days).getTag() != null)
			d.setVisibility(View.VISIBLE);

		return buyDialog;
	}

	/**
	 * Turns a billing response code into an analytics event named "[Billing name] ..."; codes
	 * missing from the switch send no event.
	 */
	private static void reportBillingRespone(int response, String name) {
		switch (response) {
			case BILLING_RESPONSE_RESULT_OK:
				onEvent("[Billing " + name + "] OK");
				break;
			case BILLING_RESPONSE_RESULT_USER_CANCELED:
				onEvent("[Billing " + name + "] Canceled");
				break;
			case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
				onEvent("[Billing " + name + "] API version is not supported");
				break;
			case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
				onEvent("[Billing " + name + "] Product is not available");
				break;
			case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
				onEvent("[Billing " + name + "] Invalid arguments");
				break;
			case BILLING_RESPONSE_RESULT_ERROR:
				onEvent("[Billing " + name + "] Fatal error");
				break;
			case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
				onEvent("[Billing " + name + "] Item alredy owned");
				break;
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
				onEvent("[Billing " + name + "] Item not owned");
				break;
		}
	}

	/**
	 * Requests a buy intent for the item's product ID, passing the ID again as developer payload,
	 * and starts the Play purchase flow. The result reaches the activity's onActivityResult with
	 * PURCHASE_REQUEST_CODE, which is then handed to buyAdsResult or buyItemResult. A null item is
	 * ignored, and any exception, including an unbound service, is logged as a purchasing error
	 * event.
	 */
	public static RenApp buyItem(Item item) {
		if (item != null) {
			try {
				onEvent("[Billing] Purchasing: " + item.productId + " " + item.price);
				Bundle buyIntentBundle = inAppBillingService.getBuyIntent(3, mActivity.getPackageName(), item.productId, "inapp", item.productId);
				PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
				mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			} catch (Exception e) {
				e.printStackTrace();
				onEvent("[Billing] Purchasing error: " + item.productId + " " + item.price);
			}
		}
		return mInstance;
	}

	/**
	 * Returns the purchase parsed from the INAPP_PURCHASE_DATA JSON extra; returns null for
	 * another request code, a non-OK result or JSON that does not parse.
	 */
	public static PurchasedItem buyItemResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == PURCHASE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			try {
				PurchasedItem item = new PurchasedItem(new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")));
				onEvent("[Billing] Purchased: " + item.productId);
				return item;
			} catch (JSONException e) {
				e.printStackTrace();
				onEvent("[Billing] Purchased error: in buyItemResult()");
			}
		}
		return null;
	}

	public static interface OnGetPurchasedItemListener {
		void onCompleted(ArrayList<PurchasedItem> purchaseditems);
	}

	/**
	 * Same binding pattern as getItemsAvailableForPurchase; the null token asks for the first page
	 * of owned items.
	 */
	public static void getPurchasedItems(final OnGetPurchasedItemListener l) {
		if (inAppBillingService == null) {
			initInAppBillingService(new OnInAppBillingServiceConnectedListener() {
				@Override
				public void onConnected(boolean isSupported) {
					privateGetPurchasedItems(null, l);
				}
			});
		} else {
			privateGetPurchasedItems(null, l);
		}
	}


	/**
	 * Does nothing when billing is unsupported; otherwise it fetches one page of owned items in
	 * onRun and parses it in onCompleted.
	 */
	private static void privateGetPurchasedItems(final String inAppBillingToken, final OnGetPurchasedItemListener l) {
		if (isBillingSupported()) {
			(new RunTask<String, Bundle>(new String[0]) {
				@Override
				protected Bundle onRun(String... params) {
					Bundle ownedItems = null;
					try {
						ownedItems = inAppBillingService.getPurchases(3, mActivity.getPackageName(), "inapp", inAppBillingToken);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					return ownedItems;
				}

				;
			}).execute(new CallbackEventHandler<Bundle>() {


				@Override
				public void onCompleted(Object sender, Bundle ownedItems) {
					int response = ownedItems.getInt("RESPONSE_CODE");
					if (response == BILLING_RESPONSE_RESULT_OK) {
						// Each purchase entry is parsed on its own, so a malformed one is skipped
						// and the rest still reach the listener.
						ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<PurchasedItem> purchaseditems = new ArrayList<PurchasedItem>();
						for (int i = 0; i < ownedSkus.size(); i++) {
							try {
								String purchaseData = ownedSkus.get(i);
								purchaseditems.add(new PurchasedItem(new JSONObject(purchaseData)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Follow the continuation token to the next page and report all pages together
						String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
						if (!StringHelper.isNullOrEmpty(continuationToken)) {
							// Each page's callback appends the next page's combined list to its
							// own before reporting. With 2 items on page one and 3 on page two,
							// the caller receives one list of 5.
							privateGetPurchasedItems(continuationToken, new OnGetPurchasedItemListener() {
								@Override
								public void onCompleted(ArrayList<PurchasedItem> nextItems) {
									purchaseditems.addAll(nextItems);
									if (l != null) l.onCompleted(purchaseditems);
								}
							});
						}
						else {
							if (l != null) l.onCompleted(purchaseditems);
						}
					}

				}

				@Override
				public void onError(Object sender, Exception e) {

				}

				@Override
				public void onCanceled(Object sender) {
				}


			}, "");
		}
	}


	/**
	 * Ads count as removed while a purchase is loaded and its validate result is at most 30 for
	 * the 30-day window or at most 60 for the 60-day window.
	 */
	public static boolean isCloseAds() {
		return mPurchasedAds != null && (mPurchasedAds.validate(30) <= 30 || mPurchasedAds.validate(60) <= 60);
	}

	public static void setOnAdsAvaiabled(OnAdsAvaiabledListener l) {
		mOnAdsAvaiabledListener = l;
	}

	/**
	 * Reloads the stored purchase on every call; when the stored value does not parse,
	 * mPurchasedAds keeps its previous value. Then it either hides the banner area or shows a
	 * banner from the chosen network. Returns the instance for chaining.
	 */
	public static RenApp showBannerAds() {
		SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
		try {
			String closeAds = sp.getString("closeAds", "");
			mPurchasedAds = new PurchasedItem(new JSONObject(closeAds));
		} catch (Exception e) {
		}

		// Ads are removed: the banner layout is hidden, the list of items for sale is refreshed
		// and the listener is told that ad state changed.
		if (isCloseAds()) {
			try {
				mActivity.findViewById(R.id.layoutAdsBanner).setVisibility(View.GONE);
				getAdsAvaiableForPurchase();
				if (mOnAdsAvaiabledListener != null) mOnAdsAvaiabledListener.onAvaiabled();
			} catch (Exception e) {
			}
		} else {
			try {
				// Drops the stored purchase so an expired one is not parsed again on the next
				// call.
				sp.edit().remove("closeAds").commit();

				final AdView admobBanner = (AdView) mActivity.findViewById(R.id.admobBanner);
				final BannerStandard startappBanner = (BannerStandard) mActivity.findViewById(R.id.startAppBanner);

				if (admobBanner != null) {
					// On a network error the whole banner setup reruns after 5 seconds; any other
					// AdMob error switches the banner type to StartApp and reruns at once, which
					// then shows the StartApp banner.
					admobBanner.setAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
							if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										showBannerAds();
									}
								}, 5000);

							} else {
								mAdsBannerType = ADS_STARTAPP;
								showBannerAds();
							}
						}
					});
				}
				// Only one network's banner is visible at a time; the other is hidden before the
				// chosen one starts loading.
				if (isAdMobBanner()) {
					admobBanner.setVisibility(View.VISIBLE);
					startappBanner.hideBanner();
					admobBanner.loadAd(new AdRequest.Builder().build());
				} else {
					admobBanner.setVisibility(View.GONE);
					startappBanner.showBanner();
					startappBanner.load();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mInstance;
	}

	/**
	 * Picks the first owned item in purchase state 0 whose product ID is one of the ad-removal IDs
	 * and whose validate result fits that ID's window. showBannerAds keeps this item unless a
	 * stored purchase parses from preferences. The items for sale are fetched after the loop
	 * whether or not a match was found.
	 */
	private static void checkAds() {
		getPurchasedItems(new OnGetPurchasedItemListener() {
			@Override
			public void onCompleted(ArrayList<PurchasedItem> purchaseditems) {
				for (PurchasedItem item : purchaseditems) {
					if (item.purchaseState == 0 && (item.productId.equals(ID_CLOSE_ADS_30_DAYS) && item.validate(30) <= 30 || item.productId.equals(ID_CLOSE_ADS_60_DAYS) && item.validate(60) <= 60)) {
						mPurchasedAds = item;
						showBannerAds();
						break;
					}
				}

				getAdsAvaiableForPurchase();
			}
		});
	}

	/**
	 * Queries both ad-removal IDs; an empty result leaves the earlier list in place and does not
	 * notify the listener.
	 */
	private static void getAdsAvaiableForPurchase() {
		getItemsAvailableForPurchase(new String[]{ID_CLOSE_ADS_30_DAYS, ID_CLOSE_ADS_60_DAYS}, "Ads available", new OnGetItemsAvailableForPurchase() {

			@Override
			public void onCompleted(ArrayList<Item> availableItems) {
				if (availableItems.size() > 0) {
					mAvaiableItems = availableItems;
					if (mOnAdsAvaiabledListener != null) mOnAdsAvaiabledListener.onAvaiabled();
				}
			}
		});
	}

	/**
	 * When the finished purchase is an ad-removal item, it is saved under "closeAds" as its string
	 * form for showBannerAds to parse back. The banner is then refreshed and the buy dialog
	 * reopens to show the new status. Returns true only in that case.
	 */
	public static boolean buyAdsResult(int requestCode, int resultCode, Intent data) {
		boolean purchased = false;
		PurchasedItem item = buyItemResult(requestCode, resultCode, data);
		if (item != null && (item.productId.equals(ID_CLOSE_ADS_30_DAYS) || item.productId.equals(ID_CLOSE_ADS_60_DAYS))) {
			purchased = true;
			onEvent("[Billing] Purchared Ads: " + item.productId);
			SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
			sp.edit().putString("closeAds", item.toString()).commit();
			showBannerAds();
			createBuyDialog().show();
		}
		return purchased;
	}

	public static interface OnAdsAvaiabledListener {
		void onAvaiabled();
	}

	public static interface OnGetAdsAvailableCompletedListener {
		void onCompleted();
	}

	/**
	 * False until showInterstitialAds has created an AdMob interstitial.
	 */
	public static boolean isInterstitialAdsLoaded() {
		return mInterstitialAdmobAds != null ? mInterstitialAdmobAds.isLoaded() : false;
	}

	public static boolean isAdMobBanner() {
		return !mAdsBannerType.equals(ADS_STARTAPP);
	}

	public static boolean isAdMobFullscreen() {
		return !mAdsFullscreenType.equals(ADS_STARTAPP);
	}

	@Deprecated
	public static void loadInterstitialAds() {
	}

	/**
	 * Throttled to one attempt per 30 seconds: after a call at 0 s, a call at 20 s does nothing
	 * and one at 35 s goes ahead. Each AdMob attempt builds a new InterstitialAd and shows it as
	 * soon as it loads, with a toast. Retries posted after a failure pass through the same
	 * 30-second check, so one that runs sooner than 30 seconds after the original call does
	 * nothing.
	 */
	public static void showInterstitialAds() {
		long lastShow = System.currentTimeMillis();
		if (lastShow - lastShowInterstitialAds >= 30000) {
			lastShowInterstitialAds = lastShow;
			mInterstitialShown = false;

			if (isAdMobFullscreen()) {
				mInterstitialAdmobAds = new InterstitialAd(mActivity);
				mInterstitialAdmobAds.setAdUnitId(mActivity.getString(R.string.ads_admob_fullscreen_id));
				mInterstitialAdmobAds.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						mInterstitialShown = true;
						mInterstitialAdmobAds.show();
						Toast.makeText(mActivity, R.string.CLOSE_FULL_ADS, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									showInterstitialAds();
								}
							}, 5000);
						} else {
							mAdsFullscreenType = ADS_STARTAPP;
							showInterstitialAds();
						}
					}
				});
				mInterstitialAdmobAds.loadAd(new AdRequest.Builder().build());

			} else {
				// The StartApp ad object is created once and reused; on a failed load the flag is
				// set and another attempt is made after 5 seconds.
				if (mInterstitialStartappAds == null)
					mInterstitialStartappAds = new StartAppAd(mActivity);
				mInterstitialStartappAds.loadAd(new AdEventListener() {
					@Override
					public void onReceiveAd(Ad ad) {
						mInterstitialStartappAds.showAd();
						Toast.makeText(mActivity, R.string.CLOSE_FULL_ADS, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailedToReceiveAd(Ad ad) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mInterstitialShown = true;
								showInterstitialAds();
								Toast.makeText(mActivity, R.string.CLOSE_FULL_ADS, Toast.LENGTH_LONG).show();
							}
						}, 5000);

					}
				});
			}
		}
	}

	/**
	 * True after an AdMob interstitial has loaded or a StartApp retry has run; each attempt that
	 * passes the throttle resets it to false.
	 */
	public static boolean isInterstitialShown() {
		return mInterstitialShown;
	}


	/**
	 * Unbinds the billing service only when a stub was obtained; a failed unbind is logged and
	 * ignored.
	 */
	public static void onDistroy() {
		if (inAppBillingService != null) {
			try {
				mActivity.unbindService(purchaseServiceConn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * These forwarders pass activity lifecycle events to the StartApp interstitial and do nothing
	 * until showInterstitialAds has created one.
	 */
	public static void onPause() {
		if (mInterstitialStartappAds != null)
			mInterstitialStartappAds.onPause();
	}

	public static void onResume() {
		if (mInterstitialStartappAds != null)
			mInterstitialStartappAds.onResume();
	}

	public static void onBackPressed() {
		if (mInterstitialStartappAds != null)
			mInterstitialStartappAds.onBackPressed();
	}

	public static void onRestoreInstanceState(Bundle b) {
		if (mInterstitialStartappAds != null)
			mInterstitialStartappAds.onRestoreInstanceState(b);
	}

	public static void onSaveInstanceState(Bundle b) {
		if (mInterstitialStartappAds != null)
			mInterstitialStartappAds.onSaveInstanceState(b);
	}

	/**
	 * Sends an analytics event with value as the category and action as the action.
	 */
	public static void send(String action, String value, String lockid) {
		if (mTracker != null) {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(value)
					.setAction(action).build());
		}
	}

	/**
	 * Records the screen as current so onEvent can restore it, then sends a screen-view hit.
	 */
	public static void onView(String screenName) {
		mScreenName = screenName;
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Sends the event name as a temporary screen view, then puts mScreenName back so later hits
	 * keep the real screen.
	 */
	public static void onEvent(String eventName) {
		if (mTracker != null) {
			mTracker.setScreenName(eventName);
			mTracker.send(new HitBuilders.AppViewBuilder().build());
			mTracker.setScreenName(mScreenName);
		}
	}

	/**
	 * Reports the exception's toString as the description of an exception hit.
	 */
	public static void onException(Exception e) {
		if (mTracker != null) {
			mTracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(e.toString())
					.build());
		}
	}

	/**
	 * Sends an analytics event with the screen as category and the event name as action.
	 */
	public static void send(String screen, String eventName) {
		if (mTracker != null) {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(screen)
					.setAction(eventName).build());
		}
	}

	public static void reportActivityStop() {
		GoogleAnalytics.getInstance(mActivity).reportActivityStop(mActivity);
	}

	/**
	 * With no app key it shows an error alert and draws the banner with the current ad settings;
	 * otherwise it stores the key for the request and for the response lookup.
	 */
	private static void checkForUpdate(String appKey) {
		if (StringHelper.isNullOrEmpty(appKey)) {
			Alert.error(mActivity, "Error in RenApp.checkForUpdate()\n\nDetail: 'AppKey' parameter is NULL", Alert.DISSMIS);
			showBannerAds();
		} else {
			mAppKey = appKey;
			privateCheckForUpdate();
		}
	}

	/**
	 * Posts the package, version and language parameters plus appKey; a response that fails to
	 * parse or a network error both go to reconnect.
	 */
	private static void privateCheckForUpdate() {
		ArrayList<BasicNameValuePair> list = createBaseServerRequestParams();
		list.add(new BasicNameValuePair("appKey", mAppKey));
		Web.post(SERVER_API + "update.php", list, new CallbackEventHandler<String>() {
			@Override
			public void onCompleted(Object sender, String respone) {
				try {
					loadUpdateInformation(respone);
				} catch (Exception e) {
					reconnect();
				}
			}

			@Override
			public void onError(Object sender, Exception ex) {
				reconnect();
			}

			@Override
			public void onCanceled(Object sender) {
			}
		});
	}

	/**
	 * Reads the child of the root named after the app key; when there is none, nothing changes.
	 * Text attributes first try a locale-suffixed name such as "fore-close-message-en_US" and fall
	 * back to the plain name. A forced close opens a dialog that closes the activity. Then ad
	 * types are applied, and either a package redirect or a version check follows, never both.
	 */
	private static void loadUpdateInformation(String xmlResponse) {
		XmlDocument doc = new XmlDocument(xmlResponse);
		XmlElement node = doc.getRootNode().getNode(mAppKey);
		if (node != null) {
			boolean foreClose = node.getAttribute("fore-close", false);
			String foreCloseMessage = "", foreCloseTitle = "";
			try {
				foreCloseMessage = node.getAttribute("fore-close-message-" + Locale.getDefault().toString(), "");
			} catch (Exception e) {
			}
			if (StringHelper.isNullOrEmpty(foreCloseMessage)) {
				try {
					foreCloseMessage = node.getAttribute("fore-close-message", "");
				} catch (Exception e) {
				}
			}

			try {
				foreCloseTitle = node.getAttribute("fore-close-title-" + Locale.getDefault().toString(), "");
			} catch (Exception e) {
			}
			if (StringHelper.isNullOrEmpty(foreCloseTitle)) {
				try {
					foreCloseTitle = node.getAttribute("fore-close-title", "");
				} catch (Exception e) {
				}
			}

			String newPackageName = "";
			newPackageName = node.getAttribute("package", mActivity.getPackageName());
			boolean requestPackage = node.getAttribute("request-package", false),
					foreClosePackage = node.getAttribute("close-package", false);
			final String packageName = newPackageName;

			if (foreClose) {
				alertImportantUpdate(mActivity, foreCloseMessage, foreCloseTitle);
			}

			// Missing ads-banner or ads-fullscreen attributes select StartApp, so any response
			// with a node for this key switches both types unless it names AdMob.
			mAdsBannerType = node.getAttribute("ads-banner", ADS_STARTAPP);
			mAdsFullscreenType = node.getAttribute("ads-fullscreen", ADS_STARTAPP);
			showBannerAds();


			String packageMessage = "";
			try {
				packageMessage = node.getAttribute("package-message-" + Locale.getDefault().toString(), "");
			} catch (Exception e) {
			}
			if (StringHelper.isNullOrEmpty(packageMessage)) {
				try {
					packageMessage = node.getAttribute("package-message", "");
				} catch (Exception e) {
				}
			}

			// A different package with request-package set sends the user to that package;
			// close-package decides whether the dialog is forced.
			if (!newPackageName.equals(mActivity.getPackageName()) && requestPackage) {
				alertImportantUpdate(mActivity, packageName, packageMessage, foreClosePackage);
			} else {
				int versionCode = 1;
				versionCode = node.getAttribute("version-code", 1);

				boolean requestVersion = node.getAttribute("request-version", false),
						foreCloseVersion = node.getAttribute("close-version", false);


				String versionMessage = "";
				try {
					versionMessage = node.getAttribute("version-message-" + Locale.getDefault().toString(), "");
				} catch (Exception e) {
				}
				if (StringHelper.isNullOrEmpty(versionMessage)) {
					try {
						versionMessage = node.getAttribute("version-message", "");
					} catch (Exception e) {
					}
				}
				// Example: version-code 5 with a local version of 4 and request-version set opens
				// the update dialog, forced when close-version is true.
				if (versionCode > getVersionCode() && requestVersion) {
					alertImportantUpdate(mActivity, packageName, versionMessage, foreCloseVersion);
				}
			}
		}
	}

	/**
	 * An IRenActivity reports its own version code; otherwise PackageManager supplies it, giving
	 * -1 for null package info and 1 when the package name is not found.
	 */
	private static int getVersionCode() {
		int versionCode = 1;
		if (mActivity instanceof IRenActivity) {
			versionCode = ((IRenActivity) mActivity).getVersionCode();
		} else
			try {
				PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
				versionCode = pi != null ? pi.versionCode : -1;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		return versionCode;
	}

	/**
	 * Retries while the failure count stays below 20: failures 1 through 19 each post again, and
	 * the 20th stops.
	 */
	private static void reconnect() {
		updateCount++;
		if (updateCount < 20) privateCheckForUpdate();
	}

	/**
	 * Store-redirect dialog that cannot be cancelled. A forced update uses the error theme with
	 * only OK; otherwise it uses the warning theme with OK and Cancel. OK records a view and opens
	 * the store page for newPackageName, closing the activity first when forced. A non-empty
	 * message replaces the default update text.
	 */
	public static void alertImportantUpdate(final Activity activity, final String newPackageName, final String message, final boolean foreClose) {
		Alert dlg = Alert.make(activity, foreClose ? BaseDialog.ERROR : BaseDialog.WARNING, activity.getString(R.string.DEF_IMPORTANT_UPDATE_CONTENT),
				activity.getString(R.string.DEF_IMPORTANT_UPDATE_TITLE),
				new BaseDialog.OnButtonClickListener() {
					public void onClick(android.content.DialogInterface dlg, android.widget.Button btn) {
						if (btn.getId() == R.string.OK) {
							onView("Important Update");
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							marketIntent.setData(Uri.parse("market://details?id=" + newPackageName));
							if (foreClose) {
								if (activity instanceof IBaseActivity) ((IBaseActivity) activity).foreClose();
								else activity.finish();
							}
							activity.startActivity(marketIntent);
						}
						dlg.dismiss();
					}
				},
				foreClose ? new int[]{R.string.OK} : new int[]{R.string.OK, R.string.CANCEL});
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		int s12 = Converter.DpToPx(activity.getResources(), 12);
		((LinearLayout) dlg.findViewById(android.R.id.content)).setPadding(s12, s12, s12, s12);
		if (!StringHelper.isNullOrEmpty(message)) dlg.setMessage(message);
		dlg.show();

	}

	/**
	 * Forced-close dialog whose only button closes the activity through IRenActivity.foreClose or
	 * finish; the other overload checks IBaseActivity instead. An empty message skips the dialog
	 * and closes the activity at once.
	 */
	public static void alertImportantUpdate(final Activity activity, String message, String title) {
		Alert dlg = Alert.make(activity, BaseDialog.ERROR, message, title,
				new BaseDialog.OnButtonClickListener() {
					public void onClick(android.content.DialogInterface dlg, android.widget.Button btn) {
						dlg.dismiss();
						if (activity instanceof IRenActivity) ((IRenActivity) activity).foreClose();
						else activity.finish();
					}
				},
				new int[]{R.string.OK});
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		int s12 = Converter.DpToPx(activity.getResources(), 12);
		((LinearLayout) dlg.findViewById(android.R.id.content)).setPadding(s12, s12, s12, s12);
		if (!StringHelper.isNullOrEmpty(message)) dlg.show();
		else {
			if (activity instanceof IRenActivity) ((IRenActivity) activity).foreClose();
			else activity.finish();
		}

	}

	/**
	 * Opens a store search for the publisher name in the dev_name string; does nothing before init
	 * has created an instance.
	 */
	public static void onMoreApps() {
		if (getInstance() != null) {
			onView("More Apps");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:" + mActivity.getString(R.string.dev_name)));
			mActivity.startActivity(intent);
		}
	}

	public static String makeShareHeader(Activity a, int typeTextResId) {
		return makeShareHeader(a, a.getString(typeTextResId));
	}

	/**
	 * Builds share text from the app name and type, a web store link and a market link, both with
	 * the device language, followed by a dashed separator line.
	 */
	public static String makeShareHeader(Activity a, String type) {
		String content = a.getString(R.string.app_name) + " - " + type + "\r\n\r\n";
		content += a.getString(R.string.DOWNLOAD_FROM_GOOGLE_PLAY_WEB) + ":\r\n";
		content += "https://play.google.com/store/apps/details?id=" + a.getPackageName() + "&hl=" + a.getResources().getConfiguration().locale.getLanguage() + "\r\n\r\n";
		content += a.getString(R.string.DOWNLOAD_FROM_GOOGLE_PLAY_MARKET) + ":\r\n";
		content += "market://details?id=" + a.getPackageName() + "&hl=" + a.getResources().getConfiguration().locale.getLanguage() + "\r\n";
		content += "\r\n-----------------------------------\r\n\r\n";
		return content;
	}

	/**
	 * Lists the activities that can handle a bare ACTION_SEND intent.
	 */
	public static List<ResolveInfo> pickSharedApp(Context c) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		return c.getPackageManager().queryIntentActivities(intent, 0);
	}

	/**
	 * Copies the content to the clipboard and shows a toast about pasting it before opening the
	 * share chooser. The copy is kept because a target app may drop the text extra. API 11 and
	 * later store it as ClipData labelled with the subject; older versions use setText. The same
	 * "More Apps" view as onMoreApps is recorded.
	 */
	public static void share(Activity a, String subject, String content) {
		if (getInstance() != null) {
			onView("More Apps");
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);

			android.content.ClipboardManager m = (android.content.ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				setClipboardText(m, subject, content);
			else
				setClipboardText(m, content);

			Toast.makeText(a, a.getString(R.string.MSG_SHARE_PASTE_CONTENT), Toast.LENGTH_LONG).show();

			a.startActivity(Intent.createChooser(sharingIntent, a.getResources().getText(R.string.SHARE)));
		}
	}

	public static void shareApp(Activity a, String type) {
		share(a, a.getString(R.string.app_name) + " - " + type, makeShareHeader(a, type));
	}

	public static void shareApp(Activity a, int typeTextResId) {
		share(a, a.getString(R.string.app_name) + " - " + a.getString(typeTextResId), makeShareHeader(a, typeTextResId));
	}

	/**
	 * Both overloads take the android.content ClipboardManager; this one stores a labelled
	 * plain-text clip.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void setClipboardText(android.content.ClipboardManager m, String subject, String content) {
		android.content.ClipData clip = android.content.ClipData.newPlainText(subject, content);
		m.setPrimaryClip(clip);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void setClipboardText(android.content.ClipboardManager m, String content) {
		m.setText(content);
	}

	public static void onAboutApp() {
		if (getInstance() != null) {
			onView("About Apps");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=" + mActivity.getPackageName()));
			mActivity.startActivity(marketIntent);
		}
	}

	public static final View.OnClickListener onMoreAppClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RenApp.onMoreApps();
		}
	};

	/**
	 * Adds one to the stored count and returns it; with nothing stored the first call returns 1.
	 */
	public static int onPlayerEnd(SharedPreferences sp) {
		int playerCount = sp.getInt(KEY_PLAYER_COUNT, 0) + 1;
		sp.edit().putInt(KEY_PLAYER_COUNT, playerCount).commit();
		return playerCount;
	}

	/**
	 * Asks for a rating only when the count is above zero, no answer has been stored and the
	 * device is online. LATE stores false so the prompt can return; OK and NO store true so it
	 * never shows again, and OK also opens the app's store page. Returns the stored count
	 * unchanged.
	 */
	public static int onCheckRating(final SharedPreferences sp) {
		int playerCount = sp.getInt(KEY_PLAYER_COUNT, 0);
		if (playerCount > 0 && !sp.getBoolean(KEY_RATING, false) && Environment.isOnline(mActivity)) {
			Alert.show(mActivity, R.string.Q_RATING, new BaseDialog.OnButtonClickListener() {
				@Override
				public void onClick(DialogInterface dlg, Button btn) {
					dlg.dismiss();
					sp.edit().putBoolean(KEY_RATING, !(btn.getId() == R.string.LATE)).commit();
					if (btn.getId() == R.string.OK)
						RenApp.onAboutApp();
				}
			}, new int[]{R.string.OK, R.string.LATE, R.string.NO});
		}
		return playerCount;
	}

	/**
	 * Finishes whichever activity init stored last.
	 */
	public static final View.OnClickListener onExitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mActivity.finish();
		}
	};


	public static View.OnClickListener onFeedbackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onFeedback(BaseDialog.NONE);
		}
	};

	public static View.OnClickListener onAboutAppClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onAboutApp();
		}
	};


	/**
	 * Builds a feedback form with optional name and email and a required content field. OK stays
	 * disabled until the content is non-empty. OK posts the three fields with the base parameters;
	 * on a network error the same dialog, with its text still filled in, is shown again beside an
	 * error alert. A successful response needs no handling.
	 */
	public static void onFeedback(BaseDialog.Themes theme) {

		final TextView lbName = new TextView(mActivity);
		final EditText tbxName = new EditText(mActivity);
		lbName.setTextColor(Color.BLACK);
		lbName.setText(R.string.LB_OPT_NAME);
		tbxName.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

		final TextView lbEmail = new TextView(mActivity);
		final EditText tbxEmail = new EditText(mActivity);
		lbEmail.setText(R.string.LB_OPT_EMAIL);
		lbEmail.setTextColor(Color.BLACK);
		tbxEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		final TextView lbContent = new TextView(mActivity);
		final EditText tbxContent = new EditText(mActivity);
		lbContent.setText(R.string.LB_RESQUEST_CONTENT);
		lbContent.setTextColor(Color.BLACK);
		tbxContent.setSingleLine(false);
		tbxContent.setGravity(Gravity.TOP | Gravity.LEFT);

		final BaseDialog dlg = new BaseDialog(mActivity, theme);
		dlg.addContentView(lbName, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlg.addContentView(tbxName, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlg.addContentView(lbEmail, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlg.addContentView(tbxEmail, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlg.addContentView(lbContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dlg.addContentView(tbxContent, ViewGroup.LayoutParams.MATCH_PARENT, Converter.DpToPx(mActivity.getResources(), 100));


		dlg.setTitle(R.string.FEEDBACK);
		dlg.clearButton();
		dlg.addButtons(R.string.OK, R.string.CANCEL);

		// Index 0 is OK because addButtons added it first.
		dlg.getButtonAt(0).setEnabled(false);

		tbxContent.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				dlg.getButtonAt(0).setEnabled(!StringHelper.isNullOrEmpty(s.toString()));
			}
		});
		dlg.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
			public void onClick(android.content.DialogInterface dialog, android.widget.Button btn) {
				dlg.dismiss();
				if (btn.getId() == R.string.OK) {
					ArrayList<BasicNameValuePair> list = createBaseServerRequestParams();
					list.add(new BasicNameValuePair("name", tbxName.getText().toString()));
					list.add(new BasicNameValuePair("email", tbxEmail.getText().toString()));
					list.add(new BasicNameValuePair("content", tbxContent.getText().toString()));
					Web.post(SERVER_API + "feedback.php", list, new CallbackEventHandler<String>() {
						@Override
						public void onCompleted(Object sender, String respone) {
						}

						@Override
						public void onError(Object sender, Exception ex) {
							dlg.show();
							Alert.error(mActivity, R.string.ERR_CONNECT_SERVER, Alert.DISSMIS);
						}

						@Override
						public void onCanceled(Object sender) {

						}
					});
				}
			}
		});
		// A 6 dp top margin separates the email and content labels from the field above each one.
		Margin m = new Margin(0, Converter.DpToPx(mActivity.getResources(), 6), 0, 0);
		ViewHelper.setMargin(lbEmail, m);
		ViewHelper.setMargin(lbContent, m);
		dlg.show();
	}

	/**
	 * Base request parameters: package name, version code from getVersionCode and device language;
	 * update and feedback requests add their own fields to this list.
	 */
	public static ArrayList<BasicNameValuePair> createBaseServerRequestParams() {
		ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("p", mActivity.getPackageName()));
		list.add(new BasicNameValuePair("v", String.valueOf(getVersionCode())));
		list.add(new BasicNameValuePair("lang", mActivity.getResources().getConfiguration().locale.getLanguage()));
		return list;
	}

}
