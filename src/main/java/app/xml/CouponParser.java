/*
 * Collects the code, title and expiry attributes of each coupon element in an XML pull stream into
 * a list, using a lazily created shared instance.
 */
package app.xml;

import java.io.IOException;
import java.util.ArrayList;

import app.res.TTSdkConfig;

import api.CouponApi.CouponData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CouponParser {
	
	private static CouponParser Instance;
	
	public static CouponParser getInstance() {
		if(Instance == null) {
			Instance = new CouponParser();
		}
		return Instance;
	}
	
	private CouponParser() {}
	
	public ArrayList<CouponData> parseCoupons(XmlPullParser xpp) {
		// The list stays null until the first coupon tag, so a document without coupons returns
		// null rather than an empty list.
		ArrayList<CouponData> coupons = null;
		
		try {
			xpp.getEventType();
			CouponData coupon;

			     while (true) {
			    int eventType = xpp.next();

			    if (eventType == XmlPullParser.END_DOCUMENT) {
			     break;
			    }

			    switch (eventType) {
			    case XmlPullParser.START_TAG:
			    	if(xpp.getName().equals("coupon")) {
			    		if(coupons == null) {
			    			coupons = new ArrayList<>();
			    		}
			    		
			    		try {
			    			coupon = new CouponData();
			    		
				    		coupon.code = xpp.getAttributeValue(null, "code");
				    		coupon.name = xpp.getAttributeValue(null, "title");
				    		coupon.expiredAt = xpp.getAttributeValue(null, "expired_at");
				    		
				    		coupons.add(coupon);
			    		} catch(Exception e) {
			    			
			    		}
			    	}
			    	
			    	break;
			    }
			    }
		} catch (XmlPullParserException e) {
		    // A parse or I/O error is logged, and the coupons read before it are returned.
		    TTSdkConfig.log(e);
		} catch (IOException e) {
		    TTSdkConfig.log(e);
		}
		
		return coupons;
	}
	
}
