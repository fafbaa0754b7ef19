/*
 * Turns an XML pull stream into a list of alert records, one for each alert element, in document
 * order. A lazily created shared instance holds no parse state, so all working data lives inside
 * parseAlerts. The attributes of each alert start tag fill a new record, and text events are kept
 * in a buffer. The alert end tag copies that buffered text into the newest record's message. Parse
 * and I/O errors are logged and end the walk, and the alerts already collected are returned.
 */
package app.xml;

import java.io.IOException;
import java.util.ArrayList;

import app.res.TTSdkConfig;

import api.AlertApi;
import api.AlertApi.AlertData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlertParser {
	private static AlertParser Instance;

	public static AlertParser getInstance() {
		if(Instance == null) {
			Instance = new AlertParser();
		}
		return Instance;
	}
	
	private AlertParser() {}
	
	/**
	 * A null parser yields an empty list rather than null.
	 */
	public ArrayList<AlertApi.AlertData> parseAlerts(XmlPullParser xpp) {
		ArrayList<AlertApi.AlertData> alerts = new ArrayList<AlertApi.AlertData>();
		
		if(xpp == null) {
			return alerts;
		}
		
		try {
			String tagName = "";
			xpp.getEventType();
			AlertData alert;
			StringBuffer sb = new StringBuffer();

			     while (true) {
			    int eventType = xpp.next();

			    if (eventType == XmlPullParser.END_DOCUMENT) {
			     break;
			    }

			    // getName() is null for text events, but tagName is only compared in the two tag
			    // cases, where it is set.
			    tagName = xpp.getName();

			    switch (eventType) {
			    case XmlPullParser.START_TAG:
			    	if(tagName.equals("alert")) {
			    		alert = new AlertData();
			    		// An attribute absent from the tag comes back as null, so that field is
			    		// left null.
			    		alert.id = xpp.getAttributeValue(null, "id");
			    		
			    		try {
			    			alert.adsId = xpp.getAttributeValue(null, "ads_id");
				    	} catch(Exception e) {
				    		e.printStackTrace();
				    	}
			    		
			    		try {
			    			alert.url = xpp.getAttributeValue(null, "url");
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		try {
			    			alert.webmsg = xpp.getAttributeValue(null, "webmsg");
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		try {
			    			alert.banner = xpp.getAttributeValue(null, "banner");
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		try {
			    			alert.image = xpp.getAttributeValue(null, "image");
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		try {
			    			alert.height = xpp.getAttributeValue(null, "height");
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		try {
			    			alert.width = xpp.getAttributeValue(null, "width");
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		try {
			    			alert.type = xpp.getAttributeValue(null, "type");
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		try {
			    			alert.group = xpp.getAttributeValue(null, "group");
				    	} catch(Exception e) {
				    		
				    	}
			    		
			    		alerts.add(alert);
			    	}
			     
			    	break;

			    case XmlPullParser.TEXT:
			    	// The buffer holds only the most recent text event, so an alert with no text
			    	// of its own takes whatever text came just before its end tag.
			    	if (sb.length() > 0) 
				    	sb.delete(0, sb.length());
				     
				    sb.append(xpp.getText());

			    	break;

			    case XmlPullParser.END_TAG:
			      	if(tagName.equals("alert")) {
			      		//마지막 생성 어랏에 메세지 셋 
			      		alerts.get(alerts.size() - 1).message = sb.toString();
				     } 
			      	break;
			    }
			    }
		} catch (XmlPullParserException e) {
		    TTSdkConfig.log(e);
		} catch (IOException e) {
		    TTSdkConfig.log(e);
		}
		
		return alerts;
	}
	
}
