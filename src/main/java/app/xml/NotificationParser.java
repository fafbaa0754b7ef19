/*
 * Turns a notification XML stream into a list of string maps, one per notification element, in
 * document order. A lazily created shared instance does the work. parseNotifications pulls events
 * until the document ends. It builds each map from the start tag's attributes and fills the map's
 * "body" entry when the matching end tag arrives, using the text buffered in between. Parse or I/O
 * errors are logged, and the maps built up to that point are returned.
 */
package app.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.res.TTSdkConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationParser
{
	private static NotificationParser instance = null;
	
	private NotificationParser()
	{
	}
	
	public static NotificationParser getInstance()
	{
		if(instance == null)
			instance = new NotificationParser();
		return instance;
	}
	
	public ArrayList<Map<String, String>> parseNotifications(XmlPullParser parser)
	{
		ArrayList<Map<String, String>> notifications = new ArrayList<Map<String, String>>();

		// A null parser gives an empty list, not null.
		if (parser == null)
			return notifications;
		
		try
		{
			int eventType = parser.getEventType();
			StringBuffer bodyBuffer = new StringBuffer();

			while (true)
			{				
				// next() is called before any event is examined, so the event the parser is
				// positioned on at entry is never processed.
				eventType = parser.next();
				String tagName = parser.getName();

				if (eventType == XmlPullParser.END_DOCUMENT)
					break;
				
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						if (tagName.equals("notification"))
						{
							Map<String, String> item = new HashMap<String, String>();
							// Every one of these keys is always present in the map, but
							// getAttributeValue yields null for an attribute the tag lacks, so
							// values may be null.
							item.put("sms_user_id", parser.getAttributeValue(null, "sms_user_id"));
							item.put("action", parser.getAttributeValue(null, "action"));
							item.put("action_id", parser.getAttributeValue(null, "action_id"));
							item.put("title", parser.getAttributeValue(null, "title"));
							item.put("message", parser.getAttributeValue(null, "message"));
							item.put("redirect_url", parser.getAttributeValue(null, "redirect_url"));
							item.put("permission", parser.getAttributeValue(null, "permission"));
							item.put("category", parser.getAttributeValue(null, "category"));
							item.put("sent_at", parser.getAttributeValue(null, "sent_at"));
							item.put("expired_at", parser.getAttributeValue(null, "expired_at"));
							item.put("opened", parser.getAttributeValue(null, "opened"));
							notifications.add(item);
						}
						continue;
	
					case XmlPullParser.TEXT:
						// Each text event replaces the buffer rather than adding to it. The body
						// is therefore the last text event seen before the closing tag; the buffer
						// is not cleared at the start tag.
						if (bodyBuffer.length() > 0)
							bodyBuffer.delete(0, bodyBuffer.length());
	
						bodyBuffer.append(parser.getText());
						continue;
	
					case XmlPullParser.END_TAG:
						if (tagName.equals("notification"))
						{
							if (notifications.size() > 0)
							{
								// The body goes to the most recently added map, which is the one
								// opened by the matching start tag as long as notification
								// elements are not nested.
								Map<String, String> item = notifications.get(notifications.size() - 1);
								item.put("body", bodyBuffer.toString().trim());
							}
						}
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

		return notifications;
	}

}
