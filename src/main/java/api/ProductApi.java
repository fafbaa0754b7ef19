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
	 * Default values are count 1, quantity 1 and scale 100000.
	 */
	public static class ProductSpec {
		public String name;
		public String code;
		public int count = 1;
		public float scale = 100000;
		public int quantity = 1;
	}

	/**
	 * clone is shallow (Object.clone). The copy shares formParams, elements and pages with the
	 * original, so adding to one list changes both.
	 */
	public static class ProductDetail implements Cloneable {
		public String name;
		public String title;
		public String subtitle;

		public float weight;
		public int pageCount;
		public int revision = -1;
		public float unitPrice;

		public String currency;
		public String shippingNote;
		public String paperType;
		public List<NameValuePair> formParams;
		public String imageUrl;
		public String coverColor;
		public String coverUrl;
		public String insideColor;
		public String insideUrl;
		public boolean locked = false;
		public boolean hidden = false;
		public boolean selected = false;
		/** 是否可編輯 */
		public boolean editable = false;
		/** 預覽網址 */
		public String previewUrl;
		public String downloadUrl;
		/** 縮圖網址 */
		public String thumbUrl;
		/** 產品編號 */
		public String sku;
		/** 名稱 */
		public String templateName;
		/** 風格 */
		public String styleName;
		public String ownerId;
		public String createdAt;
		public String layoutName;
		public String themeName;
		public String status;
		/** 敘述 */
		public String description;
		public String permalink;
		public String hash;
		public boolean published = false;
		/** 元件 */
		public ArrayList<Element2> elements;
		/** 產品屬性定義 */
		public ArrayList<Attribute2> pages = null;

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
			// pages stays null until the first addPage call, so readers must handle null.
			if (pages == null) {
				pages = new ArrayList<Attribute2>();
			}
			pages.add(page);
		}		
		
	}

}
