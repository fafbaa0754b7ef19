package api;

import java.util.ArrayList;
import java.util.List;

import app.http.HttpMethod2;
import app.product.Attribute2;
import app.product.Element2;
import app.net.JsonObjectHandler;
import app.net.PhotoPrintHandler;
import app.net.RecordBeanListHandler;
import app.net.RecordListHandler;
import app.util2.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 商品相關 API
 */
public class ProductApi extends BaseApi {
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static ProductApi instance;

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private ProductApi() {

	}

	/**
	 * 取得ProductApi實體
	 * 
	 * @return ProductApi
	 */
	public static ProductApi getInstance() {
		if (instance == null) {
			instance = new ProductApi();
		}
		return instance;
	}
	
	/**
	 * GET: 取得背景圖片
	 * @param themeIds
	 * @param listener
	 */
	public void getBackgrounds(String themeIds, PhotoPrintHandler listener){
		// themeIds goes into the path as given, without encoding.
		this.request("backgrounds/"+themeIds, HttpMethod2.GET, -1, listener);
	}

	/**
	 * GET: 商品資訊
	 * @param listener
	 */
	public void getInfo(RecordListHandler listener) {
		this.request("info", HttpMethod2.GET, -1, listener);
	}

	/**
	 * GET: 取得商品價格
	 * 
	 * @param listener
	 */
	public void getPrices(RecordBeanListHandler listener) {
		this.request("prices", HttpMethod2.GET, -1, listener);
	}

	/**
	 * POST: 版位建議
	 * 
	 * @param listener
	 * @param product
	 */
	public void postLayouts(JsonObjectHandler listener, String product) {
		// A product of "squarebook" is requested as "layflat-squarebook". postTemplate and
		// postTemplateForIds apply the same mapping, so keep all three in step. product must not
		// be null, because equals is called on it.
		if (product.equals("squarebook"))
			product = "layflat-squarebook";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// photos_count is always "5", whatever the caller wants.
		params.add(new BasicNameValuePair("photos_count", "5"));
		
		// The typed array matches the varargs parameter of request.
		NameValuePair[] values = params.toArray(new NameValuePair[0]);
		this.request("layouts/"+product, HttpMethod2.POST, -1, listener, values);
	}

	/**
	 * POST: /product/settings
	 * 
	 * @param listener
	 * @param productName
	 */
	public void postSettings(JsonObjectHandler listener, String productName) {
		this.request("settings", HttpMethod2.POST, -1, listener, new BasicNameValuePair("product_name", productName));
	}

	/**
	 * POST: 取得並回傳 Sticker的資料
	 * 
	 * @param listener
	 * @param params
	 */
	public void postSticker(JsonObjectHandler listener, NameValuePair... params) {
		this.request("sticker", HttpMethod2.POST, -1, listener, params);
	}

	/**
	 * POST: 取得該商品的資料(template)
	 * 
	 * @param listener
	 * @param pageCode
	 * @param product
	 * @param permalink
	 */
	public void postTemplate(JsonObjectHandler listener, String pageCode,
			String product, String permalink) {
		if (product.equals("squarebook"))
			product = "layflat-squarebook";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", pageCode));
		params.add(new BasicNameValuePair("product", product));

		// The permalink field is left out entirely when AppUtils.isNullOrNullString accepts the
		// value.
		if (!AppUtils.isNullOrNullString(permalink)) {
			params.add(new BasicNameValuePair("permalink", permalink));
		}		
		
		NameValuePair[] values = params.toArray(new NameValuePair[0]);
		this.request("template", HttpMethod2.POST, -1, listener, values);
	}	
	

	/**
	 * POST: 取得該商品的資料(template) 轉換多頁資料 
	 * 
	 * @param listener
	 * @param pageCode
	 * @param product
	 * @param permalink
	 */
	public void postTemplateForIds(JsonObjectHandler listener, String[] pageCode,
			String product, String permalink) {
		if (product.equals("squarebook"))
			product = "layflat-squarebook";

		// Every id gets a trailing comma, so {"a","b"} is sent as "a,b," and an empty array as "".
		StringBuffer pageIds = new StringBuffer();
		for (String s_id : pageCode) {
			pageIds.append(s_id+",");			
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", pageIds.toString()));
		params.add(new BasicNameValuePair("product", product));

		if (!AppUtils.isNullOrNullString(permalink)) {
			params.add(new BasicNameValuePair("permalink", permalink));
		}
		
		NameValuePair[] values = params.toArray(new NameValuePair[0]);
		this.request("template", HttpMethod2.POST, -1, listener, values);
	}

	/**
	 * POST: 取得新模版的外型
	 * 
	 * @param listener
	 * @param product
	 */
	public void postTheme(JsonObjectHandler listener, String product) {
		this.request("theme", HttpMethod2.POST, -1, listener, new BasicNameValuePair("product", product));
	}
	
	

	@Override
	public String getEndpoint() {
		// Prefix for every path used in this class; for example, "settings" is documented as
		// /product/settings.
		return "product";
	}

	/**
	 * Default values are quantity 1, pageCount 1 and price 100000.
	 */
	public static class ProductSpec {
		public String name;
		public String code;
		public int quantity = 1;
		public float price = 100000;
		public int pageCount = 1;
	}

	/**
	 * clone is shallow (Object.clone). The copy shares formParams, elements and attributes with the
	 * original, so adding to one list changes both.
	 */
	public static class ProductDetail implements Cloneable {
		public String name;
		public String moreInfo;
		public String discountTip;

		public float additionalPrice;
		public int pageCount;
		public int productType = -1;
		public float unitPrice;

		public String size;
		public String tagOnsale;
		public String currency;
		public List<NameValuePair> formParams;
		public String productName;
		public String iconList;
		public String icon;
		public String hint;
		public String url;
		public boolean themeExclusive = false;
		public boolean mIdxEnabled = false;
		public boolean recommendAccessory = false;
		/** True when hard_recommend_accessory is "1". */
		public boolean hardRecommendAccessory = false;
		/** Product title. */
		public String title;
		public String description;
		/** Name of the enclosing element, or "index" at the top level. */
		public String appertain;
		/** The "new" tag. */
		public String tagNew;
		/** The scale_ratio_max attribute. */
		public String scaleRatioMax;
		/** The scale_ratio_warn_max attribute. */
		public String scaleRatioWarnMax;
		public String estimatedShipDate;
		public String workingDays;
		public String scale;
		public String dpi;
		public String groupTitle;
		/** The discontinue_remind attribute. */
		public String discontinueRemind;
		public String applicable;
		public String groupType;
		public boolean isAbstract = false;
		/** 元件 */
		public ArrayList<Element2> elements;
		/** 產品屬性定義 */
		public ArrayList<Attribute2> attributes = null;

		/**
		 * 新增元件
		 * @param element
		 */
		public void addElement(Element2 element) {
			// elements stays null until the first addElement call, so readers must handle null.
			if (elements == null) {
				elements = new ArrayList<Element2>();
			}
			elements.add(element);
		}
		
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}		
		
		// 新增的屬性頁定義
		public void addPage(Attribute2 page) {
			// attributes stays null until the first addPage call, so readers must handle null.
			if (attributes == null) {
				attributes = new ArrayList<Attribute2>();
			}
			attributes.add(page);
		}		
		
	}

}
