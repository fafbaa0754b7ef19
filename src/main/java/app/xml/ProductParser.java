/*
 * Reads product catalogue XML into ProductDetail and ProductSpec objects. parseProducts walks the
 * event stream with flags for being inside a product, an accessory or an attribute. It creates a
 * ProductDetail per product or accessory tag and fills it through parseProductAttributes, then
 * attaches introduction elements and attribute pages with their options as their end tags close.
 * The pathNames list is shared instance state: parseProducts resets it, and each name attribute
 * records itself at its depth so an item's appertain field can name the enclosing level.
 * parsePrices separately turns price tags inside named products into ProductSpec entries.
 */
package app.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.res.TTSdkConfig;
import app.util2.AppUtils;

import api.ProductApi.ProductDetail;
import api.ProductApi.ProductSpec;

import app.product.Attribute2;
import app.product.Element2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductParser
{
	private static ProductParser instance = null;

	/**
	 * Names recorded per element depth: index n holds the name of the element last recorded at
	 * depth n, with "index" filling levels that had none.
	 */
	private ArrayList<String> pathNames;
	
	private ProductParser()
	{
		
	}
	
	/**
	 * Returns the name recorded one level above the given depth: depth d reads index d-1, which
	 * updatePath filled for an element at depth d-1. Falls back to "index" when no path exists or
	 * the index is negative.
	 */
	private String nameAtDepth(int depth)
	{
		if (pathNames == null)
			return "index";
		
		depth -= 1;
		
		if (depth < 0 || depth > pathNames.size())
			return "index";

		return pathNames.get(depth);
	}
	
	public static ProductParser getInstance()
	{
		if(instance == null)
			instance = new ProductParser();
		return instance;
	}
	
	/**
	 * Collects the current tag's attributes into a map, keeping only pairs whose name and value
	 * both pass AppUtils.isNullOrNullString. Returns null instead of an empty map, so callers must
	 * test for null.
	 */
	private HashMap<String, String> parseAttributes(XmlPullParser parser)
	{
		HashMap<String, String> attributes = new HashMap<String, String>();

		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			String attributeName = parser.getAttributeName(i);
			String attributeValue = parser.getAttributeValue(null, attributeName);

			if (!AppUtils.isNullOrNullString(attributeName) && !AppUtils.isNullOrNullString(attributeValue))
				attributes.put(attributeName, attributeValue);
		}

		if (attributes.size() <= 0)
			return null;

		return attributes;
	}

	// Keeps one name per element depth, padding missing levels with "index"
	private void updatePath(int depth, String name)
	{
		// Example: with an empty list, updatePath(2, "a") pads to [index, index] and appends "a"
		// at index 2. A later updatePath(3, "b") appends "b" at index 3, while updatePath(2, "c")
		// first trims back to two entries and then appends "c".
		if (pathNames == null)
			pathNames = new ArrayList<String>();
		
		while (depth - 1 >= pathNames.size())
			pathNames.add("index");
		
		// Drops names left from this depth or deeper by earlier siblings, so the list holds
		// exactly depth entries before the new name is appended.
		while (depth < pathNames.size())
			pathNames.remove(pathNames.size() - 1);
		
		pathNames.add(name);
	}
	
	/**
	 * Copies each attribute of the current start tag onto item. Names up to "new" are matched
	 * case-sensitively, and names from "product_type" onward ignore case. Any name not matched is
	 * kept as a form parameter.
	 */
	private void parseProductAttributes(ProductDetail item, XmlPullParser parser, String tagName)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			String attributeName = parser.getAttributeName(i);
			String attributeValue = parser.getAttributeValue(null, attributeName);

			if (attributeName.equals("name"))
			{
				item.productName = attributeValue;
				// The name is recorded at the tag's depth before the parent level is read.
				// appertain thus becomes the name of the nearest enclosing named element, or
				// "index" when none was recorded. For example, a product "b" at depth 3 inside
				// product "a" at depth 2 gets appertain "a".
				updatePath(parser.getDepth(), item.productName);

				item.appertain = nameAtDepth(parser.getDepth());
			}
			else if (attributeName.equals("estimated_ship_date"))
			{
				item.estimatedShipDate = attributeValue;
			}
			else if (attributeName.equals("working_days"))
			{
				item.workingDays = attributeValue;
			}
			else if (attributeName.equals("title"))
			{
				item.title = attributeValue;
			}
			else if (attributeName.equals("description"))
			{
				item.description = attributeValue;

				try
				{
					// Turns the two-character sequence backslash-n from the attribute text into a
					// real line break.
					if (attributeValue.contains("\\n"))
						item.description = item.description.replace("\\n", "\n");
				}
				catch (Exception ignored)
				{
				}
			}
			else if (attributeName.equals("icon"))
			{
				item.icon = attributeValue;
			}
			else if (attributeName.equals("icon-list"))
			{
				item.iconList = attributeValue;
			}
			else if (attributeName.equals("more_info"))
			{
				item.moreInfo = attributeValue;
			}
			else if (attributeName.equals("url"))
			{
				item.url= attributeValue;
			}
			else if (attributeName.equals("hint"))
			{
				item.hint= attributeValue;
			}
			else if (attributeName.equals("pages_count"))
			{
				try
				{
					// An unparsable page count becomes 0.
					item.pageCount = Integer.parseInt(attributeValue);
				}
				catch (Exception ignored)
				{
					item.pageCount = 0;
				}
			}
			else if (attributeName.equals("currency"))
			{
				item.currency = attributeValue;
			}
			else if (attributeName.equals("price"))
			{
				try
				{
					item.unitPrice = Float.parseFloat(attributeValue);
				}
				catch (Exception e)
				{
					TTSdkConfig.log("TTProductController", "parser.price.err", "raw.value", attributeValue);
					// An unparsable price is logged with its raw text and replaced by 100000;
					// additional-price below is handled the same way.
					item.unitPrice = 100000f;
				}
			}
			else if (attributeName.equals("additional-price"))
			{
				try
				{
					item.additionalPrice = Float.parseFloat(attributeValue);
				}
				catch (Exception e)
				{
					TTSdkConfig.log("TTProductController", "parser.price.err", "raw.value", attributeValue);
					item.additionalPrice = 100000f;
				}
			}
			else if (attributeName.equals("size"))
			{
				item.size = attributeValue;
			}
			else if (attributeName.equals("onsale"))
			{
				item.tagOnsale = attributeValue;
			}
			else if (attributeName.equals("new"))
			{
				item.tagNew=    attributeValue;
			}
			else if (attributeName.equalsIgnoreCase("product_type"))
			{
				try
				{
					// On a bad number, productType keeps whatever value it already had.
					item.productType = Integer.parseInt(attributeValue);
				}
				catch (NumberFormatException ignored)
				{
				}
			}
			else if (attributeName.equalsIgnoreCase("abstract"))
			{
				// This and the other flags below are true only for the value "1", compared
				// ignoring case; any other value sets them false.
				item.isAbstract = attributeValue.equalsIgnoreCase("1");
			}
			else if (attributeName.equalsIgnoreCase("discount_tip"))
			{
				item.discountTip = attributeValue;
			}
			else if (attributeName.equalsIgnoreCase("scale"))
			{
				item.scale= attributeValue;
			}
			else if (attributeName.equalsIgnoreCase("dpi"))
			{
				item.dpi= attributeValue;
			}
			else if (attributeName.equalsIgnoreCase("scale_ratio_warn_max"))
			{
				item.scaleRatioWarnMax= attributeValue;
			}
			else if (attributeName.equalsIgnoreCase("scale_ratio_max"))
			{
				item.scaleRatioMax= attributeValue;
			}
			else if (attributeName.equalsIgnoreCase("applicable"))
			{
				item.applicable = attributeValue;
				
				// "layflat-squarebook" is stored as "squarebook", the same mapping parseProducts
				// and parsePrices apply to product names.
				if (attributeValue.equals("layflat-squarebook"))
					item.applicable = "squarebook";
			}
			else if (attributeName.equalsIgnoreCase("group_type"))
			{
				item.groupType = attributeValue;
			}
			else if (attributeName.equalsIgnoreCase("group_title"))
			{
				item.groupTitle = attributeValue;
			}
			else if (attributeName.equalsIgnoreCase("theme_exclusive"))
			{
				item.themeExclusive = attributeValue.equalsIgnoreCase("1");
			}
			else if (attributeName.equalsIgnoreCase("enable_m_idx"))
			{
				item.mIdxEnabled= attributeValue.equalsIgnoreCase("1");
			}
			else if (attributeName.equalsIgnoreCase("recommend_accessory"))
			{
				item.recommendAccessory = attributeValue.equalsIgnoreCase("1");
			}
			else if (attributeName.equalsIgnoreCase("hard_recommend_accessory"))
			{
				item.hardRecommendAccessory = attributeValue.equalsIgnoreCase("1");
			}
			else if (attributeName.equalsIgnoreCase("discontinue_remind"))
			{
				item.discontinueRemind = attributeValue;
			}
			else
			{
				// The list is created on first use, so formParams stays null for an item with no
				// unmatched attributes. String.valueOf turns a null value into the text "null".
				if (item.formParams == null)
					item.formParams = new ArrayList<NameValuePair>();
				
				item.formParams.add(new BasicNameValuePair(attributeName, String.valueOf(attributeValue)));
			}
		}
	}

	/**
	 * Returns null for a null parser. Otherwise it returns the items collected so far, even when
	 * parsing stops on an error.
	 */
	public List<ProductDetail> parseProducts(XmlPullParser parser)
	{
		List<ProductDetail> details;

		// The path is reset before the null check, so every call starts with no recorded names.
		pathNames = new ArrayList<String>();
		
		if (parser == null)
			return null;

		details = new ArrayList<ProductDetail>();

		try
		{
			int eventType = parser.getEventType();
			Attribute2 attribute = null;
			ProductDetail item = null;
			Element2 element = null;
			boolean inAccessory = false;
			boolean inProduct = false;
			boolean inAttribute = false;
			
			while (true)
			{
				// The event current at entry is skipped; only events returned by next() are
				// handled.
				eventType = parser.next();
				
				if (eventType == XmlPullParser.END_DOCUMENT)
					break;
				
				String tagName = parser.getName();

				switch (eventType)
				{
					case XmlPullParser.START_TAG:
					{
						// The item is added to details at once and is then filled further by
						// reference as its child elements close.
						if (tagName.equals("product"))
						{
							inProduct = true;
							item = new ProductDetail();
							parseProductAttributes(item, parser, tagName);
							
							// This runs after parseProductAttributes, so pathNames and appertain
							// still hold the unmapped name.
							if ("layflat-squarebook".equals(item.productName))
								item.productName = "squarebook";
							details.add(item);
						}
						else if (tagName.equals("accessories") || tagName.equals("accessory"))
						{
							inAccessory = true;
							item = new ProductDetail();
							parseProductAttributes(item, parser, tagName);
							details.add(item);
						}

						if (tagName.equals("introduction") && (inProduct || inAccessory))
						{
							// An introduction is built from the parser at its start tag but is
							// only attached to the item when its end tag is reached.
							element = new Element2(parser);
						}

						if (tagName.equals("attribute") && (inProduct || inAccessory))
						{
							inAttribute = true;
							attribute = new Attribute2(parser);
						}
						else if (tagName.equals("option") && (inProduct || inAccessory))
						{
							// Options count only between an attribute's start and end tags; an
							// option with no usable attributes is dropped.
							if (inAttribute && attribute != null)
							{
								HashMap<String, String> attributes = parseAttributes(parser);
				
								if (attributes != null)
									attribute.addOption(attributes);
							}
						}
						
						break;
					}
					case XmlPullParser.END_TAG:
					{
						// Closing a product or accessory clears item, so later attribute or
						// introduction end tags attach nothing until a new item starts.
						if (tagName.equals("product"))
						{
							inProduct = false;
							item = null;
						}
						else if (tagName.equals("accessories") || tagName.equals("accessory"))
						{
							inAccessory = false;
							item = null;
						}
						else if ((inProduct || inAccessory) && tagName.equals("attribute"))
						{
							inAttribute = false;

							// The finished attribute becomes a page of the current item and is
							// then discarded, whether or not it was attached.
							if (item != null && attribute != null)
								item.addPage(attribute);

							attribute = null;
						}
						else if (tagName.equals("introduction"))
						{
							if (item != null && element != null)
								item.addElement(element);

							element = null;
						}
					}
					default:
						break;
				}
			}
		}
		catch (XmlPullParserException e)
		{
			TTSdkConfig.log(e);
		}
		catch (IOException e)
		{
			TTSdkConfig.log(e);
		}

		return details;
	}

	/**
	 * Builds one ProductSpec per price tag found inside a product that has a usable name. Returns
	 * null for a null parser.
	 */
	public List<ProductSpec> parsePrices(XmlPullParser parser)
	{
		List<ProductSpec> items = null;

		if (parser == null)
			return items;

		try
		{
			items = new ArrayList<ProductSpec>();

			int eventType = parser.getEventType();
			String productName = null;

			while (true)
			{
				eventType = parser.next();
				String tagName = parser.getName();

				if (eventType == XmlPullParser.END_DOCUMENT)
					break;

				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						// Tag and attribute names are compared ignoring case here, unlike most
						// checks in parseProducts.
						if (tagName.equalsIgnoreCase("product"))
						{
							productName = parser.getAttributeValue(null, "name");
							
							if ("layflat-squarebook".equals(productName))
								productName = "squarebook";
						}
						else if (tagName.equalsIgnoreCase("price") && !AppUtils.isNullOrNullString(productName))
						{
							// Price tags outside a named product are skipped, because productName
							// is cleared at each product end tag.
							ProductSpec spec = new ProductSpec();
							spec.name = productName;

							for (int i = 0; i < parser.getAttributeCount(); i++)
							{
								String attributeName = parser.getAttributeName(i);
								// The value is read by index here, whereas parseProductAttributes
								// looks it up by name.
								String attributeValue = parser.getAttributeValue(i);

								try
								{
									if (attributeName.equalsIgnoreCase("quantity"))
										spec.quantity = Integer.parseInt(attributeValue);
									else if (attributeName.equalsIgnoreCase("pages"))
										spec.pageCount = Integer.parseInt(attributeValue);
									else if (attributeName.equalsIgnoreCase("price"))
										spec.price = Float.parseFloat(attributeValue);
									else
									{
										// Other attributes are joined into a colon-separated code
										// in document order. For example, quantity="2" size="A4"
										// cover="hard" price="9.5" gives quantity 2, price 9.5 and
										// code "size=A4:cover=hard".
										String specCode = attributeName + "=" + attributeValue;

										if (spec.code == null || spec.code.length() == 0)
											spec.code = specCode;
										else
											spec.code+= ":" + specCode;
									}
								}
								catch (Exception e)
								{
									// A bad number only skips that one attribute; the spec is
									// still added, with that field left at its default.
									if (TTSdkConfig.isDebugEnabled())
										e.printStackTrace();
								}
							}

							items.add(spec);
						}
						continue;

					case XmlPullParser.END_TAG:
						if (tagName.equalsIgnoreCase("product"))
							productName = null;
						continue;
				}
			}
		}
		catch (XmlPullParserException e)
		{
			TTSdkConfig.log(e);
		}
		catch (IOException e)
		{
			TTSdkConfig.log(e);
		}

		return items;
	}
}
