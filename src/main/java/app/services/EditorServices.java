package app.services;

import android.app.Activity;

import com.cyvetra.android.webservices.controller.TTCartController;

import api.AlertApi;
import api.BlogApi;
import api.BonusApi;
import api.CartApi;
import api.ConfigApi;
import api.CouponApi;
import api.DeviceApi;
import api.EventApi;
import api.ImageApi;
import api.LogApi;
import api.OrderApi;
import api.ProductApi;
import api.ProjectApi;
import api.SmsApi;

import event.CheckEvent;
import app.http.WebServiceClient;
import app.net.ServerResponseHandler;

/**
 * Each field holds the getInstance() singleton of its declared type, fetched once when this class
 * is initialised.
 */
public class EditorServices {
	public static final ConfigApi editorSettings = ConfigApi.getInstance();
	public static final ProductApi fontManager = ProductApi.getInstance();
	public static final ImageApi templateManager = ImageApi.getInstance();
	public static final SmsApi assetManager = SmsApi.getInstance();
	public static final BonusApi userSession = BonusApi.getInstance();
	public static final TTCartController cartController = TTCartController.getInstance();
	public static final AlertApi orderService = AlertApi.getInstance();
	public static final BlogApi layoutService = BlogApi.getInstance();
	public static final OrderApi imageService = OrderApi.getInstance();
	public static final CouponApi priceService = CouponApi.getInstance();
	public static final DeviceApi cacheService = DeviceApi.getInstance();
	public static final LogApi analyticsService = LogApi.getInstance();
	public static final EventApi syncService = EventApi.getInstance();
	public static final ProjectApi pricingService = ProjectApi.getInstance();
	public static final CartApi shareService = CartApi.getInstance();

	/**
	 * Cancels every pending request on the shared WebServiceClient, not only those started by one
	 * screen.
	 */
	public static void flush() {
		WebServiceClient.getInstance().cancelAll();
	}

	/**
	 * Adapts ServerResponseHandler so that subclasses implement only perform.
	 */
	public static abstract class ActivityAction extends ServerResponseHandler {
		private Activity activity2;

		public ActivityAction(Activity activity) {
			super(activity);
			activity2 = activity;
		}

		@Override
		public void onParsed(int status, String msg, String data, String rawContent, CheckEvent call, String records) {
		}

		@Override
		public void onComplete() {
			// Uses the status, successMsg and errorMsg fields inherited from
			// ServerResponseHandler.
			perform(status, successMsg, errorMsg);
		}

		public abstract void perform(int status, String successMsg, String errorMsg);
	}
}
