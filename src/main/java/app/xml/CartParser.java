/*
 * Reads cart and express-shipping XML from a pull parser into a cart object or a totals array.
 * parseCart walks every event once. Product start tags become ProductAttribute entries through
 * parseProduct, attribute elements inside an open product attach values to it, and alert and price
 * tags fill cart-level fields. Text is buffered for the information end tag. parseExpressTotals
 * reads only the three amount attributes of express tags. A number that fails to parse keeps its
 * prior value, and parse or I/O errors are logged and return what was read so far.
 */
package app.xml;

import android.text.Html;

import com.cyvetra.android.webservices.controller.TTCartController.CartItem;
import com.cyvetra.android.webservices.controller.TTCartController.ProductAttribute;
import com.cyvetra.android.webservices.controller.TTCartController.ProductAttribute.AttributeValue;

import java.io.IOException;

import app.res.TTSdkConfig;

import app.util2.AppUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CartParser {
	
	private static CartParser Instance;

	public static CartParser getInstance() {
		if(Instance == null) {
			Instance = new CartParser();
		}
		return Instance;
	}

	private CartParser() {}
	
	/**
	 * Copies a product start tag's attributes by name, matched case-sensitively; unknown names are
	 * ignored.
	 */
	private ProductAttribute parseProduct(XmlPullParser xpp) {
		ProductAttribute product = new ProductAttribute();
		
		for(int i=0; i <xpp.getAttributeCount(); i++) {
			String att = xpp.getAttributeName(i);
			String val = xpp.getAttributeValue(i);
			
			switch (att) {
			case "permalink":
				product.permalink = val;
				break;
				
			case "title":
				product.title = val;
				break;
				
			case "name":
				product.productCode = val;
				break;
				
			case "quantity":
				// Only digit strings are parsed, so "3" sets 3 while "-1" or "2.0" leave quantity
				// unchanged. A digit string too long for an int, such as "99999999999", still
				// throws from parseInt, and the exception reaches the catch in parseCart.
				if(val.matches("\\d+")) {
					product.quantity = Integer.parseInt(val);
				} 
				
				break;
				
			case "o_unit_price":
				// A missing attribute makes parseFloat fail on null and a malformed number fails
				// to parse; either way the price keeps its default.
				try {
		    		product.originalUnitPrice = Float.parseFloat(xpp.getAttributeValue(null, "o_unit_price"));
		    	} catch(Exception e) {
		    		if(TTSdkConfig.isDebugEnabled()) {
		    			e.printStackTrace();
		    		}
		    	}
				
				break;
				
			case "unit_price":
				try {
		    		product.unitPrice = Float.parseFloat(xpp.getAttributeValue(null, "unit_price"));
		    	} catch(Exception e) {
		    		if(TTSdkConfig.isDebugEnabled()) {
		    			e.printStackTrace();
		    		}
		    	}
				
				break;
			}
		}
		 
		return product;
	}
	
	/**
	 * [0]: total_amount
	 * [1]: final_amount
	 * [2]: shipping_amount
	 */
	public double[] parseExpressTotals(XmlPullParser xpp) {
		
		// Each slot starts at 100000 and is replaced only when its own attribute parses, so an
		// express tag with total_amount="12.5" and no final_amount returns {12.5, 100000, 100000}.
		double[] totals = new double[] {100000, 100000, 100000};
		
		if(xpp == null) {
			return totals;
		}
		
		try {
			xpp.getEventType();

			     while (true) {
			    int eventType = xpp.next();

			    if (eventType == XmlPullParser.END_DOCUMENT) {
			     break;
			    }

			    switch (eventType) {
			    case XmlPullParser.START_TAG:
			    	String tagName = xpp.getName();
				     
				     // Each express tag overwrites the slots it can parse, so with several express
				     // tags the last value that parses wins for each slot.
				     if(tagName.equals("express")) {
				    	 try {
				    		 totals[0] = Double.parseDouble(xpp.getAttributeValue(null, "total_amount"));
				    	 } catch(Exception e) {
				    		 
				    	 }
				    	 
				    	 try {
				    		 totals[1] = Double.parseDouble(xpp.getAttributeValue(null, "final_amount"));
				    	 } catch(Exception e) {
				    		 
				    	 }
				    	 
				    	 try {
				    		 totals[2] = Double.parseDouble(xpp.getAttributeValue(null, "shipping_amount"));	 
				    	 } catch(Exception e) {
				    		 
				    	 }
				     } 

				     
			    	break;
			    }
			    }
		} catch (XmlPullParserException e) {
		    TTSdkConfig.log(e);
		} catch (IOException e) {
		    TTSdkConfig.log(e);
		}
		
		return totals;
		
	}
	
	
	public CartItem parseCart(XmlPullParser xpp) {
		CartItem cart = new CartItem();
		
		if(xpp == null) {
			return cart;
		}
		
		try {
			String tagName = "";
			xpp.getEventType();
			boolean inProduct = false;
			ProductAttribute product = null;
			StringBuffer sb = new StringBuffer();

			     while (true) {
			    int eventType = xpp.next();

			    if (eventType == XmlPullParser.END_DOCUMENT) {
			     break;
			    }

			    // Text events have no name, so tagName keeps the last element name seen and the
			    // text branch can tell which element its text follows.
			    if(xpp.getName() != null) {
			    	tagName = xpp.getName();
			    }
			    
			    switch (eventType) {
			    case XmlPullParser.START_TAG:
			    	if(tagName.equals("product")) {
			    		// If parseProduct throws, the product is not added and inProduct and
			    		// product keep their earlier values.
			    		try {
				    		cart.addAttribute(parseProduct(xpp));
				    		inProduct = true;
				    		// Later attribute tags append to this last entry of the cart's
				    		// attribute list.
				    		product = cart.getAttributes().get(cart.getAttributes().size() - 1);
				    	} catch(Exception e) {
				    		if(TTSdkConfig.isDebugEnabled()) {
				    			e.printStackTrace();
				    		}
				    	}
			    	} else if(tagName.equals("alert")) {
			    		try {
			    			cart.name = xpp.getAttributeValue(null, "title");
			    			cart.description = xpp.getAttributeValue(null, "message");
				    	} catch(Exception e) {
				    		e.printStackTrace();
				    	}
			    	} else if(tagName.equals("price")) {
			    		try {
			    			cart.price = Float.parseFloat(xpp.getAttributeValue(null, "total_amount"));
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		try {
			    			cart.payPrice = Float.parseFloat(xpp.getAttributeValue(null, "final_amount"));
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		try {
			    			cart.shippingFee = Float.parseFloat(xpp.getAttributeValue(null, "shipping_amount"));
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		try {
			    			cart.subtotal = Float.parseFloat(xpp.getAttributeValue(null, "subtotal_amount"));
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		cart.couponTitle = xpp.getAttributeValue(null, "coupon_title");
			    		cart.currency = xpp.getAttributeValue(null, "currency");
			    		// A missing or non-numeric dexpress_amount or o_subtotal_amount leaves
			    		// that amount at its default.
			    		try {
			    			cart.dexpressFee = Float.parseFloat(xpp.getAttributeValue(null, "dexpress_amount"));
				    	} catch(Exception e) {
				    		
				    	}
			    		cart.dexpressTitle = xpp.getAttributeValue(null, "dexpress_title");
			    		try {
			    			cart.salePrice = Float.parseFloat(xpp.getAttributeValue(null, "o_subtotal_amount"));
				    	} catch(Exception e) {
				    		
				    	}
			    	} else if(tagName.equals("attribute")) {
			    		// Attribute tags outside a product element are skipped.
			    		if(inProduct && product != null) {
			    			product.values.add(new AttributeValue(xpp));
			    		}
			    	}
			    	
			    	// no break: start tags also run the text handling below
			    case XmlPullParser.TEXT:
			    	// A start tag normally reports no text, so on the fall-through this only
			    	// empties the buffer; a text event replaces its contents.
			    	if (sb.length() > 0) 
				    	sb.delete(0, sb.length());
				     
				    if (xpp.getText() != null)
				    	sb.append(xpp.getText());
				    
				    // Non-blank text following a price tag is converted from HTML to plain text
				    // for description2. The literal two characters "/n" are removed before the
				    // blank check.
				    if(tagName.equals("price") && xpp.getText() != null && !AppUtils.isNullOrNullString(xpp.getText().replace("/n", "").trim())) {
				    	cart.description2 = Html.fromHtml(xpp.getText()).toString();
				    }

			    	break;

			    case XmlPullParser.END_TAG:
			     // Closing a product stops further attribute tags from attaching to it.
			     if(tagName.equalsIgnoreCase("product")) {
			      inProduct = false;
			      product = null;
			     } else if (tagName.equals("information")) 
			       cart.couponDescription = sb.toString();
			     break;
			    }
			    }
		} catch (XmlPullParserException e) {
		    TTSdkConfig.log(e);
		} catch (IOException e) {
		    TTSdkConfig.log(e);
		}
		
		return cart;
	}
}
