/*
 * Finds the text frame a user should edit first, working either from an editor Page checked
 * against its layout or from a layout alone. Both scans skip the project title, subtitle and
 * author frames, noting only whether one is editable. They stop at the first editable frame whose
 * top-left corner lies within the page. TextStyle is a separate cloneable holder of text drawing
 * settings.
 */
package app.editor.page;

import android.graphics.Paint;

import app.card.ProjectEditor;
import app.sticker.Page2;

import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import java.util.ArrayList;

public class TextFrameLocator
{

  private static StringBuffer buffer = new StringBuffer();
  private static float[] floatBuffer = new float[1];

  /**
   * clone copies field by field. Every field is a primitive, a String or an enum, so the copy
   * shares nothing mutable with the original.
   */
  public static class TextStyle implements Cloneable
  {
    public float size = 10;
    public float spacing = 3.5f;
    public int padding = 0;
    public int lines = 1;
    public int maxLines = -1;
    public int gravity = 0;
    public Paint.Align align = Paint.Align.LEFT;
    public String orientation = "horizontal";

    @Override
    public TextStyle clone() throws CloneNotSupportedException
    {
      return (TextStyle) super.clone();
    }
  }

  // Returns the index of the first editable text frame inside the page bounds,
  // -1 if only project title frames are editable, otherwise -2
  public static int findFirstEditableFrame(Page page, ProjectEditor editor)
  {

    boolean manualPrintEnabled = false;

    int ret = -1;
    boolean lastFrameEditable=false;

    TextFrame textFrame;

    for (int i = 0; i < page.texts.size(); i++)
    {
      textFrame = page.texts.get(i);
      lastFrameEditable = textFrame.edit;

      //first check for project title. subtitle, author frames
      if (textFrame.name.equalsIgnoreCase("$__PROJECT_TITLE__") ||
        textFrame.name.equalsIgnoreCase("$__PROJECT_SUBTITLE__") ||
        textFrame.name.equalsIgnoreCase("$__PROJECT_AUTHOR__"))
      {

          // Title-style frames are never returned; an editable one only switches the fallback
          // result from -2 to -1.
          if(textFrame.edit)
          manualPrintEnabled = true;
        continue;
      }

      //find first editable and text frame
      Page2 tLayout = editor.getPageLayout(page);

      ArrayList<Page2.TextFrame2> textFrames = tLayout.getTextFrames();

      int pageWidth = (int)tLayout.getWidth();
      int pageHeight = (int)tLayout.getHeight();

      // A layout with no text frames gives no position, so this frame cannot qualify.
      if (textFrames != null && textFrames.size() > 0)
      {
        Page2.TextFrame2 tframe = tLayout.findTextFrame(textFrame.idx);

        float tFrameLeft = tframe.getX();
        float tFrameTop = tframe.getY();

         // The top-left corner must lie between 1 and the page size. On a 100 by 150 page, a frame
         // at (0, 20) fails and one at (5, 20) passes. The value returned is the index in
         // page.texts.
         if (textFrame.edit&&tFrameLeft >= 1 && tFrameLeft <= pageWidth &&
          tFrameTop >= 1 && tFrameTop <= pageHeight)
        {
          ret = i;
          return ret;
        }

      }
    }



    if (lastFrameEditable && ret >=0)
    {
      return ret;
    }
    if (manualPrintEnabled)
    {
      ret = -1;
    }
    else
    {
      ret = -2;
    }
    return ret;


  }


  // Same as findFirstEditableFrame, on the frames of a page layout
  public static int findFirstEditableIndex(Page2 page)
  {
    if (page == null)
    {
      return -2;
    }
    boolean manualPrintEnabled=false;

    boolean lastFrameEditable=false;

    int ret = -1;

    ArrayList<Page2.TextFrame2> frameList = page.getTextFrames();

    for (int i = 0; i < frameList.size(); i++)
    {

      Page2.TextFrame2 tframe = frameList.get(i);
      lastFrameEditable = tframe.isEditable();

      if (tframe.getName().equalsIgnoreCase("$__PROJECT_TITLE__") ||
        tframe.getName().equalsIgnoreCase("$__PROJECT_SUBTITLE__") ||
        tframe.getName().equalsIgnoreCase("$__PROJECT_AUTHOR__"))
      {
          if(tframe.isEditable())
          manualPrintEnabled = true;
        continue;
      }

      int pageWidth = (int)page.getWidth();
      int pageHeight = (int)page.getHeight();

      float tFrameLeft = tframe.getX();
      float tFrameTop = tframe.getY();

      // Sizes are truncated to int, so a width of 0.5 counts as zero. With a zero or negative size
      // the bounds test is skipped, and the first editable non-title frame wins.
      if (pageWidth > 0 && pageHeight > 0)
      {
        if (tframe.isEditable() && tFrameLeft >= 1 && tFrameLeft <= pageWidth &&
          tFrameTop >= 1 && tFrameTop <= pageHeight)
        {
          ret = i;
          return ret;
        }
      }
      else if (tframe.isEditable())
      {
        ret = i;
        return ret;
      }
    }

    if (lastFrameEditable && ret >=0)
    {
      return ret;
    }

    if (manualPrintEnabled)
    {
      ret = -1;
    }
    else
    {
      ret = -2;
    }
    return ret;

  }



}
