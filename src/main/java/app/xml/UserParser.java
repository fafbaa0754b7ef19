/*
 * Builds one member record from an XML pull stream by copying the text of each known element when
 * that element closes; element names not listed are ignored.
 */
package app.xml;

import java.io.IOException;

import app.res.TTSdkConfig;

import api.MemberApi.MemberData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserParser {
	private static UserParser Instance;

	public static UserParser getInstance() {
		if(Instance == null) {
			Instance = new UserParser();
		}
		return Instance;
	}
	
	private UserParser() {}
	
	public MemberData parseUser(XmlPullParser xpp) {
		MemberData user = new MemberData();
		
		// A null parser yields a default member record.
		if(xpp == null) {
			return user;
		}
		
		try {
			String tagName = "";
			StringBuffer sb = new StringBuffer();

			     while (true) {
			    int eventType = xpp.next();

			    if (eventType == XmlPullParser.END_DOCUMENT) {
			     break;
			    }

			    tagName = xpp.getName();

			    switch (eventType) {
			    case XmlPullParser.TEXT:
			    	// Only the latest text event is kept, so an element with no text of its own
			    	// gets the text that came before it, such as whitespace between tags.
			    	if (sb.length() > 0) 
				    	sb.delete(0, sb.length());
				     
				    sb.append(xpp.getText());

			    	break;

			    case XmlPullParser.END_TAG:
			    	if(tagName.equals("username")) {
					     user.username = sb.toString();
			    	} else if(tagName.equals("nickname")) {
					     user.nickname = sb.toString();
			    	} else if(tagName.equals("linked_accounts")) {
					     user.linkedAccounts = sb.toString();
			    	} else if(tagName.equals("email")) {
					     user.email = sb.toString();
			    	} else if(tagName.equals("email_verified")) {
					     // Only the exact text "1" counts as true; "true" or "01" give false.
					     user.emailVerified = sb.toString().equals("1");
			    	} else if(tagName.equals("third_part_account")) {
					     user.thirdPartAccount = sb.toString().equals("1");
			    	}

			     break;
			    }
			    }
		} catch (XmlPullParserException e) {
		    TTSdkConfig.log(e);
		} catch (IOException e) {
		    TTSdkConfig.log(e);
		}
		
		return user;
	}
	
}
