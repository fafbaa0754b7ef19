/*
 * Holds shared service objects as static constants, each fetched once through its class's
 * getInstance() when this class first loads. Several constants come from the same getInstance()
 * call, so they name whatever object that call returns. flush cancels all requests on the shared
 * web-service client. ActivityAction adapts the server response handler so that subclasses receive
 * only the final status and messages through one abstract method.
 */
package app.services;

import android.app.Activity;

import com.cyvetra.android.webservices.controller.TTCartController;

import api.AlertApi;
import api.BonusApi;
import api.CartApi;
import api.ConfigApi;
import api.CouponApi;
import api.DeviceApi;
import api.ImageApi;
import api.LogApi;
import api.MemberApi;
import api.OrderApi;
import api.ProductApi;
import api.ProjectApi;
import api.SmsApi;

import app.format.CheckEvent;
import app.http.WebServiceClient;
import app.net.ServerResponseHandler;

public class EditorServices {
	/**
	 * Initialized in declaration order during class initialization, so each getInstance() call
	 * runs when this class is first used.
	 */
	public static final AlertApi alertApi = AlertApi.getInstance();
	public static final ProductApi fontManager = ProductApi.getInstance();
	public static final ProductApi productApi = ProductApi.getInstance();
	public static final ConfigApi configApi = ConfigApi.getInstance();
	public static final ProjectApi projectApi = ProjectApi.getInstance();
	public static final TTCartController cartController = TTCartController.getInstance();
	public static final MemberApi memberApi = MemberApi.getInstance();
	public static final OrderApi orderApi = OrderApi.getInstance();
	public static final CouponApi couponApi = CouponApi.getInstance();
	public static final DeviceApi deviceApi = DeviceApi.getInstance();
	public static final DeviceApi cacheService = DeviceApi.getInstance();
	public static final SmsApi smsApi = SmsApi.getInstance();
	public static final ImageApi imageApi = ImageApi.getInstance();
	public static final BonusApi bonusApi = BonusApi.getInstance();
	public static final BonusApi bonusCouponApi = BonusApi.getInstance();
	public static final LogApi logApi = LogApi.getInstance();
	public static final TTCartController instance = TTCartController.getInstance();
	public static final TTCartController INSTANCE = TTCartController.getInstance();
	public static final TTCartController addressService = TTCartController.getInstance();
	public static final CartApi cartApi = CartApi.getInstance();

	public static void flush() {
		// Cancels pending work on the shared WebServiceClient, not on the APIs listed above.
		WebServiceClient.getInstance().cancelAll();
	}

	/**
	 * Response handler bound to an Activity, which is also passed to the base handler.
	 */
	public static abstract class ActivityAction extends ServerResponseHandler {
		private Activity activity;

		public ActivityAction(Activity activity) {
			super(activity);
			this.activity = activity;
		}

		/**
		 * Left empty, so subclasses see parsed data only through perform on completion.
		 */
		@Override
		public void onParsed(int code, String message, String errorMessage, String exception, CheckEvent format, String responseData) {
		}

		@Override
		public void onComplete() {
			// Uses the code, message and errorMessage fields inherited from
			// ServerResponseHandler.
			perform(code, message, errorMessage);
		}

		/**
		 * Receives the handler's code, message and errorMessage fields, in that order.
		 */
		public abstract void perform(int status, String successMsg, String errorMsg);
	}
}
