/*
 * Models an order parsed from a JSON object: its header fields, billing and coupon details, and a
 * list of shipments, each holding order lines that carry attribute values. All parsing uses the
 * org.json opt methods, so a missing string key becomes an empty string, a missing int the given
 * default, and a missing double NaN instead of an exception. A nested array entry that is not a
 * JSON object is logged and skipped, keeping the remaining entries in order.
 * OrderShipment.getDisplayItems groups a shipment's lines into AttributeSelection items by
 * splitting child lines off the parent line they reference. The order travels through a Parcel as
 * its scalar fields only.
 */
package hd.tintint.l.android.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppUtils;

public class OrderInfo implements Parcelable {

	private String billingFormat;
	private String billingFormatTitle;
	private String billingName;
	private String billingPhone;
	private String billingAddress;
	
	private String couponId;
	private String couponTitle;
	private String couponDescription;
	
	private String hint;
	
	private String gmt;
	private String id;
	private String userId;
	private String shippedAt;
	private String estShippedAt;
	private String estReceivedAt;
	private String status;
	private String statusTitle;
	/**
	 * Status flags kept as the raw ints from JSON; isCanceled, isPaid and isShipped treat only
	 * exactly 1 as true, so 2 reads as false.
	 */
	private int canceled;
	private int shipped;
	private int paid;
	private int received;
	private String createdAt;
	private String paidAt;
	/**
	 * Amounts arrive as doubles and are narrowed to float by their setters, so very precise values
	 * lose digits.
	 */
	private float finalAmount;
	private float totalAmount;
	private String thumbnail;
	
	/**
	 * Stays null when the JSON has no order_packs key; otherwise it holds one OrderShipment per
	 * object entry.
	 */
	private List<OrderShipment> packs;

	/**
	 * Fills every field through its setter from the matching snake_case key. Strings read with
	 * optString and no fallback become "" when the key is missing; flags default to 0.
	 */
	public OrderInfo(JSONObject json) {
		this.setGmt(json.optString("gmt"));
		this.setId(json.optString("id"));
		this.setUserId(json.optString("user_id"));
		this.setShippedAt(json.optString("shipped_at"));
		this.setEstShippedAt(json.optString("est_shipped_at"));
		this.setEstReceivedAt(json.optString("est_received_at"));
		this.setStatus(json.optString("status"));
		this.setStatusTitle(json.optString("status_title"));
		this.setCanceled(json.optInt("canceled", 0));
		this.setShipped(json.optInt("shipped", 0));
		this.setPaid(json.optInt("paid", 0));
		this.setReceived(json.optInt("received", 0));
		this.setCreatedAt(json.optString("created_at"));
		this.setPaidAt(json.optString("paid_at"));
		// optDouble with no fallback gives NaN for a missing or non-numeric key, and the float
		// cast keeps NaN, so callers showing amounts may see NaN.
		this.setFinalAmount(json.optDouble("final_amount"));
		this.setTotalAmount(json.optDouble("total_amount"));
		this.setThumbnail(json.optString("thumbnail"));
		this.setBillingFormat(json.optString("billing_format"));
		this.setBillingFormatTitle(json.optString("billing_format_title"));
		this.setBillingName(json.optString("billing_name"));
		this.setBillingPhone(json.optString("billing_phone"));
		this.setBillingAddress(json.optString("billing_address"));
		this.setCouponId(json.optString("coupon_id"));
		this.setCouponTitle(json.optString("coupon_title"));
		this.setCouponDescription(json.optString("coupon_description"));
		this.setHint(json.optString("hint"));
		// The has check keeps packs null, rather than an empty list, when the key is absent.
		if ( json.has("order_packs") ) {
			this.parsePacks(json.optJSONArray("order_packs"));
		}
	}

	
	public void setBillingAddress(String billingAddress) {
		this.billingAddress = billingAddress;
	}

	public void setBillingFormat(String billingFormat) {
		this.billingFormat = billingFormat;
	}

	public void setBillingFormatTitle(String billingFormatTitle) {
		this.billingFormatTitle = billingFormatTitle;
	}

	public void setBillingName(String billingName) {
		this.billingName = billingName;
	}

	public void setBillingPhone(String billingPhone) {
		this.billingPhone = billingPhone;
	}

	public void setCanceled(int canceled) {
		this.canceled = canceled;
	}

	public void setCouponDescription(String couponDescription) {
		this.couponDescription = couponDescription;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setEstReceivedAt(String estReceivedAt) {
		this.estReceivedAt = estReceivedAt;
	}

	public void setEstShippedAt(String estShippedAt) {
		this.estShippedAt = estShippedAt;
	}

	public void setFinalAmount(double finalAmount) {
		this.finalAmount = (float) finalAmount;
	}

	public void setGmt(String gmt) {
		this.gmt = gmt;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPacks(List<OrderShipment> packs) {
		this.packs = packs;
	}

	public void setPaid(int paid) {
		this.paid = paid;
	}

	public void setPaidAt(String paidAt) {
		this.paidAt = paidAt;
	}

	public void setReceived(int received) {
		this.received = received;
	}

	public String getBillingAddress() {
		return billingAddress;
	}

	public void setShipped(int shipped) {
		this.shipped = shipped;
	}

	public String getBillingFormat() {
		return billingFormat;
	}

	public void setShippedAt(String shippedAt) {
		this.shippedAt = shippedAt;
	}

	public String getBillingFormatTitle() {
		return billingFormatTitle;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBillingName() {
		return billingName;
	}

	public void setStatusTitle(String statusTitle) {
		this.statusTitle = statusTitle;
	}

	public String getBillingPhone() {
		return billingPhone;
	}

	public String getCouponDescription() {
		return couponDescription;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = (float) totalAmount;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEstReceivedAt() {
		return estReceivedAt;
	}

	public String getEstShippedAt() {
		return estShippedAt;
	}

	public float getFinalAmount() {
		return finalAmount;
	}

	public String getGmt() {
		return gmt;
	}

	public String getHint() {
		return hint;
	}

	public String getId() {
		return id;
	}

	/**
	 * Builds a fresh list each call and replaces packs with it. Entries that getJSONObject rejects
	 * are printed and skipped, so three entries with one bad one give a list of two in their
	 * original order.
	 */
	private void parsePacks(JSONArray array) {
		ArrayList<OrderShipment> list = new ArrayList<OrderShipment>();
		for ( int o=0; o<array.length(); o++ ) {
			try {
				OrderShipment oShipment = new OrderShipment(array.getJSONObject(o));
				list.add(oShipment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.setPacks(list);
	}
	public List<OrderShipment> getPacks() {
		return packs;
	}

	public String getPaidAt() {
		return paidAt;
	}

	public String getShippedAt() {
		return shippedAt;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusTitle() {
		return statusTitle;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public float getTotalAmount() {
		return totalAmount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes scalar fields only, in the order the Parcel constructor reads them; any new field
	 * must be added at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.gmt);
		dest.writeString(this.id);
		dest.writeString(this.userId);
		dest.writeString(this.shippedAt);
		dest.writeString(this.estShippedAt);
		dest.writeString(this.estReceivedAt);
		dest.writeString(this.status);
		dest.writeString(this.statusTitle);
		dest.writeInt(this.canceled);
		dest.writeInt(this.shipped);
		dest.writeInt(this.paid);
		dest.writeInt(this.received);
		dest.writeString(this.createdAt);
		dest.writeString(this.paidAt);
		dest.writeFloat(this.finalAmount);
		dest.writeFloat(this.totalAmount);
		dest.writeString(this.thumbnail);
		dest.writeString(this.billingFormat);
		dest.writeString(this.billingFormatTitle);
		dest.writeString(this.billingName);
		dest.writeString(this.billingPhone);
		dest.writeString(this.billingAddress);
		dest.writeString(this.couponId);
		dest.writeString(this.couponTitle);
		dest.writeString(this.couponDescription);
		dest.writeString(this.hint);
	}

	/**
	 * Compares against 1 exactly, so only 1 means canceled.
	 */
	public boolean isCanceled() {
		return canceled==1?true:false;
	}

	public boolean isPaid() {
		return paid==1?true:false;
	}

	public boolean isShipped() {
		return shipped==1?true:false;
	}
	
	/**
	 * Reads the same sequence writeToParcel writes. packs is not read here, so an order rebuilt
	 * from a parcel returns null from getPacks.
	 */
	protected OrderInfo(Parcel in) {
        this.gmt = in.readString();;
		this.id = in.readString();;
		this.userId = in.readString();;
		this.shippedAt = in.readString();;
		this.estShippedAt = in.readString();;
		this.estReceivedAt = in.readString();;
		this.status = in.readString();;
		this.statusTitle = in.readString();;
		this.canceled = in.readInt();;
		this.shipped = in.readInt();;
		this.paid = in.readInt();;
		this.received = in.readInt();;
		this.createdAt = in.readString();;
		this.paidAt = in.readString();;
		this.finalAmount = in.readFloat();;
		this.totalAmount = in.readFloat();;
		this.thumbnail = in.readString();;
		this.billingFormat = in.readString();;
		this.billingFormatTitle = in.readString();;
		this.billingName = in.readString();;
		this.billingPhone = in.readString();;
		this.billingAddress = in.readString();;
		this.couponId = in.readString();;
		this.couponTitle = in.readString();;
		this.couponDescription = in.readString();;
		this.hint = in.readString();;
    }

    /**
     * Android requires this static CREATOR field to rebuild OrderInfo objects from a parcel.
     */
    public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {

		@Override
		public OrderInfo createFromParcel(Parcel source) {
			return new OrderInfo(source);
		}

		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
    	
    };
	
	/**
	 * One shipment of the order, parsed from an element of order_packs, with its delivery details,
	 * amounts and its order lines.
	 */
	public static class OrderShipment {
		private String status;
		private String statusTitle;
		private float totalAmount;
		private String dexpressTitle;
		private float dexpressAmount;
		private float shippingAmount;
		private String shippingMethod;
		private String shippingMethodTitle;
		private String shippingVendor;
		private String shippingTrackingNo;
		private String estShippedAt;
		private String shippingAt;
		private String shippedAt;
		private String shippingName;
		private String shippingPhone;
		private String shippingAddress;
		/**
		 * Set by parseOrderLines during construction, so getDisplayItems can iterate it without a
		 * null check for objects built from JSON.
		 */
		private List<OrderLine> orderLines;
		
		/**
		 * One purchased line. A line whose subobjId holds a positive number is treated by
		 * getDisplayItems as a child of the line whose id equals that text.
		 */
		public static class OrderLine {
			private String id;
			private String subobjId;
			private String productType;
			private String product;
			private String productTitle;
			private int quantity;
			private float unitPrice;
			private float totalAmount;
			private String cover;
			private int projectPagesCount;
			private float originalUnitPrice;
			private String projectTitle;
			private String permalink;
			private List<OrderAttribute> attributeValues;
			
			/**
			 * Copies each field into a new OrderLine, but attributeValues is assigned by
			 * reference, so the copy and the original share one attribute list. Changing quantity
			 * on the copy leaves the original untouched.
			 */
			public static OrderLine copy(OrderLine of) {
				OrderLine orderLine = new OrderLine();
				orderLine.id = of.id;
				orderLine.subobjId = of.subobjId;
				orderLine.productType = of.productType;
				orderLine.product = of.product;
				orderLine.productTitle = of.productTitle;
				orderLine.quantity = of.quantity;
				orderLine.unitPrice = of.unitPrice;
				orderLine.totalAmount = of.totalAmount;
				orderLine.cover = of.cover;
				orderLine.projectPagesCount = of.projectPagesCount;
				orderLine.originalUnitPrice = of.originalUnitPrice;
				orderLine.projectTitle = of.projectTitle;
				orderLine.permalink = of.permalink;
				orderLine.attributeValues = of.attributeValues;
				return orderLine;
			}
		
			/**
			 * array may be null. The JSON constructor passes optJSONArray, which gives null
			 * when object_attribute_values is missing, and the list is then left empty.
			 */
			private void parseAttributes(JSONArray array) {
				ArrayList<OrderAttribute> list = new ArrayList<OrderAttribute>();
				for ( int o=0; array!=null && o<array.length(); o++ ) {
					try {
						OrderAttribute oAttr = new OrderAttribute(array.getJSONObject(o));
						list.add(oAttr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				this.setAttributeValues(list);
			}
			
			public void setCover(String cover) {
				this.cover = cover;
			}
			public void setId(String id) {
				this.id = id;
			}
			
			public void setOriginalUnitPrice(double originalUnitPrice) {
				this.originalUnitPrice = (float) originalUnitPrice;
			}
			public void setAttributeValues(List<OrderAttribute> attributeValues) {
				this.attributeValues = attributeValues;
			}
			public void setPermalink(String permalink) {
				this.permalink = permalink;
			}
			public void setProduct(String product) {
				this.product = product;
			}
			public void setProductTitle(String productTitle) {
				this.productTitle = productTitle;
			}
			public void setProductType(String productType) {
				this.productType = productType;
			}
			public void setProjectPagesCount(int projectPagesCount) {
				this.projectPagesCount = projectPagesCount;
			}
			public void setProjectTitle(String projectTitle) {
				this.projectTitle = projectTitle;
			}
			public void setQuantity(int quantity) {
				this.quantity = quantity;
			}
			
			public void setSubobjId(String subobjId) {
				this.subobjId = subobjId;
			}
			public void setTotalAmount(double totalAmount) {
				this.totalAmount = (float) totalAmount;
			}
			public void setUnitPrice(double unitPrice) {
				this.unitPrice = (float) unitPrice;
			}
			public String getCover() {
				return cover;
			}
			public float getOriginalUnitPrice() {
				return originalUnitPrice;
			}
			public List<OrderAttribute> getAttributeValues() {
				return attributeValues;
			}
			/**
			 * Joins each attribute's value title with " , ": titles "Red" and "Large" give "Red ,
			 * Large". A first title that is empty keeps the text empty, so the next title is added
			 * without a separator. Needs attributeValues set; lines from the JSON constructor
			 * always have a list.
			 */
			public String getAttributeSummary() {
				if ( attributeValues.size()==0 ) {
					return "";
				}
				String attrsTxt = "";
				for ( OrderAttribute oAttr : attributeValues ) {
					if ( attrsTxt.length()==0 ) {
						attrsTxt = oAttr.getValueTitle();
					} else {
						attrsTxt += " , "+ oAttr.getValueTitle();
					}
				}
				return attrsTxt;
			}
			public String getPermalink() {
				return permalink;
			}
			public String getProduct() {
				return product;
			}
			public String getProductTitle() {
				return productTitle;
			}
			public String getProductType() {
				return productType;
			}
			public int getProjectPagesCount() {
				return projectPagesCount;
			}
			public int getQuantity() {
				return quantity;
			}
			public String getSubobjId() {
				return subobjId;
			}
			public float getUnitPrice() {
				return unitPrice;
			}
			
			public OrderLine() {}
			
			/**
			 * id and subobj_id default to "" and quantity and page count to 0. Prices missing from
			 * the JSON become NaN through optDouble.
			 */
			public OrderLine(JSONObject json) {
				this.setId(json.optString("id", ""));
				this.setSubobjId(json.optString("subobj_id", ""));
				this.setProductType(json.optString("product_type"));
				this.setProduct(json.optString("product"));
				this.setProductTitle(json.optString("product_title"));
				this.setQuantity(json.optInt("quantity", 0));
				this.setUnitPrice(json.optDouble("unit_price"));
				this.setTotalAmount(json.optDouble("total_amount"));
				this.setCover(json.optString("cover"));
				this.setProjectPagesCount(json.optInt("project_pages_count", 0));
				this.setOriginalUnitPrice(json.optDouble("o_unit_price"));
				this.setProjectTitle(json.optString("project_title"));
				this.setPermalink(json.optString("permalink"));
				this.parseAttributes(json.optJSONArray("object_attribute_values"));
			}
			
			/**
			 * One chosen attribute of a line; each field comes from optString and is "" when its
			 * key is missing.
			 */
			public static class OrderAttribute {
				private String attributeName;
				private String attributeTitle;
				private String valueName;
				private String valueTitle;
				
				public OrderAttribute(JSONObject json) {
					this.setAttributeName(json.optString("attribute_name"));
					this.setAttributeTitle(json.optString("attribute_title"));
					this.setValueName(json.optString("value_name"));
					this.setValueTitle(json.optString("value_title"));
				}

				public String getAttributeName() {
					return attributeName;
				}

				public String getValueName() {
					return valueName;
				}

				public String getValueTitle() {
					return valueTitle;
				}
				public void setAttributeName(String attributeName) {
					this.attributeName = attributeName;
				}
				public void setAttributeTitle(String attributeTitle) {
					this.attributeTitle = attributeTitle;
				}

				public void setValueName(String valueName) {
					this.valueName = valueName;
				}
				public void setValueTitle(String valueTitle) {
					this.valueTitle = valueTitle;
				}
				
			}
		}
		
		/**
		 * When order_lines is missing or not a JSON array, the order lines list is left empty.
		 */
		public OrderShipment(JSONObject json) {
			this.setStatus(json.optString("status", ""));
			this.setStatusTitle(json.optString("status_title", ""));
			this.setTotalAmount(json.optDouble("total_amount"));
			this.setDexpressTitle(json.optString("dexpress_title", ""));
			this.setDexpressAmount(json.optDouble("dexpress_amount"));
			this.setShippingAmount(json.optDouble("shipping_amount"));
			this.setShippingMethod(json.optString("shipping_method", ""));
			this.setShippingMethodTitle(json.optString("shipping_method_title", ""));
			this.setShippingVendor(json.optString("shipping_vendor", ""));
			this.setShippingTrackingNo(json.optString("shipping_trackingno", ""));
			this.setEstShippedAt(json.optString("est_shipped_at", ""));
			this.setShippingAt(json.optString("shipping_at", ""));
			this.setShippedAt(json.optString("shipped_at", ""));
			this.setShippingName(json.optString("shipping_name", ""));
			this.setShippingPhone(json.optString("shipping_phone", ""));
			this.setShippingAddress(json.optString("shipping_address", ""));
			this.parseOrderLines( json.optJSONArray("order_lines") );
		}
		
		/**
		 * Always stores a list, empty when array is null, so code that walks orderLines does not
		 * need a null check. Bad entries are printed and skipped.
		 */
		private void parseOrderLines(JSONArray array) {
			ArrayList<OrderLine> list = new ArrayList<OrderShipment.OrderLine>();
			for ( int o=0; array!=null && o<array.length(); o++ ) {
				try {
					OrderLine oLine = new OrderLine(array.getJSONObject(o));
					list.add(oLine);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			this.setOrderLines(list);
		}

		

		public void setShippingTrackingNo(String shippingTrackingNo) {
			this.shippingTrackingNo = shippingTrackingNo;
		}

		public void setShippingVendor(String shippingVendor) {
			this.shippingVendor = shippingVendor;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setStatusTitle(String statusTitle) {
			this.statusTitle = statusTitle;
		}

		public void setTotalAmount(double totalAmount) {
			this.totalAmount = (float) totalAmount;
		}

		public float getDexpressAmount() {
			return dexpressAmount;
		}

		public String getDexpressTitle() {
			return dexpressTitle;
		}
		
		/**
		 * Sorts lines into three groups: children (positive subobjId), accessories (productType
		 * "accessoryList") and parents (everything else). Each child then yields an item pairing a
		 * copy of its parent with the child, and the parent's quantity shrinks by the child's. The
		 * result lists child items first, then parents with quantity left, then accessories, each
		 * group in orderLines order. The subtraction changes the stored parent lines, so a second
		 * call starts from the already reduced quantities.
		 */
		public ArrayList<AttributeSelection> getDisplayItems() {
			ArrayList<AttributeSelection> items = new ArrayList<AttributeSelection>();
			ArrayList<OrderLine> parentLines = new ArrayList<OrderLine>();
			ArrayList<OrderLine> childLines = new ArrayList<OrderLine>();
			ArrayList<OrderLine> accessories = new ArrayList<OrderLine>();
			for ( OrderLine line : orderLines ) {
				// A subobjId that passes the null check must be numeric text, since
				// Integer.parseInt throws NumberFormatException otherwise; "0" or a negative
				// number puts the line in the parent or accessory groups.
				if ( !AppUtils.isNullOrNullString(line.getSubobjId()) && Integer.parseInt(line.getSubobjId())>0 ) {
					childLines.add(line);
				} else {
					// productType must be non-null here; the JSON constructor guarantees that
					// through optString.
					if ( line.productType.equals("accessoryList") ) {
						accessories.add(line);
					} else {
						parentLines.add(line);
					}
				}
			}
			
			// Lines with a sub-object id take their quantity out of the parent line they point to
			for ( OrderLine child : childLines ) {
				String parentId = child.getSubobjId();
				for ( OrderLine parent : parentLines ) {
					// Matching compares the child's subobjId text with parent.id, so "07" does not
					// match "7". Example: parent id "7" with quantity 5 and a child pointing to
					// "7" with quantity 2 give an item whose copy has quantity 2, and the parent
					// drops to 3. A child with no matching parent adds no item.
					if ( parentId.equals(parent.id) ) {
						OrderLine newLine = OrderLine.copy(parent);
						newLine.quantity = child.quantity;
						parent.quantity = parent.quantity - child.quantity;
						items.add( new AttributeSelection(newLine, child) );
					}
				}
			}
			
			// A parent whose children took its full quantity, such as 5 taken by children of 2 and
			// 3, reaches 0 and is left out.
			for ( OrderLine parent : parentLines ) {
				if (  parent.quantity>0 ) {
					items.add( new AttributeSelection(parent) );
				}
			}
			
			// Accessories are never matched to children and are always listed with their own
			// quantity.
			for ( OrderLine acc : accessories ) {
				items.add( new AttributeSelection(acc) );
			}
			
			return items;
		}

		public List<OrderLine> getOrderLines() {
			return orderLines;
		}

		public String getShippingAddress() {
			return shippingAddress;
		}

		public float getShippingAmount() {
			return shippingAmount;
		}

		public String getShippingMethodTitle() {
			return shippingMethodTitle;
		}

		public String getShippingName() {
			return shippingName;
		}

		public String getShippingPhone() {
			return shippingPhone;
		}

		public String getShippingTrackingNo() {
			return shippingTrackingNo;
		}

		public String getShippingVendor() {
			return shippingVendor;
		}

		public String getStatusTitle() {
			return statusTitle;
		}

		public float getTotalAmount() {
			return totalAmount;
		}

		public void setDexpressAmount(double dexpressAmount) {
			this.dexpressAmount = (float) dexpressAmount;
		}

		public void setDexpressTitle(String dexpressTitle) {
			this.dexpressTitle = dexpressTitle;
		}

		public void setEstShippedAt(String estShippedAt) {
			this.estShippedAt = estShippedAt;
		}

		/**
		 * getDisplayItems iterates this list directly, so setting it to null makes that method
		 * throw.
		 */
		public void setOrderLines(List<OrderLine> orderLines) {
			this.orderLines = orderLines;
		}

		public void setShippedAt(String shippedAt) {
			this.shippedAt = shippedAt;
		}

		public void setShippingAddress(String shippingAddress) {
			this.shippingAddress = shippingAddress;
		}

		public void setShippingAmount(double shippingAmount) {
			this.shippingAmount = (float) shippingAmount;
		}

		public void setShippingAt(String shippingAt) {
			this.shippingAt = shippingAt;
		}

		public void setShippingMethod(String shippingMethod) {
			this.shippingMethod = shippingMethod;
		}

		public void setShippingMethodTitle(String shippingMethodTitle) {
			this.shippingMethodTitle = shippingMethodTitle;
		}

		public void setShippingName(String shippingName) {
			this.shippingName = shippingName;
		}

		public void setShippingPhone(String shippingPhone) {
			this.shippingPhone = shippingPhone;
		}
	}
}
