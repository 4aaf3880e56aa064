/*
 * Shows an interstitial ad by launching InterstitialAdActivity with a callback bound to this
 * object, then records the show on the owning InterstitialAd. The static fields hold request
 * parameter names, endpoint URLs, user-facing text, timing values in milliseconds, counters, type
 * codes and message codes as constants. No method shown here reads those fields, and onFailed and
 * onDismiss take no action.
 */
package com.altavel.adsdk;

import android.content.Context;

public class InterstitialAdImpl implements AdStateListener {
	InterstitialAd interstitialAd;
	Context context;

	static private String appIdParam = "appid";
	static private String slotIdParam = "slotid";
	static private String deviceParam = "device";
	static private String channelParam = "chn";
	static private String appParam = "app";
	static private String adTypeParam = "adt";
	static private String geoParam = "geo";
	static private String adWidthParam = "adw";
	static private String adHeightParam = "adh";
	static private String sdkName = "Altavel";
	static private String sdkVersion = "6";
	static private String miChannel = "mi";
	static private final String signKey = "YOUR_SIGN_KEY";
	static private String enabledFlag = "1";
	static private String downloadingText = "\u6b63\u5728\u4e0b\u8f7d\u4e2d...\u8bf7\u7a0d\u5019!";
	static private String downloadDoneText = "\u5df2\u4e0b\u8f7d\u5b8c\u6210,\u70b9\u51fb\u8bf7\u5b89\u88c5!";
	static private String installDoneText = "\u5df2\u5b89\u88c5\u6210\u529f,\u70b9\u51fb\u8fdb\u53bb\u63a2\u9669\u5427!";
	static private String startUpAction = "altavel_action_start_up";
	/**
	 * Durations are in milliseconds: 5000 is five seconds, 1000 is one second and 8000 is eight
	 * seconds.
	 */
	static private long retryMs = 5000;
	static private int delayMs = 1000;
	static private long loadTimeoutMs = 8000;
	/**
	 * 15 * 60 * 1000 gives 900000 ms, which is fifteen minutes.
	 */
	static private long heartIntervalMs = 15 * 60 * 1000;

	private static String urlGet = "http://api.uniplayad.com/phone/get.php";
	static private String configUrl = "http://api.uniplayad.com/phone/config.php?";
	static private String heartUrl = "http://api.uniplayad.com/phone/heart.php?";
	static private String miUrl = "http://api.uniplayad.com/phone/mi.php?";
	static private String stayUrl = "http://api.uniplayad.com/phone/stay.php";
	static private String blankUrl = "about:blank";

	private static int counter = 0;
	private static int appTypeCode = 1;
	private static int downloadTypeCode = 3;
	private static int stayTypeCode = 4;
	static private int pendingCount = 0;
	private static int errorCount = 0;
	private static int apiVersion = 1;
	static private int platformType = 1;
	/**
	 * The message codes are consecutive, from 0x100 (256) to 0x104 (260).
	 */
	private static int msgLoad = 0x100;
	private static int msgShow = 0x101;
	private static int msgClose = 0x102;
	private static int msgClick = 0x103;
	private static int msgError = 0x104;

	/**
	 * The key text has an embedded newline after each line and no trailing newline.
	 */
	private static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAytPGbwp33vhhfpVngiFS\n"
			+ "T9Pi7Z3y6gKHo2hpvaE1W6qHUyXIla8JRZe+hPY96rsVZOc0e4uZCIDVDceifWYS\n"
			+ "1xhQ/KcRfouBMCwTnJCz5jMLfnRBZICpAemRdOpnK4eSQFxPHn9brMAPvFxgFMeT\n"
			+ "qAhi5HhRJuC5IectlJvqCldUeUsnQNW2dMJCr1yL/XxsEaQCQt5iRZ5AXbAydt3Q\n"
			+ "IG9nk4tOtLwh3ST61A2ABTRel1CsFZlxqXJP04absi6GuHpWpUCC18Sxb4acH57R\n"
			+ "DA7VmC0h2A93X1JXcDX3r71oiOjyotKoyVO/eeSM2Uhwvxy3DQcymPkrg2yMxIm4\n"
			+ "CQIDAQAB";

	/**
	 * An object made with this constructor has a null interstitialAd and context, so show() needs
	 * the two-argument constructor.
	 */
	public InterstitialAdImpl() {
	}

	InterstitialAdImpl(InterstitialAd interstitialAd, Context context) {
		this.interstitialAd = interstitialAd;
		this.context = context;
	}

	@Override
	public void show() {
		InterstitialCallback callback = new InterstitialCallback(this);
		InterstitialAdActivity.launch(context, callback, null);
		// The show is tracked right after the launch call returns, before the activity has
		// actually appeared.
		interstitialAd.showTrack();
	}

	@Override
	public void onFailed() {
	}

	@Override
	public void onDismiss() {
	}

}
