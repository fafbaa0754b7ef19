/*
 * Pulls single values out of project-related XML responses: a photo id, a token and a permalink.
 * Each method advances the given parser from its current position and reads the wanted attribute
 * from start tags. It stops at a closing photo or project tag, or at the end of the document.
 * Parse and I/O errors are logged, and whatever was read until then is returned.
 */
package app.xml;

import java.io.IOException;

import app.res.TTSdkConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectParser
{
	private static ProjectParser instance = null;
	
	private ProjectParser()
	{
	}
	
	public static ProjectParser getInstance()
	{
		if(instance == null)
			instance = new ProjectParser();
		return instance;
	}
	
	public String parsePhotoId(XmlPullParser parser)
	{
		// Starts as empty rather than null, so a response without a photo element yields an empty
		// string.
		String photoId = "";
		
		try
		{
			int eventType= parser.getEventType();

			while (true)
			{
				eventType= parser.next();
				String tag= parser.getName();

				if (eventType == XmlPullParser.END_DOCUMENT)
					break;

				if (eventType == XmlPullParser.START_TAG)
				{
					// Each photo start tag overwrites the id, and the loop ends at the first photo
					// end tag. The id therefore comes from the last photo start tag read before
					// that point.
					if (tag.equals("photo"))
						photoId= parser.getAttributeValue(null, "id");
					continue;
				}

				if (eventType == XmlPullParser.END_TAG && tag.equals("photo"))
					break;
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
		
		return photoId;
	}

	public String parseToken(XmlPullParser parser)
	{
		String token= null;

		try
		{
			int eventType= parser.getEventType();

			while (true)
			{
				eventType= parser.next();
				String tag= parser.getName();

				if (eventType == XmlPullParser.END_DOCUMENT)
					break;

				if (eventType == XmlPullParser.START_TAG)
				{
					try
					{
						// The token is read from every start tag, whatever its name. The result is
						// the token attribute of the last start tag before the project end tag, or
						// null when that tag has no token attribute.
						token= parser.getAttributeValue(null, "token");
					}
					catch (Exception ignored)
					{
					}
					continue;
				}

				if (eventType == XmlPullParser.END_TAG && tag.equals("project"))
					break;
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

		return token;
	}

	public String parsePermalink(XmlPullParser parser)
	{
		String permalink= null;

		try
		{
			int eventType= parser.getEventType();

			while (true)
			{
				eventType= parser.next();
				String tag= parser.getName();

				if (eventType == XmlPullParser.END_DOCUMENT)
					break;

				if (eventType == XmlPullParser.START_TAG)
				{
					// Only project start tags are read here, unlike parseToken.
					if (tag.equals("project"))
					{
						try
						{
							permalink= parser.getAttributeValue(null, "permalink");
						}
						catch (Exception ignored)
						{
						}
					}
					continue;
				}

				if (eventType == XmlPullParser.END_TAG && tag.equals("project"))
					break;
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

		return permalink;
	}

}
