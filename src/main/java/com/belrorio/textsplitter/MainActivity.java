/*
 * Edits one block of text with regex replace-all, splitting into a list screen, undo/redo, and
 * copy, share and preview actions, and saves each input field to preferences as it changes.
 * Startup restores the fields, accepts plain text shared in through ACTION_SEND, then starts a
 * billing chain: connect, query product details, query purchases, store the premium flag, then
 * initAds. initAds stops for premium users; otherwise it requests consent info, may show a consent
 * form, and loads an adaptive banner whose personalization follows the stored or chosen consent.
 * Undo/redo works on a static list of text states and an index into it, kept by addChange,
 * previousChange and nextChange and reflected by refreshChanges.
 */
package com.belrorio.textsplitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belrorio.textsplitter.util.AdsHelper;
import com.belrorio.textsplitter.util.Constants;
import com.belrorio.textsplitter.util.Globals;
import com.belrorio.textsplitter.util.TextHelper;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for every button that initViews registers, and receives purchase updates because
 * it is passed to the billing client builder as the listener.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingDynamics, ActivityDynamics, View.OnClickListener {

	public final static String TAG = "MainActivity";

	private Toolbar tTopBar;
	private EditText eText;
	private EditText eSplit;
	private Button bSplit;
	private EditText eReplaceAll;
	private EditText eReplacement;
	private Button bReplaceAll;
	private ImageButton bUndo;
	private ImageButton bRedo;
	private ImageButton bReset;
	private ImageButton bSave;
	private ImageButton bList;
	private ImageButton bTopFocus;
	private ImageButton bBottomFocus;
	private ImageButton bCopy;
	private ImageButton bShare;
	private ImageButton bPreview;

	private Resources res;
	private Activity activity;
	private ProgressDialog pDialog;

	/**
	 * Set true only when billing setup returns OK, and false when the service disconnects;
	 * executeBillingRequest reads it to choose between running a request now and reconnecting
	 * first.
	 */
	private boolean mIsBillingServiceConnected;
	private BillingClient mBillingClient;
	private FrameLayout adContainerView;
	private AdView mAdView;
	private ConsentForm consentForm;

	/**
	 * These four fields are filled only in onCreate from preferences; later edits are saved by the
	 * text watchers straight to preferences and do not update these fields.
	 */
	private String currentText = "";
	private String currentSplitRegex = "";
	private String currentReplaceAllRegex = "";
	private String currentReplacement = "";

	/**
	 * Static, so the history and its index outlive one activity instance within the process;
	 * changeIndex points at the entry now shown and is 0 while the list is empty.
	 */
	private static List<String> listChanges = new ArrayList<>();
	private static int changeIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tTopBar = findViewById(R.id.tTopBar);
		setSupportActionBar(tTopBar);

		activity = this;
		res = getResources();

		initViews();

		// On first launch the text and both replace fields start empty, and the split field starts
		// with the two characters backslash and n, which as a regex matches a line break.
		currentText = Globals.loadStringPreferences(Constants.TEXT_XML_KEY, Constants.GENERAL_XML_FILENAME, activity, "");

		currentSplitRegex = Globals.loadStringPreferences(Constants.SPLIT_REGEX_XML_KEY, Constants.GENERAL_XML_FILENAME, activity, "\\n");

		currentReplaceAllRegex = Globals.loadStringPreferences(Constants.REPLACE_ALL_REGEX_XML_KEY, Constants.GENERAL_XML_FILENAME, activity, "");

		currentReplacement = Globals.loadStringPreferences(Constants.REPLACEMENT_XML_KEY, Constants.GENERAL_XML_FILENAME, activity, "");

		// The fields are filled before setListeners attaches the watchers, so restoring them does
		// not write the same values straight back to preferences.
		eText.setText(currentText);
		eSplit.setText(currentSplitRegex);
		eReplaceAll.setText(currentReplaceAllRegex);
		eReplacement.setText(currentReplacement);

		setListeners();

		Intent intent = getIntent();

		String action = intent.getAction();

		String type = intent.getType();

		// Only ACTION_SEND with the plain-text MIME type is handled; other actions or types leave
		// the restored text in place.
		if (action != null && Intent.ACTION_SEND.equals(action) && type != null) {

			if (Constants.PLAIN_TEXT_MIME_TYPE.equals(type)) {

				handleSendText(intent);
			}
		}

		// Billing starts after the views exist because its callback chain ends in initAds, which
		// finds and shows the ad container.
		initBillingClient();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String action = intent.getAction();

		String type = intent.getType();

		if (action != null && Intent.ACTION_SEND.equals(action) && type != null) {

			if (Constants.PLAIN_TEXT_MIME_TYPE.equals(type)) {

				handleSendText(intent);
			}
		}
	}

	private void handleSendText(Intent intent) {

		// When the intent carries no text extra this is null and nothing changes; otherwise the
		// shared text replaces the editor content and becomes the newest history entry.
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

		if (sharedText != null) {
			// Update UI to reflect text being shared
			eText.setText(sharedText);

			addChange(sharedText);
		}
	}

	@Override
	public void initBillingClient() {

		// Pending purchases must be enabled before the billing library builds a client; passing
		// this routes purchase updates to onPurchasesUpdated.
		mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

		// The product query runs only once setup reports OK; a failed setup does nothing further
		// here.
		startBillingConnection(new Runnable() {

			@Override
			public void run() {

				Log.d(TAG, "Setup successful. Querying inventory.");

				getBillingProducts();
			}
		});
	}

	@Override
	public void startBillingConnection(final Runnable executeOnSuccess) {

		mBillingClient.startConnection(new BillingClientStateListener() {

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {

				Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

				// Any other response code leaves the flag false and drops executeOnSuccess, so the
				// request it carried is not retried by this listener.
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

					mIsBillingServiceConnected = true;

					if (executeOnSuccess != null) {

						executeOnSuccess.run();
					}
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// The next executeBillingRequest call sees false and reconnects before running its
				// request.
				mIsBillingServiceConnected = false;
			}
		});
	}

	@Override
	public void executeBillingRequest(Runnable runnable) {

		// A request made while disconnected is handed to startBillingConnection and runs only
		// after a successful setup.
		if (mIsBillingServiceConnected) {

			runnable.run();

		} else {

			startBillingConnection(runnable);
		}
	}

	@Override
	public void getBillingProducts() {

		// Make the list of products that should be queried at Google Play
		List<String> skuList = new ArrayList<> ();

		// The same product id string serves as the preference key under which queryPurchases
		// stores ownership.
		skuList.add("com.belrorio.textsplitter.inapp.premium");

		querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList);
	}

	@Override
	public void querySkuDetailsAsync(final String itemType, final List<String> skuList) {

		executeBillingRequest(new Runnable() {

			@Override
			public void run() {

				// SkuDetailsResponseListener is called when the query is completed
				SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {

					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

						// The returned details are not read; a successful response only moves the
						// chain on to the purchase query.
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

							// Process the result.
							queryPurchases(itemType);
						}
					}
				};

				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

				params.setSkusList(skuList).setType(itemType);

				mBillingClient.querySkuDetailsAsync(params.build(), listener);
			}
		});
	}

	@Override
	public void queryPurchases(final String itemType) {

		executeBillingRequest(new Runnable() {

			@Override
			public void run() {

				// The user is considered not premium until the query has finished
				Globals.savePreferences("com.belrorio.textsplitter.inapp.premium", false, "inapp", activity);

				mBillingClient.queryPurchasesAsync(itemType, new PurchasesResponseListener() {

					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

							// Each owned purchase containing the premium id overwrites the flag; a
							// purchase that is still pending stores false, and if several match,
							// the last one wins.
							for (Purchase purchase : list) {

								ArrayList<String> skus = purchase.getSkus();

								int purchaseState = purchase.getPurchaseState();

								// Check if Premium Product is owned
								if (skus.contains("com.belrorio.textsplitter.inapp.premium")) {

									Globals.savePreferences("com.belrorio.textsplitter.inapp.premium", purchaseState == Purchase.PurchaseState.PURCHASED, "inapp", activity);

								} else if (skus.contains("android.test.purchased")) {

								}
							}
						}

						// Runs whatever the response code, so ads are considered even after a
						// failed query; initAds itself returns early for premium users.
						initAds();
					}
				});
			}
		});
	}

	@Override
	public void handlePurchase(Purchase purchase) {}

	@Override
	public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener acknowledgeListener) {}

	@Override
	public void consumePurchase(String purchaseToken) {}

	@Override
	public void initiatePurchaseFlow(final String skuId) {}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {}

	@Override
	public void endBillingConnection() {

		// The client is ended and cleared whether or not it finished connecting.
		if (mBillingClient != null) {

			mBillingClient.endConnection();
			mBillingClient = null;
		}
	}

	/**
	 * Asks for the current consent status, stores whether the request comes from the EEA or an
	 * unknown location, and then shows the form, loads ads, or does nothing depending on the
	 * status.
	 */
	public void getConsentStatus() {

		ConsentInformation consentInformation = ConsentInformation.getInstance(activity);

		String[] publisherIds = {"pub-0000000000000000"};

		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {

				boolean isRequestLocationInEeaOrUnknown = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();

				Globals.savePreferences(Constants.IS_EEA_OR_UNKNOWN_XML_KEY, isRequestLocationInEeaOrUnknown, Constants.GENERAL_XML_FILENAME, activity);

				// Rebuilds the options menu so onCreateOptionsMenu reads the flag just saved and
				// shows or hides the consent item.
				invalidateOptionsMenu();

				if (isRequestLocationInEeaOrUnknown) {

					// UNKNOWN opens the form and PERSONALIZED or NON_PERSONALIZED load the
					// matching banner; any other status loads no ads.
					switch (consentStatus) {

						case UNKNOWN:

							// GDPR country detected
							displayConsentForm();

							break;

						case PERSONALIZED:

							initAds(true);

							break;

						case NON_PERSONALIZED:

							initAds(false);

							break;

						default:

							break;
					}

				} else {

					// Loading general ads
					initAds(true);
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {

				Log.e(TAG, "Error updating consent info: " + errorDescription);

				// When the update fails, the status stored through AdsHelper decides the ad type
				// instead.
				initDefaultAdsConfiguration();
			}
		});
	}

	public void displayConsentForm() {

		URL privacyUrl = null;

		try {
			privacyUrl = new URL("https://legal.example/p/privacy-policy-general.html");

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		// The form is kept in a field because the loaded callback must call show on it; load below
		// is asynchronous and the form appears only from onConsentFormLoaded.
		consentForm = new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {

			@Override
			public void onConsentFormLoaded() {

				// Consent form loaded successfully
				// Show the consent form to prompt the user for consent
				try {

					consentForm.show();

				} catch (Exception e) {

					e.printStackTrace();

					// If showing the loaded form throws, non-personalized ads are loaded so the
					// banner is not left empty.
					initAds(false);
				}
			}

			@Override
			public void onConsentFormOpened() {
				// Consent form was displayed
			}

			@Override
			public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

				// Choosing ad-free opens the premium screen while non-personalized ads still load
				// behind it.
				if (userPrefersAdFree) {

					// Offer the premium option and meanwhile load non-personalized ads
					startPremiumActivity(res.getString(R.string.go_premium_be_happy), res.getString(R.string.go_premium));

					initAds(false);

				} else {

					// If the user agreed to see personalized ads or not
					boolean isPersonalized = AdsHelper.isPersonalizedAds(consentStatus);

					AdsHelper.setConsentStatus(activity, isPersonalized);

					// Load ads
					initAds(isPersonalized);
				}
			}

			@Override
			public void onConsentFormError(String errorDescription) {

				// Consent form error loading

				Log.e(TAG, "Error loading consent form: " + errorDescription);
			}
		})
				.withPersonalizedAdsOption()
				.withNonPersonalizedAdsOption()
				.withAdFreeOption()
				.build();

		consentForm.load();
	}

	/**
	 * Used when consent info cannot be fetched: UNKNOWN leads to non-personalized ads, and any
	 * other stored status is mapped by AdsHelper.isPersonalizedAds.
	 */
	public void initDefaultAdsConfiguration() {

		ConsentStatus consentStatus = AdsHelper.getConsentStatus(activity);

		boolean isPersonalizedAds = AdsHelper.isPersonalizedAds(consentStatus);

		if (consentStatus.equals(ConsentStatus.UNKNOWN)) {

			// No stored preference: load non-personalized ads
			initAds(false);

		} else {

			//do something specific based on their preference
			initAds(isPersonalizedAds);
		}
	}

	/**
	 * Entry point after the purchase query: premium users get neither consent handling nor ads.
	 */
	public void initAds() {

		if (Globals.isPremiumUser(activity)) {

			return;
		}

		getConsentStatus();
	}

	/**
	 * Initializes the ads SDK, reveals the container and posts loadBanner; any exception is
	 * printed and no banner is loaded.
	 */
	public void initAds(final boolean isPersonalizedAds) {

		try {

			// Initialize the Mobile Ads SDK.
			MobileAds.initialize(this, new OnInitializationCompleteListener() {

				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {}
			});

			adContainerView = findViewById(R.id.ad_view_container);

			adContainerView.setVisibility(View.VISIBLE);

			// Since we're loading the banner based on the adContainerView size, we need to wait until this
			// view is laid out before we can get the width.
			adContainerView.post(new Runnable() {
				@Override
				public void run() {
					loadBanner(isPersonalizedAds);
				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Destroys the previous banner and clears the container first, so repeated calls, for example
	 * after a consent change, leave exactly one AdView in it.
	 */
	private void loadBanner(final boolean isPersonalizedAds) {

		// Destroys an earlier banner before it is replaced.
		if (mAdView != null) {

			mAdView.destroy();
		}

		// Create a new ad view.
		mAdView = new AdView(this);

		mAdView.setAdUnitId(res.getString(R.string.ads_main_banner_id));

		adContainerView.removeAllViews();

		adContainerView.addView(mAdView);

		// Get the adaptive ad size.
		AdSize adSize = getAdSize();

		// Set the adaptive ad size on the ad view.
		mAdView.setAdSize(adSize);

		// Start loading the ad with a GDPR-compliant request.
		mAdView.loadAd(AdsHelper.getAdRequest(isPersonalizedAds));
	}

	// Determine the screen width to use for the ad width.
	private AdSize getAdSize() {

		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();

		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;

		float density = outMetrics.density;

		// Converts pixels to density-independent width; for example 1080 px at density 2.75 gives
		// 392.7, which the cast truncates to 392.
		int adWidth = (int) (widthPixels / density);

		// Anchored adaptive banner for the current orientation.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Called from onResume: if the user became premium meanwhile, the banner is destroyed and the
	 * container hidden; otherwise the banner paused in onPause resumes. Nothing happens before a
	 * banner exists.
	 */
	public void refreshAd() {

		try {

			if (mAdView != null) {

				if (Globals.isPremiumUser(activity)) {

					mAdView.destroy();
					mAdView = null;
					adContainerView.removeAllViews();
					adContainerView.setVisibility(View.GONE);

				} else {

					mAdView.resume();
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/** Called when leaving the activity. */
	@Override
	public void onPause() {

		super.onPause();

		if (mAdView != null) {

			// Pairs with the resume call in refreshAd.
			mAdView.pause();
		}
	}

	/** Called when returning to the activity. */
	@Override
	public void onResume() {

		super.onResume();

		refreshAd();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		releaseResources();
	}

	/**
	 * Each button routes to onClick; the closing refreshChanges sets undo/redo visibility from the
	 * static history, which may already hold entries from an earlier instance.
	 */
	private void initViews() {

		eText = findViewById(R.id.eText);
		eSplit = findViewById(R.id.eSplit);
		bSplit = findViewById(R.id.bSplit);
		bSplit.setOnClickListener(this);
		eReplaceAll = findViewById(R.id.eReplaceAll);
		eReplacement = findViewById(R.id.eReplacement);
		bReplaceAll = findViewById(R.id.bReplaceAll);
		bReplaceAll.setOnClickListener(this);
		bUndo = findViewById(R.id.bUndo);
		bUndo.setOnClickListener(this);
		bRedo = findViewById(R.id.bRedo);
		bRedo.setOnClickListener(this);
		bReset = findViewById(R.id.bReset);
		bReset.setOnClickListener(this);
		bSave = findViewById(R.id.bSave);
		bSave.setOnClickListener(this);
		bList = findViewById(R.id.bList);
		bList.setOnClickListener(this);
		bTopFocus = findViewById(R.id.bTopFocus);
		bTopFocus.setOnClickListener(this);
		bBottomFocus = findViewById(R.id.bBottomFocus);
		bBottomFocus.setOnClickListener(this);
		bCopy = findViewById(R.id.bCopy);
		bCopy.setOnClickListener(this);
		bShare = findViewById(R.id.bShare);
		bShare.setOnClickListener(this);
		bPreview = findViewById(R.id.bPreview);
		bPreview.setOnClickListener(this);

		refreshChanges();
	}

	/**
	 * Each watcher writes the whole field to preferences after every change, including
	 * programmatic setText calls from undo, redo, reset and replace-all.
	 */
	public void setListeners() {

		eText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {

				Globals.savePreferences(Constants.TEXT_XML_KEY, s.toString(), Constants.GENERAL_XML_FILENAME, activity, "");
			}
		});

		eSplit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {

				Globals.savePreferences(Constants.SPLIT_REGEX_XML_KEY, s.toString(), Constants.GENERAL_XML_FILENAME, activity, "");
			}
		});

		eReplaceAll.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {

				Globals.savePreferences(Constants.REPLACE_ALL_REGEX_XML_KEY, s.toString(), Constants.GENERAL_XML_FILENAME, activity, "");
			}
		});

		eReplacement.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {

				Globals.savePreferences(Constants.REPLACEMENT_XML_KEY, s.toString(), Constants.GENERAL_XML_FILENAME, activity, "");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_main, menu);

		MenuItem goPremiumItem = menu.findItem(R.id.goPremium);
		MenuItem changeConsent = menu.findItem(R.id.changeConsent);

		// The title shows premium status, and the consent item is visible only to non-premium
		// users whose request location was stored as EEA or unknown.
		boolean isPremiumUser = Globals.isPremiumUser(this);
		boolean isRequestLocationInEeaOrUnknown = Globals.isRequestLocationInEeaOrUnknown(this);

		goPremiumItem.setTitle(isPremiumUser ? R.string.premium_user : R.string.go_premium);
		changeConsent.setVisible(isRequestLocationInEeaOrUnknown && !isPremiumUser);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The up button closes this activity.
		if (id == android.R.id.home) {

			activity.finish();

		} else if (id == R.id.privacyPolicy) {

			// Browser, store, more-apps and email actions first check connectivity and show the
			// not-online toast instead of launching.
			if (Globals.isConnected(activity)) {

				Globals.startExternalActivity("https://legal.example/p/privacy-policy-general.html", android.content.Intent.ACTION_VIEW, activity);

			} else {

				Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
			}

		} else if (id == R.id.termsAndConditions) {

			if (Globals.isConnected(activity)) {

				Globals.startExternalActivity("https://legal.example/p/terms-and-conditions.html", android.content.Intent.ACTION_VIEW, activity);

			} else {

				Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
			}

		} else if (id == R.id.changeConsent) {

			displayConsentForm();

		} else if (id == R.id.goPremium) {

			startPremiumActivity(res.getString(R.string.go_premium_be_happy), res.getString(R.string.go_premium));

		} else if (id == R.id.rate) {

			if (Globals.isConnected(activity)) {

				Globals.startExternalActivity(Constants.PLAY_STORE_APP_LINK, android.content.Intent.ACTION_VIEW, activity);

			} else {

				Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
			}

		} else if (id == R.id.share) {

			Globals.startExternalActivity(Constants.WEB_APP_LINK, activity);

		} else if (id == R.id.moreApps) {

			if (Globals.isConnected(activity)) {

				Globals.startExternalActivity(Constants.DEVELOPER_CONSOLE_LINK, android.content.Intent.ACTION_VIEW, activity);

			} else {

				Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
			}

		} else if (id == R.id.emailSupport) {

			if (Globals.isConnected(activity)) {

				Globals.startEmailActivity(activity, new String[]{Constants.SUPPORT_EMAIL}, Globals.getSupportEmailSubject(activity), "");

			} else {

				Globals.showToastMessage(Globals.getStringFromResources(R.string.not_online, activity), activity);
			}
		}

		return false;
	}

	/**
	 * Reads the text before any branch runs, so reset can still record the content it is about to
	 * clear.
	 */
	@Override
	public void onClick(View v) {

		// text to split
		String lastText = eText.getText().toString();

		int id = v.getId();

		if (id == R.id.bSplit) {

			String split = eSplit.getText().toString();

			// When Globals.isValidValue rejects the text, a toast is shown and the list screen is
			// not opened.
			if (!Globals.isValidValue(lastText)) {

				Globals.showToastMessage(Globals.getStringFromResources(R.string.no_text_error, activity), activity);

				return;
			}

			Bundle b = new Bundle();

			// The text and split regex travel under the keys TEXT and SPLIT; renaming them changes
			// what the started activity receives.
			b.putString("TEXT", lastText);

			b.putString("SPLIT", split);

			Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_NEW_TASK, ListTextsActivity.class);

		} else if (id == R.id.bReplaceAll) {

			replaceAll();

		} else if (id == R.id.bUndo) {

			previousChange();

		} else if (id == R.id.bRedo) {

			nextChange();

		} else if (id == R.id.bReset) {

			// Example: history ["a"] at index 0 with the editor showing "ab"; addChange("ab")
			// appends it, then addChange("") appends the empty state, giving ["a","ab",""] at
			// index 2, so undo restores "ab". If the editor still showed "a", the first call is
			// skipped as a duplicate.
			eText.setText("");

			addChange(lastText);

			addChange("");

		} else if (id == R.id.bSave || id == R.id.bList) {



		} else if (id == R.id.bTopFocus) {

			eText.requestFocus();

			// Moving the cursor to offset 0 or to the text length scrolls the field to its top or
			// bottom.
			eText.setSelection(0);

		} else if (id == R.id.bBottomFocus) {

			eText.requestFocus();

			eText.setSelection(eText.getText().length());

		} else if (id == R.id.bCopy) {

			if (Globals.isValidValue(lastText)) {

				Globals.copyToClipboard(lastText, activity);
			}

		} else if (id == R.id.bShare) {

			if (Globals.isValidValue(lastText)) {

				Globals.startExternalActivity(lastText, activity);
			}

		} else if (id == R.id.bPreview) {

			if (Globals.isValidValue(lastText)) {

				Bundle b = new Bundle();

				b.putString("TEXT", eText.getText().toString());

				Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_NEW_TASK, TextActivity.class);
			}
		}
	}

	/**
	 * Checks the inputs on the UI thread and starts the background task only if all checks pass.
	 */
	public void replaceAll() {

		String lastText = eText.getText().toString();

		String replaceAll = eReplaceAll.getText().toString();

		String replacement = eReplacement.getText().toString();

		if (!Globals.isValidValue(lastText)) {

			Globals.showToastMessage(Globals.getStringFromResources(R.string.no_text_error, activity), activity);

			return;
		}

		if (!Globals.isValidValue(replaceAll)) {

			Globals.showToastMessage(Globals.getStringFromResources(R.string.no_regex_error, activity), activity);

			return;
		}

		// A plain substring test, not a regex match: pattern "a" with replacement "ba" is
		// rejected, while pattern "a+" with replacement "a" is allowed.
		if (Globals.isValidValue(replacement) && replacement.contains(replaceAll)) {

			Globals.showToastMessage(Globals.getStringFromResources(R.string.replacement_contain_regex_error, activity), activity);

			return;
		}

		ReplaceAll replaceAllTask = new ReplaceAll();

		replaceAllTask.execute();
	}

	/**
	 * onPreExecute records the current text and shows the progress dialog, doInBackground runs
	 * TextHelper.replaceAll, and onPostExecute applies and records the result before closing the
	 * dialog.
	 */
	class ReplaceAll extends AsyncTask<Long, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			addChange(eText.getText().toString());

			setProgressDialog(true);
		}

		@Override
		protected String doInBackground(Long... params) {

			return TextHelper.replaceAll(eText.getText().toString(), eReplaceAll.getText().toString(), eReplacement.getText().toString(), 0, false);
		}

		@Override
		protected void onPostExecute(String modifiedText) {

			String lastText = eText.getText().toString();

			// Example: text "a-b", pattern "-", replacement "+" gives "a+b", which differs, so it
			// is shown and appended; a null or unchanged result leaves the text and history as
			// they are.
			if (modifiedText != null && !modifiedText.equals(lastText)) {

				eText.setText(modifiedText);

				addChange(modifiedText);
			}

			setProgressDialog(false);
		}
	}

	/**
	 * Moves one step back and shows that entry; the setText fires only the preference watcher, so
	 * navigating never adds to the history.
	 */
	public void previousChange() {

		if (listChanges == null) {

			return;
		}

		if (changeIndex - 1 < 0) {

			return;
		}

		changeIndex--;

		eText.setText(listChanges.get(changeIndex));

		refreshChanges();
	}

	public void nextChange() {

		if (listChanges == null) {

			return;
		}

		// Example: with three entries and index 2, 3 is greater than 2, so there is nothing to
		// redo.
		if (changeIndex + 1 > listChanges.size() - 1) {

			return;
		}

		changeIndex++;

		eText.setText(listChanges.get(changeIndex));

		refreshChanges();
	}

	/**
	 * Null values are ignored; otherwise entries after the current index are dropped, and the
	 * value is appended and becomes current unless it equals the current entry.
	 */
	public void addChange(String newValue) {

		if (newValue == null) {

			return;
		}

		if (listChanges == null) {

			return;
		}

		// Check if undos were done
		if (changeIndex >= 0 && changeIndex < listChanges.size() - 1) {

			// Keep the states up to the current one and drop the redo history
			listChanges.subList(changeIndex + 1, listChanges.size()).clear();

			refreshChanges();
		}

		// The size check keeps get from running on an empty list, where index 0 is out of range;
		// duplicates are checked only against the current entry, not the whole list.
		if (changeIndex < listChanges.size() && newValue.equals(listChanges.get(changeIndex))) {

			return;
		}

		listChanges.add(newValue);

		changeIndex = listChanges.size() - 1;

		refreshChanges();
	}

	public void resetChanges() {

		if (listChanges == null) {

			return;
		}

		// Index 0 on an empty list matches the state the static fields start in.
		listChanges.clear();

		changeIndex = 0;

		refreshChanges();
	}

	public void refreshChanges() {

		// Both buttons are hidden first so each call sets them from scratch; when
		// Globals.isValidValue rejects the list they stay hidden.
		bUndo.setVisibility(View.INVISIBLE);
		bRedo.setVisibility(View.INVISIBLE);

		if (!Globals.isValidValue(listChanges)) {

			return;
		}

		// Undo needs an entry before the index and redo one after it; for example two entries at
		// index 1 show only undo.
		if (changeIndex > 0) {

			bUndo.setVisibility(View.VISIBLE);
		}

		if (changeIndex < listChanges.size() - 1) {

			bRedo.setVisibility(View.VISIBLE);
		}
	}

	public void setProgressDialog(final boolean showProgressDialog) {

		try {

			if (showProgressDialog) {

				// A single dialog is created once and reused for each replace-all run.
				if (pDialog == null) {

					pDialog = new ProgressDialog(activity);
				}

				pDialog.setMessage(res.getString(R.string.processing));

				pDialog.setIndeterminate(false);

				pDialog.setCancelable(false);

				pDialog.show();

			} else {

				dismissProgressDialog();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void dismissProgressDialog() {

		try {

			// Dismisses only a dialog that exists and is showing; any exception is printed rather
			// than thrown.
			if (pDialog != null && pDialog.isShowing()) {

				pDialog.dismiss();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void startPremiumActivity(String title, String message) {

		Bundle b = new Bundle();

		// Callers pass the go_premium_be_happy text as the title and go_premium as the message.
		b.putString("PREMIUM_TITLE", title);

		b.putString("PREMIUM_MESSAGE", message);

		Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_NEW_TASK, PremiumActivity.class);
	}

	private void showDialogConfirmation(final Runnable runnable, String title, String message) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(title);

		alert.setMessage(message);

		alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// The runnable runs before the dialog is dismissed, and only for the positive
				// button; the neutral no button just dismisses.
				if (runnable != null) {

					runnable.run();
				}

				dialog.dismiss();
			}
		});

		alert.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.dismiss();
			}
		});

		alert.create().show();
	}

	@Override
	public void releaseResources() {

		// Called from onDestroy: ends the billing connection, closes any progress dialog and
		// destroys the banner.
		endBillingConnection();

		dismissProgressDialog();

		if (mAdView != null) {

			mAdView.destroy();
		}
	}
}
