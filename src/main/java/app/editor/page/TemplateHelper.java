/*
 * Maps a product name to its template and layout resource ids, and rewrites face and page ids for
 * the card and photo print products. Product names are first normalized by turning underscores
 * into hyphens. updateFaceIds handles one page and updateAllFaceIds walks every page of every
 * face. Both pick the product family and delegate to assignFaceId, which chooses ids from the
 * template's orientation or the page's layout id. For snapcard4android they also call
 * updateTextDates, which copies EXIF dates into text frames. getColorCode turns a small integer
 * into a three-letter code.
 */
package app.editor.page;

import android.content.Context;
import android.media.ExifInterface;

import app.auth.LayoutRes2;
import app.card.ProjectEditor;
import app.editor.helper.ProductHelper;
import app.sticker.Page2;
import app.util2.AppUtils;

import com.cyvetra.editor.templates.item.FaceAddId;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import com.cyvetra.editor.templates.item.TextFrame;

public class TemplateHelper
{


  /**
   * Returns the template resource id for a product, or -1 when the name is unknown. Matching is
   * exact and case-sensitive after normalization, so "Squarebook" falls through to -1. A null
   * product throws NullPointerException at replaceAll.
   */
  public static int getTemplateResId(String product)
  {
    // Names may arrive with underscores; converting them lets "desk_calendar_s" and
    // "desk-calendar-s" reach the same branch.
    product = product.replaceAll("_", "-");

    if (product.equals("squarebook"))
    {
      return LayoutRes2.squarebook_template;
    }
    else if (product.equals("layflat-squarebook-l"))
    {
      return LayoutRes2.layflat_squarebook_l_template;
    }
    else if (product.equals("layflat-portraitbook-lh"))
    {
      return LayoutRes2.layflat_portraitbook_lh_template;
    }
    else if (product.equals("flipbook"))
    {
      return LayoutRes2.flipbook_template;
    }
    else if (product.equals("flipbook-square"))
    {
      return LayoutRes2.flipbook_square_template;
    }
    else if (product.equals("desk-calendar"))
    {
      return LayoutRes2.desk_calendar_template;
    }
    else if (product.equals("desk-calendar-s"))
    {
      return LayoutRes2.desk_calendar_s_template;
    }
    else if (product.equals("desk-calendar-landscape"))
    {
      return LayoutRes2.desk_calendar_landscape_template;
    }
    else if (product.equals("wall-calendar"))
    {
      return LayoutRes2.wall_calendar_template;
    }
    else if (product.equals("wooden-base-calendar"))
    {
      return LayoutRes2.wooden_base_calendar_template;
    }
    else if (product.equals("snapcard4android"))
    {
      return LayoutRes2.snapcard4android_template;
    }
    else if (product.equals("snapcard-bulk"))
    {
      return LayoutRes2.snapcard_bulk_template;
    }
    else if (product.equals("postcard"))
    {
      return LayoutRes2.postcard_template;
    }
    else if (product.equals("postcard-bulk"))
    {
      return LayoutRes2.postcard_bulk_template;
    }
    else if (product.equals("framed-prints-15s"))
    {
      return LayoutRes2.framed_prints_15s_template;
    }
    else if (product.equals("postcard-lite"))
    {
      return LayoutRes2.postcard_lite_template;
    }
    else if (product.equals("notebook"))
    {
      return LayoutRes2.notebook_template;
    }
    else if (product.equals("notebook-l"))
    {
      return LayoutRes2.notebook_l_template;
    }
    else if (product.equals("2015notebook"))
    {
      // Java identifiers cannot start with a digit, so the resource field for "2015notebook" puts
      // the year at the end.
      return LayoutRes2.notebook2015_template;
    }
    else if (product.equals("greeting-folded-card"))
    {
      return LayoutRes2.greeting_folded_card_template;
    }
    else if (product.equals("photoprints-4x3"))
    {
      return LayoutRes2.photoprints_4x3_template;
    }

    else if (product.equals("photoprints-4x4"))
    {
      return LayoutRes2.photoprints_4x4_template;
    }

    else if (product.equals("photoprints-4x6"))
    {
      return LayoutRes2.photoprints_4x6_template;
    }

    else if (product.equals("photoprints-6x8"))
    {
      return LayoutRes2.photoprints_6x8_template;
    }
    else if (product.equals("bunko"))
    {
      return LayoutRes2.bunko_template;
    }
    else if (product.equals("framed-prints-25s"))
    {
      return LayoutRes2.framed_prints_25s_template;
    }
    else if (product.equals("framed-prints-30s"))
    {
      return LayoutRes2.framed_prints_30s_template;
    }
    else if (product.equals("framed-prints-40s"))
    {
      return LayoutRes2.framed_prints_40s_template;
    }
    else if (product.equals("framed-prints-50s"))
    {
      return LayoutRes2.framed_prints_50s_template;
    }
    else if (product.equals("canvas-25s"))
    {
      return LayoutRes2.canvas_25s_template;
    }
    else if (product.equals("canvas-30s"))
    {
      return LayoutRes2.canvas_30s_template;
    }
    else if (product.equals("canvas-40s"))
    {
      return LayoutRes2.canvas_40s_template;
    }
    else if (product.equals("canvas-50s"))
    {
      return LayoutRes2.canvas_50s_template;
    }
    else if (product.equals("canvas-sr"))
    {
      return LayoutRes2.canvas_sr_template;
    }
    else if (product.equals("canvas-30r"))
    {
      return LayoutRes2.canvas_30r_template;
    }
    else if (product.equals("canvas-40r"))
    {
      return LayoutRes2.canvas_40r_template;
    }
    else if (product.equals("canvas-50r"))
    {
      return LayoutRes2.canvas_50r_template;
    }
    else if (product.equals("2016notebook"))
    {
      return LayoutRes2.notebook2016_template;
    }
    else if (product.equals("bunko-l"))
    {
      return LayoutRes2.bunko_l_template;
    }
    else if (product.equals("diary"))
    {
      return LayoutRes2.diary_template;
    }
    else if (product.equals("shashinbook"))
    {
      return LayoutRes2.shashinbook_template;
    }
    else if (product.equals("shashinbook-h"))
    {
      return LayoutRes2.shashinbook_h_template;
    }
    else if (product.equals("shashinbook-l"))
    {
      return LayoutRes2.shashinbook_l_template;
    }
    else if (product.equals("shashinbook-portrait-l"))
    {
      return LayoutRes2.shashinbook_portrait_l_template;
    }
    else if (product.equals("classic-clothbound-portraitbook"))
    {
      return LayoutRes2.classic_clothbound_portraitbook_template;
    }

    // -1 is the not-found marker, and callers must check for it before using the value as a
    // resource id.
    return -1;
  }

  /**
   * Same lookup as getTemplateResId, but for layout resources. It covers fewer products:
   * flipbook-square, greeting-folded-card, photoprints-6x8, shashinbook-portrait-l and
   * classic-clothbound-portraitbook have a template id but get -1 here.
   */
  public static int getLayoutsResId(String product)
  {

    // Uses the same normalization as the template lookup, so both methods accept the same
    // spellings.
    product = product.replaceAll("_", "-");


    if (product.equals("squarebook"))
    {
      return LayoutRes2.squarebook_layouts;
    }
    else if (product.equals("layflat-squarebook-l"))
    {
      return LayoutRes2.layflat_squarebook_l_layouts;
    }
    else if (product.equals("layflat-portraitbook-lh"))
    {
      return LayoutRes2.layflat_portraitbook_lh_layouts;
    }
    else if (product.equals("flipbook"))
    {
      return LayoutRes2.flipbook_layouts;
    }
    else if (product.equals("desk-calendar"))
    {
      return LayoutRes2.desk_calendar_layouts;
    }
    else if (product.equals("desk-calendar-s"))
    {
      return LayoutRes2.desk_calendar_s_layouts;
    }
    else if (product.equals("desk-calendar-landscape"))
    {
      return LayoutRes2.desk_calendar_landscape_layouts;
    }
    else if (product.equals("wall-calendar"))
    {
      return LayoutRes2.wall_calendar_layouts;
    }
    else if (product.equals("wooden-base-calendar"))
    {
      return LayoutRes2.wooden_base_calendar_layouts;
    }
    else if (product.equals("snapcard4android"))
    {
      return LayoutRes2.snapcard4android_layouts;
    }
    else if (product.equals("snapcard-bulk"))
    {
      return LayoutRes2.snapcard_bulk_layouts;
    }
    else if (product.equals("postcard"))
    {
      return LayoutRes2.postcard_layouts;
    }
    else if (product.equals("postcard-bulk"))
    {
      return LayoutRes2.postcard_bulk_layouts;
    }
    else if (product.equals("framed-prints-15s"))
    {
      return LayoutRes2.framed_prints_15s_layouts;
    }
    else if (product.equals("postcard-lite"))
    {
      return LayoutRes2.postcard_lite_layouts;
    }
    else if (product.equals("notebook"))
    {
      return LayoutRes2.notebook_layouts;
    }
    else if (product.equals("notebook-l"))
    {
      return LayoutRes2.notebook_l_layouts;
    }
    else if (product.equals("2015notebook"))
    {
      return LayoutRes2.notebook2015_layouts;
    }
    else if (product.equals("photoprints-4x3"))
    {
      return LayoutRes2.photoprints_4x3_layouts;
    }

    else if (product.equals("photoprints-4x4"))
    {
      return LayoutRes2.photoprints_4x4_layouts;
    }

    else if (product.equals("photoprints-4x6"))
    {
      return LayoutRes2.photoprints_4x6_layouts;
    }
    else if (product.equals("bunko"))
    {
      return LayoutRes2.bunko_layouts;
    }
    else if (product.equals("framed-prints-25s"))
    {
      return LayoutRes2.framed_prints_25s_layouts;
    }
    else if (product.equals("framed-prints-30s"))
    {
      return LayoutRes2.framed_prints_30s_layouts;
    }
    else if (product.equals("framed-prints-40s"))
    {
      return LayoutRes2.framed_prints_40s_layouts;
    }
    else if (product.equals("framed-prints-50s"))
    {
      return LayoutRes2.framed_prints_50s_layouts;
    }
    else if (product.equals("canvas-25s"))
    {
      return LayoutRes2.canvas_25s_layouts;
    }
    else if (product.equals("canvas-30s"))
    {
      return LayoutRes2.canvas_30s_layouts;
    }
    else if (product.equals("canvas-40s"))
    {
      return LayoutRes2.canvas_40s_layouts;
    }
    else if (product.equals("canvas-50s"))
    {
      return LayoutRes2.canvas_50s_layouts;
    }
    else if (product.equals("canvas-sr"))
    {
      return LayoutRes2.canvas_sr_layouts;
    }
    else if (product.equals("canvas-30r"))
    {
      return LayoutRes2.canvas_30r_layouts;
    }
    else if (product.equals("canvas-40r"))
    {
      return LayoutRes2.canvas_40r_layouts;
    }
    else if (product.equals("canvas-50r"))
    {
      return LayoutRes2.canvas_50r_layouts;
    }
    else if (product.equals("2016notebook"))
    {
      return LayoutRes2.notebook2016_layouts;
    }
    else if (product.equals("bunko-l"))
    {
      return LayoutRes2.bunko_l_layouts;
    }
    else if (product.equals("diary"))
    {
      return LayoutRes2.diary_layouts;
    }
    else if (product.equals("shashinbook"))
    {
      return LayoutRes2.shashinbook_layouts;
    }
    else if (product.equals("shashinbook-h"))
    {
      return LayoutRes2.shashinbook_h_layouts;
    }
    else if (product.equals("shashinbook-l"))
    {
      return LayoutRes2.shashinbook_l_layouts;
    }

    // Reached for unknown names and for names that only the template lookup knows.
    return -1;
  }


  /**
   * Updates the ids of one face and page pair. Unlike the resource lookups, product names here
   * match ignoring case. Only snapcard4android also refreshes text dates. Products outside the
   * three listed families, photoprints-4x4 among them, are left untouched.
   */
  public static void updateFaceIds(Context context, ProjectEditor editor, FaceImpl face, Page page)
  {

    // Normalized once here. assignFaceId and updateTextDates receive this hyphenated form and
    // compare against it directly.
    String product = editor.getProduct().replaceAll("_", "-");

    if (product.equalsIgnoreCase("snapcard4android"))
    {
      assignFaceId(editor, product, face, page);

      // Runs after the id is set. It reads photo EXIF data and may overwrite text frame values on
      // this page.
      updateTextDates(context, product, face, page);

    }
    else if (product.equalsIgnoreCase("postcard") || product.equalsIgnoreCase("postcard-bulk") || product.equalsIgnoreCase("postcard-lite"))
    {
      // The postcard names share one assignFaceId path. The ids a page gets depend on the template
      // and the layout, not on which of the three names matched.
      assignFaceId(editor, product, face, page);
    }
    else if (product.equalsIgnoreCase("photoprints-4x3") || product.equalsIgnoreCase("photoprints-4x6") || product.equalsIgnoreCase("photoprints-6x8"))
    {
      assignFaceId(editor, product, face, page);
    }

  }

  /**
   * Bulk version of updateFaceIds: applies the same per-product rules to every page of every face
   * of the editor. With updateTexts false, ids are reassigned without overwriting snapcard text
   * frames with EXIF dates.
   */
  public static void updateAllFaceIds(Context context, ProjectEditor editor, boolean updateTexts)
  {


    // Normalized once outside the loops, because the product is the same for the whole project.
    String product = editor.getProduct().replaceAll("_", "-");

    for (FaceImpl face : editor.getFaceList())
    {
      for (Page page : face.pages)
      {
        if (product.equalsIgnoreCase("snapcard4android"))
        {

          assignFaceId(editor, product, face, page);


          // Dates are written even for the face at index 0, whose ids assignFaceId leaves alone.
          if (updateTexts)
          {
            updateTextDates(context, product, face, page);
          }

        }
        else if (product.equalsIgnoreCase("postcard") || product.equalsIgnoreCase("postcard-bulk") || product.equalsIgnoreCase("postcard-lite"))
        {
          assignFaceId(editor, product, face, page);
        }
        else if (product.equalsIgnoreCase("photoprints-4x3") || product.equalsIgnoreCase("photoprints-4x6") || product.equalsIgnoreCase("photoprints-6x8"))
        {
          assignFaceId(editor, product, face, page);

        }
      }
    }
  }

  // Writes the photo's EXIF date into the text frame with the photo's index
  private static void updateTextDates(Context context, String product, FaceImpl face, Page page)
  {
    // Each photo frame is handled on its own, so a failure on one, caught below, does not stop the
    // rest.
    for (PhotoFrame frame : page.photos)
    {
      // Frames without a photo path have nothing to read and are skipped before ExifInterface is
      // built.
      if (AppUtils.isEmpty(frame.getAbsolutePhotoPath(context)))
      {
        continue;
      }
      try
      {
        // ExifInterface throws IOException when the file cannot be read; the catch below absorbs
        // it.
        ExifInterface exifInterface = new ExifInterface(frame.getAbsolutePhotoPath(context));

        String exifDate = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);

        if (!AppUtils.isEmpty(exifDate))
        {
          // The photo frame's idx is used as a position in the page's text list. An idx outside
          // that list throws, the catch swallows it, and that text stays unchanged.
          TextFrame tmpFrame = page.texts.get(frame.idx);

          // EXIF DateTime has the form "YYYY:MM:DD hh:mm:ss". The part before the space is kept
          // and each ':' or '/' becomes '.', giving "YYYY.MM.DD".
          tmpFrame.value = exifDate.split(" ")[0].replaceAll("[:/]", ".");

          // The displayed value and its text-data copy get the same string, so they stay in step.
          tmpFrame.value_textData = exifDate.split(" ")[0].replaceAll("[:/]", ".");
        }

      }
      catch (Exception e)
      {
        // The error is only printed, and the frame keeps whatever text it had.
        e.printStackTrace();
      }
    }
  }


  // Sets the face and page ids by product and page layout or orientation
  public static void assignFaceId(ProjectEditor editor, String product, FaceImpl face, Page page, String...
    pageTemplateIds)
  {


    // Branch order matters. snapcard4android is tested first, then the postcard upgrade, which
    // depends on the template rather than the product name. Next come the plain postcard names,
    // then the photo print upgrade, and last the photo print layouts. The face must be a
    // FaceAddId, since every id write casts to it.
    if (product.equalsIgnoreCase("snapcard4android"))
    {
      // The face at index 0 keeps its id. Other faces get 342 for layouts 3532 or 3549, 345 for
      // 3557 and 346 for any other layout; the page id is not touched.
      if (face.idx == 0)
      {
        return;
      }
      else if (page.layoutId.equals("3532") || page.layoutId.equals("3549"))
      {
        ((FaceAddId) face).id = "342";

      }
      else if (page.layoutId.equals("3557"))
      {
        ((FaceAddId) face).id = "345";

      }
      else
      {
        ((FaceAddId) face).id = "346";
      }

    }
    else if (ProductHelper.needsPostcardUpgrade(editor.getTemplate()))
    {
      // parseInt throws NumberFormatException for a null or non-numeric template id. That is
      // caught here, so such a page keeps its ids.
      Page2 pageTemplate = null;
      try
      {
        pageTemplate = editor.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }

      // A template id with no map entry leaves both ids unchanged.
      if (pageTemplate != null)
      {
        // Orientation picks the ids. A 148 by 100 template is landscape and gets face 247 and page
        // 349; a square or taller one gets 245 and 351.
        if (pageTemplate.getWidth() > pageTemplate.getHeight())
        {
          ((FaceAddId) face).id = "247";
          page.id = "349";
        }
        else
        {
          ((FaceAddId) face).id = "245";
          page.id = "351";
        }
      }
    }
    else if (product.equalsIgnoreCase("postcard-bulk") || product.equalsIgnoreCase("postcard-lite"))
    {
      // Without the upgrade, these four layout ids get face 247 and every other layout gets 245;
      // only the face id changes. Plain postcard has no case here, so only the upgrade branch
      // changes its ids.
      if (page.layoutId.equals("3542") || page.layoutId.equals("3543") || page.layoutId.equals("3066") || page.layoutId.equals("3067"))
      {
        ((FaceAddId) face).id = "247";
      }
      else
      {
        ((FaceAddId) face).id = "245";
      }
    }
    else if (ProductHelper.needsPhotoPrintUpgrade(editor.getTemplate()))
    {
      // Only 4x6 and 4x3 are handled under the photo print upgrade. photoprints-6x8 matches
      // neither case and keeps its ids.
      if (product.equalsIgnoreCase("photoprints-4x6"))
      {


        // The template id is parsed only when it is neither null nor the null string.
        // Integer.parseInt still throws NumberFormatException for other non-numeric text, and
        // nothing in this method catches it.
        if (!AppUtils.isNullOrNullString(page.getTemplateId()))
        {
          Page2 page_template = editor.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));

          if (page_template != null)
          {
            // Landscape gets face 434 and page 638; square or portrait gets 435 and 639.
            if (page_template.getWidth() > page_template.getHeight())
            {
              ((FaceAddId) face).id = "434";
              page.id = "638";
            }
            else
            {
              ((FaceAddId) face).id = "435";
              page.id = "639";
            }
          }
        }
      }
      else if (product.equalsIgnoreCase("photoprints-4x3"))
      {
        if (!AppUtils.isNullOrNullString(page.getTemplateId()))
        {
          Page2 page_template = editor.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));

          if (page_template != null)
          {
            // Same orientation rule with the 4x3 ids: landscape gets 489 and 728, anything else
            // 490 and 729.
            if (page_template.getWidth() > page_template.getHeight())
            {
              ((FaceAddId) face).id = "489";
              page.id = "728";
            }
            else
            {
              ((FaceAddId) face).id = "490";
              page.id = "729";
            }
          }
        }
      }
    }
    else
    {
      if (product.equalsIgnoreCase("photoprints-4x6"))
      {
        // These five layouts get the pair that the upgrade path gives landscape templates, and the
        // next five get the portrait pair. Any other 4x6 layout keeps its ids.
        if (page.layoutId.equals("6353") || page.layoutId.equals("6352") || page.layoutId.equals("6351") || page
          .layoutId.equals("6350") || page.layoutId.equals("6362"))
        {
          ((FaceAddId) face).id = "434";
          page.id = "638";
        }
        else if (page.layoutId.equals("6359") || page.layoutId.equals("6358") || page.layoutId.equals("6357") ||
          page.layoutId.equals("6356") || page.layoutId.equals("6363"))
        {
          ((FaceAddId) face).id = "435";
          page.id = "639";
        }
      }
      else if (product.equalsIgnoreCase("photoprints-4x3"))
      {
        // Layouts 7053 to 7055 get 490 and 729, the pair the upgrade path gives non-landscape 4x3
        // templates. Every other layout gets the landscape pair, 489 and 728.
        if (page.layoutId.equals("7053") || page.layoutId.equals("7054") || page.layoutId.equals("7055"))
        {
          ((FaceAddId) face).id = "490";
          page.id = "729";
        }
        else
        {
          ((FaceAddId) face).id = "489";
          page.id = "728";
        }
      }
      else if (product.equalsIgnoreCase("photoprints-6x8"))
      {
        // Tests the same three layout ids as 4x3 but uses its own pairs: 513 with 761, otherwise
        // 512 with 760.
        if (page.layoutId.equals("7053") || page.layoutId.equals("7054") || page.layoutId.equals("7055"))
        {
          ((FaceAddId) face).id = "513";
          page.id = "761";
        }
        else
        {
          ((FaceAddId) face).id = "512";
          page.id = "760";
        }
      }
    }
  }


  /**
   * Maps 1 to 6 to fixed three-letter codes; for example, 3 gives "WE1".
   */
  public static String getColorCode(int color_as_int)
  {
    switch (color_as_int)
    {
      case 1:
        return "BK1";
      case 2:
        return "BN1";
      case 3:
        return "WE1";
      case 4:
        return "BE1";
      case 5:
        return "GN1";
      case 6:
        return "RD1";
      // Every other value, including 0 and negatives, falls back to "OL1" instead of failing.
      default:
        return "OL1";
    }


  }


}
