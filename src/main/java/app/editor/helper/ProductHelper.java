/*
 * Classifies product id strings by matching them against fixed tables, and decides from a
 * project's saved app version whether its template predates layout changes for desk calendars,
 * small framed prints, small photo prints and postcards. When the page count changes, it edits a
 * ProjectEditor's face list. setPageCount clones or removes "page" faces, assignPageEditIndexes
 * renumbers face.idx and page.editIdx, and then the editor's text frame map, photo selection and
 * pages are refreshed in that order. Geometry helpers measure how a PhotoFrame2 sits against a
 * Page2's area, offset, margin and spacing, either in template units or rescaled to an output
 * size. validatePhotoFrame checks a photo's source, format, color space and resolution off the
 * main thread, and renderPageBitmap sets automatic text colors before it draws a preview.
 */
package app.editor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.cyvetra.editor.templates.Template;
import com.cyvetra.editor.templates.item.Face;
import com.cyvetra.editor.templates.item.FaceImpl;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;
import com.cyvetra.editor.templates.item.TextFrame;

import app.auth.StringResources;
import app.card.ProjectEditor;
import app.editor.page.PhotoPageUtils;
import app.render.PagePreviewRenderer;
import app.shared.ImageUtils;
import app.sticker.EditData;
import app.sticker.Page2;
import app.sticker.Page2.PhotoFrame2;
import app.sticker.Page2.TextFrame2;
import app.util2.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * Every member is static and the class keeps no instance state; its only data are the constant id
 * tables below. Each table lookup is an exact, case-sensitive match through
 * Arrays.asList(...).contains, so an id in a different case or with extra spaces is not found, and
 * a null id returns false because no table holds null.
 */
public class ProductHelper {

  /**
   * All four photo print sizes; isPhotoPrintProduct reads this table, and applyBackgroundColor
   * uses that check to decide whether to recolor automatic text.
   */
  private static final String[] photoPrintProducts =
      new String[] {
        "photoprints-4x3", "photoprints-4x4", "photoprints-4x6", "photoprints-6x8",
      };

  /**
   * Subset of the photo print table that the two needsPhotoPrintUpgrade overloads test against the
   * 3.5.9 threshold.
   */
  private static final String[] smallPhotoPrintProducts =
      new String[] {
        "photoprints-4x3", "photoprints-4x6",
      };

  /**
   * Holds the two flipbook ids as well as the bound books, so isBookProduct and isFlipbookProduct
   * both match "flipbook" and "flipbook-square"; hardbookProducts is the same list without them.
   */
  private static final String[] bookProducts =
      new String[] {
        "bunko", "bunko-l",
        "flipbook", "flipbook-square",
        "squarebook", "layflat-squarebook-l",
        "layflat-portraitbook-lh",
        "shashinbook", "shashinbook-h", "shashinbook-l", "shashinbook-portrait-l",
        "classic-clothbound-portraitbook"
      };

  /**
   * Read by isCanvasProduct; unlike framedOrCanvasProducts, it includes the plain "canvas" id.
   */
  private static final String[] canvasProducts =
      new String[] {
        "canvas", "canvas-25s", "canvas-30s", "canvas-40s",
        "canvas-50s", "canvas-sr", "canvas-30r", "canvas-40r", "canvas-50r"
      };

  /**
   * Includes the family id, so isFramedPrintProduct is true for it, but getFramedPrintCode has no
   * code for it and returns null. isFrameMachiningPage also gates on this table.
   */
  private static final String[] framedPrintProducts =
      new String[] {
        "framed-prints-family", "framed-prints-15s", "framed-prints-25s",
        "framed-prints-30s", "framed-prints-40s", "framed-prints-50s",
      };

  /**
   * The three framed sizes that needsFramedPrintUpgrade compares against the 3.5.3 threshold.
   */
  private static final String[] framedPrintSmallProducts =
      new String[] {
        "framed-prints-15s", "framed-prints-25s",
        "framed-prints-30s",
      };

  private static final String[] postcardProducts =
      new String[] {
        "postcard-family", "postcard", "postcard-bulk", "postcard-lite",
      };

  /**
   * Contains "flipbook-all", which flipbookSubset leaves out; use the subset where only the two
   * editable flipbook formats should match.
   */
  private static final String[] flipbookProducts =
      new String[] {
        "flipbook-all", "flipbook", "flipbook-square",
      };

  private static final String[] snapcardProducts =
      new String[] {
        "snapcard-family", "snapcard4android", "snapcard-bulk",
      };

  /**
   * Read by isDeskCalendarProduct, which therefore also matches the diary, the wall calendar and
   * the wooden-base calendar, not just the desk models; deskCalendarSubset holds only the three
   * desk ids.
   */
  private static final String[] calendarProducts =
      new String[] {
        "desk-calendar", "desk-calendar-landscape",
        "desk-calendar-s", "diary", "wall-calendar", "wooden-base-calendar",
      };

  /**
   * Mixes bulk card ids with canvas and framed ids; it has no photo print entries.
   */
  private static final String[] mixedPrintProducts =
      new String[] {
        "postcard-bulk", "snapcard-bulk", "canvas", "canvas-25s", "canvas-30s",
        "canvas-sr", "canvas-30r", "framed-prints-15s",
        "framed-prints-25s", "framed-prints-30s", "framed-prints-family",
      };

  private static final String[] photoProducts =
      new String[] {
        "flipbook", "flipbook-square", "snapcard-family",
        "snapcard4android", "postcard-family", "postcard",
        "postcard-lite", "photoprints-4x3", "photoprints-4x4",
        "photoprints-4x6", "photoprints-6x8", "wooden-base-calendar",
      };

  /**
   * Equals bookProducts minus the two flipbook ids, for checks that must exclude flipbooks.
   */
  private static final String[] hardbookProducts =
      new String[] {
        "bunko", "bunko-l", "squarebook", "layflat-squarebook-l", "layflat-portraitbook-lh",
        "shashinbook", "shashinbook-h", "shashinbook-l", "shashinbook-portrait-l", "classic-clothbound-portraitbook",
      };

  /**
   * Besides the folded card, this table also lists "wall-calendar", so isGreetingCardProduct is
   * true for it.
   */
  private static final String[] greetingCardProducts =
      new String[] {
        "greeting-folded-card", "wall-calendar"
      };

  /**
   * Desk calendar ids plus the diary; deskCalendarSubset is this list without "diary".
   */
  private static final String[] deskDiaryProducts =
      new String[] {
        "desk-calendar", "desk-calendar-s", "desk-calendar-landscape", "diary"
      };

  private static final String[] bunkoProducts =
      new String[] {
        "bunko", "bunko-l"
      };

  /**
   * Adds the two bulk card ids to the framed and canvas sizes, but leaves out plain "canvas" and
   * "framed-prints-family".
   */
  private static final String[] framedOrCanvasProducts =
      new String[] {
        "postcard-bulk", "snapcard-bulk",
        "framed-prints-15s", "framed-prints-25s", "framed-prints-30s",
        "framed-prints-40s", "framed-prints-50s",
        "canvas-25s", "canvas-30s",
        "canvas-40s", "canvas-50s", "canvas-sr",
        "canvas-30r", "canvas-40r", "canvas-50r"
      };

  /**
   * The single-sided card and photo print ids; the bulk card variants are not included.
   */
  private static final String[] smallPrintProducts =
      new String[] {
        // post card, snap card
        "snapcard4android", "postcard",
        // photo prints
        "photoprints-4x3", "photoprints-4x4", "photoprints-4x6",
        "photoprints-6x8"
      };

  /**
   * The widest table, spanning books, calendars, the notebook, framed prints, canvases, cards,
   * flipbooks and one photo print size; isAllBookProduct matches any of them.
   */
  private static final String[] allBookProducts =
      new String[] {
          "bunko", "bunko-l",
          "squarebook", "layflat-squarebook-l",
          "layflat-portraitbook-lh",
          "shashinbook", "shashinbook-h", "shashinbook-l", "shashinbook-portrait-l",
          "desk-calendar", "desk-calendar-landscape", "desk-calendar-s",
          "wall-calendar", "wooden-base-calendar",
          "notebook-l",
          "framed-prints-15s", "framed-prints-25s",
          "framed-prints-30s", "framed-prints-40s", "framed-prints-50s",
          "canvas-25s", "canvas-30s",
          "canvas-40s", "canvas-50s", "canvas-sr",
          "canvas-30r", "canvas-40r", "canvas-50r", "snapcard4android",
          "snapcard-bulk", "postcard-bulk",
          "flipbook", "flipbook-square", "classic-clothbound-portraitbook",
          "photoprints-6x8",
      };

  private static final String[] deskCalendarSubset =
      new String[] {
        "desk-calendar", "desk-calendar-s", "desk-calendar-landscape"
      };

  /**
   * Consulted by isEmptyTemplatePage, which applies its empty-page test only to these two ids.
   */
  private static final String[] flipbookSubset =
          new String[] {
                  "flipbook",
                  "flipbook-square"
          };

  /**
   * True only for theme id 126.
   */
  public static boolean isExcludedTheme(int themeId) {
    return themeId == 126;
  }

  /**
   * Returns the baseboard tip text only for a "framed" page of the wooden-base calendar; every
   * other product or page type yields null, so callers must handle a missing tip. product and
   * page.type must not be null, because equals is called on them.
   */
  public static String getBaseboardTip(Context context, String product, Page page) {
    if (product.equals("wooden-base-calendar") && page.type.equals("framed")) {
      return context.getResources().getString(StringResources.com_tt_editor_hint_page_baseboard_tips);
    }
    return null;
  }

  /**
   * Measures the height left inside the page area below the frame's top edge, clamped between 0
   * and areaHeight, and optionally rescales it by output / frame height. Example: areaHeight 100,
   * frame y 20, offsetY 10 gives a top of 30 and a result of 70; with frame height 50 and output
   * 200 it returns 70 / 50 * 200 = 280.
   */
  public static float getRemainingHeight(Page2 templatePage, PhotoFrame2 pPhotoFrame2, float output) {
    float photoFrameTop = (pPhotoFrame2.getY() + templatePage.getOffsetY());
    // areaHeight - top >= areaHeight holds exactly when top <= 0, so a frame that starts at or
    // above the area's top gets the full area height.
    if (templatePage.getAreaHeight() - photoFrameTop >= templatePage.getAreaHeight()) {
      // -1 is the sentinel for an unscaled result; any other output value converts the distance
      // from frame units into output units.
      if (output != -1) {
        return (templatePage.getAreaHeight() / pPhotoFrame2.getHeight()) * output;
      }
      return templatePage.getAreaHeight();
    } else if (templatePage.getAreaHeight() - photoFrameTop > 0) {
      if (output != -1) {
        return ((templatePage.getAreaHeight() - photoFrameTop) / pPhotoFrame2.getHeight()) * output;
      }
      return (templatePage.getAreaHeight() - photoFrameTop);
    }
    return 0;
  }

  /**
   * Same measurement as getVerticalSpaceScaled, in template units.
   */
  public static float getVerticalSpace(Page2 templatePage, PhotoFrame2 pPhotoFrame2) {
    return getVerticalSpaceScaled(templatePage, pPhotoFrame2, -1);
  }

  /**
   * Measures how far the frame's bottom edge reaches into the bottom margin band, that is, past
   * areaY + areaHeight - marginY, capped at marginY. Example: top 80, height 30, areaY 0,
   * areaHeight 110, marginY 10 puts the bottom at 110 and the band start at 100, an overhang of
   * 10, so it returns marginY 10. An overhang of 4 would return 4, and a frame ending above the
   * band returns 0.
   */
  public static float getVerticalSpaceScaled(
          Page2 templatePage, PhotoFrame2 pPhotoFrame2, float output) {
    float photoFrameTop = pPhotoFrame2.getY() + templatePage.getOffsetY();
    float photoFrameBottomSpace =
            photoFrameTop + pPhotoFrame2.getHeight()
                    - (templatePage.getAreaY() + templatePage.getAreaHeight() - templatePage.getMarginY());
    if (photoFrameBottomSpace >= templatePage.getMarginY()) {
      if (output != -1) {
        return templatePage.getMarginY() / pPhotoFrame2.getHeight() * output;
      }
      return templatePage.getMarginY();
    } else if (photoFrameBottomSpace > 0) {
      if (output != -1) {
        return photoFrameBottomSpace / pPhotoFrame2.getHeight() * output;
      }
      return photoFrameBottomSpace;
    }
    return 0;
  }

  /**
   * Each lookup below scans its table linearly; the tables are short, so no set is built.
   */
  public static boolean isPhotoProduct(String product) {
    return Arrays.asList(photoProducts).contains(product);
  }

  public static boolean isMixedPrintProduct(String product) {
    return Arrays.asList(mixedPrintProducts).contains(product);
  }

  /**
   * Also true for the two flipbook ids; use isHardbookProduct to exclude them.
   */
  public static boolean isBookProduct(String product) {
    return Arrays.asList(bookProducts).contains(product);
  }

  public static boolean isHardbookProduct(String product) {
    return Arrays.asList(hardbookProducts).contains(product);
  }

  public static boolean isSmallPrintProduct(String product) {
    return Arrays.asList(smallPrintProducts).contains(product);
  }

  public static boolean isFramedOrCanvasProduct(String product) {
    return Arrays.asList(framedOrCanvasProducts).contains(product);
  }

  public static boolean isFlipbookProduct(String product) {
    return Arrays.asList(flipbookProducts).contains(product);
  }

  public static boolean isFlipbookSubsetProduct(String product) {
    return Arrays.asList(flipbookSubset).contains(product);
  }

  public static boolean isCanvasProduct(String product) {
    return Arrays.asList(canvasProducts).contains(product);
  }

  public static boolean isFramedPrintProduct(String product) {
    return Arrays.asList(framedPrintProducts).contains(product);
  }

  public static boolean isFramedPrintSmallProduct(String product) {
    return Arrays.asList(framedPrintSmallProducts).contains(product);
  }

  /**
   * Much broader than isBookProduct: framed prints, canvases, calendars and some cards also return
   * true.
   */
  public static boolean isAllBookProduct(String product) {
    return Arrays.asList(allBookProducts).contains(product);
  }

  public static boolean isBunkoProduct(String product) {
    return Arrays.asList(bunkoProducts).contains(product);
  }

  public static boolean isDeskCalendarSubset(String product) {
    return Arrays.asList(deskCalendarSubset).contains(product);
  }

  public static boolean isDeskDiaryProduct(String product) {
    return Arrays.asList(deskDiaryProducts).contains(product);
  }

  /**
   * Matches the whole calendarProducts table, including "diary", "wall-calendar" and
   * "wooden-base-calendar"; for the desk models alone, use isDeskCalendarSubset.
   */
  public static boolean isDeskCalendarProduct(String product) {
    return Arrays.asList(calendarProducts).contains(product);
  }

  /**
   * True only when the template is a desk calendar whose recorded appVersion is non-empty and
   * below 3.3.9. A null template or an empty version returns false, so a project without a
   * recorded version is treated as current. getProduct() is compared with equals and must not
   * return null.
   */
  public static boolean needsDeskCalendarUpgrade(Template pTemplate) {
    if (pTemplate == null || AppUtils.isEmpty(pTemplate.appVersion)
            || !pTemplate.getProduct().equals("desk-calendar")) {
      return false;
    }
    return !AppUtils.isVersionAtLeast(pTemplate.appVersion, "3.3.9");
  }

  /**
   * Same rule for the three small framed sizes, with the 3.5.3 threshold.
   */
  public static boolean needsFramedPrintUpgrade(Template pTemplate) {
    if (pTemplate == null || AppUtils.isEmpty(pTemplate.appVersion)
            || !ProductHelper.isFramedPrintSmallProduct(pTemplate.getProduct())) {
      return false;
    }
    return !AppUtils.isVersionAtLeast(pTemplate.appVersion, "3.5.3");
  }

  /**
   * Same rule for the two small photo print sizes, with the 3.5.9 threshold; applyBackgroundColor
   * skips projects for which this returns true.
   */
  public static boolean needsPhotoPrintUpgrade(Template pTemplate) {
    if (pTemplate == null || AppUtils.isEmpty(pTemplate.appVersion)
            || !ProductHelper.isSmallPhotoPrintProduct(pTemplate.getProduct())) {
      return false;
    }
    return !AppUtils.isVersionAtLeast(pTemplate.appVersion, "3.5.9");
  }

  /**
   * Same rule for the exact "postcard" id only, with the 3.4.8 threshold; the bulk and lite
   * postcards are never flagged.
   */
  public static boolean needsPostcardUpgrade(Template pTemplate) {
    if (pTemplate == null || AppUtils.isEmpty(pTemplate.appVersion)
            || !pTemplate.getProduct().equals("postcard")) {
      return false;
    }
    return !AppUtils.isVersionAtLeast(pTemplate.appVersion, "3.4.8");
  }

  /**
   * Grows or shrinks the project toward pageCount, measured in drawable pages. When the counts
   * already match it returns before any refresh.
   */
  public static void setPageCount(ProjectEditor editor, int pageCount) {
    int totalPageCount = editor.countDrawablePages();
    if (totalPageCount == pageCount) {
      return;
    }

    // Both branches renumber edit indexes and rebuild the text frame map themselves, so the two
    // refresh calls below already see the new face list.
    if (pageCount > totalPageCount) {
      insertPageFaces(editor, pageCount, totalPageCount);
    } else {
      trimFaces(editor, pageCount, totalPageCount);
    }

    // The photo selection is rebuilt before the pages are refreshed.
    editor.refreshSelectedPhotos();
    editor.refreshAllPages();
  }

  /**
   * Adds whole copies of a pattern "page" face after the last "page" face until the shortfall is
   * covered in whole faces. The pattern is found by the first scan, the insertion point by the
   * second. Each clone gets its own list of cloned pages, so edits to a new face do not reach the
   * pattern's page list.
   */
  public static void insertPageFaces(ProjectEditor editor, int pageCount, int totalPageCount) {
    List<FaceImpl> faces = editor.getFaceList();
    if (faces == null) {
      return;
    }

    // Keeps the latest "page" face and stops at the first other face type after one was found, so
    // pageFace is the last face of the first run of pages. The bound stops one short of the final
    // face.
    Face pageFace = null;
    for (int i = 0; i < faces.size() - 1; i++) {
      Face item = (Face) faces.get(i);

      if (item.type.equalsIgnoreCase("page")) {
        pageFace = item;
      } else if (pageFace != null) {
        break;
      }
    }

    // 找到最后一个page类型面的idx
    int insertIdx = -1;
    // The index comes from editor.getFaceList(), but insertion goes into
    // editor.getTemplate().getFaces(). Both lists must hold the faces in the same order.
    for (int i = editor.getFaceList().size() - 1; i >= 0; i--) {
      if (editor.getFaceList().get(i).type.equalsIgnoreCase("page")) {
        insertIdx = i;
        break;
      }
    }

    // Integer division counts only whole faces. Example: adding 5 pages with 2 pages per face
    // inserts 2 faces, that is 4 pages, and the remaining page is not added.
    int needAddPageCount = pageCount - totalPageCount;
    int needAddCount = needAddPageCount / pageFace.pages.size();
    for (int i = 0; i < needAddCount; i++) {
      // Incrementing before each insert places the first clone just after the last page face and
      // every later clone just after the one before it, so the new faces keep their order.
      insertIdx++;

      try {
        // The clone gets a fresh pages list, so the pattern's own list is neither shared nor
        // changed by the adds below.
        FaceImpl newFace = pageFace.clone();
        newFace.pages = new ArrayList<>();
        for (Page item : pageFace.pages) {
          // The stored flipbook layout is set on the pattern face's own page before cloning. The
          // clone carries the layout, and the pattern page keeps it as well.
          if (!AppUtils.isEmpty(((String) editor.getExtraParam(ProjectEditor.KEY_FLIPBOOK_LAYOUT)))) {
            editor.setPageLayout(item, ((String) editor.getExtraParam(ProjectEditor.KEY_FLIPBOOK_LAYOUT)));
          }
          newFace.pages.add(item.clone());
        }

        // The new face goes into the template's face list, the one assignPageEditIndexes and
        // trimFaces work on.
        editor.getTemplate().getFaces().add(insertIdx, newFace);
      } catch (CloneNotSupportedException ignored) {
      }
    }

    // Renumbering must come after every insert, because edit indexes depend on final list
    // positions, and the text frame map is rebuilt from the renumbered pages.
    assignPageEditIndexes(editor);

    editor.rebuildTextFrameMap();
  }

  /**
   * Removes whole "page" faces from the end. The first pass takes only faces with no photo; the
   * second pass takes any page face until enough are gone. Example: total 24, target 20, 2 pages
   * per face means 2 faces. If the last three page faces are filled, empty and empty, the first
   * pass removes the two empty ones and the second pass never runs.
   */
  private static void trimFaces(ProjectEditor editor, int pageCount, int totalPageCount) {
    int requiredPageCount = totalPageCount - pageCount;

    // Defaults to 1 when no "page" face is found, so each removed face then counts as one page.
    int pageCountPerFace = 1;
    // The bound is the template's face count but the read is from getFaceList(); this relies on
    // both lists holding the same faces in the same order.
    for (int i = 0; i < editor.getTemplate().getFaces().size() - 1; i++) {
      FaceImpl face = editor.getFaceList().get(i);
      if (face.type.equalsIgnoreCase("page")) {
        pageCountPerFace = face.pages.size();
        break;
      }
    }

    // Integer division again: a shortfall smaller than one face removes nothing, so the drawable
    // count can stay above the requested pageCount.
    int requiredFaceCount = requiredPageCount / pageCountPerFace;

    // 从末尾开始删除page类型的面
    for (int i = 0; i < 2; i++) {
      for (int j = editor.getTemplate().getFaces().size() - 1; j >= 0; j--) {
        FaceImpl face = editor.getTemplate().getFaces().get(j);
        if (!face.type.equalsIgnoreCase("page")) {
          continue;
        }

        // A face starts out empty, and any frame whose original path differs from the text "null"
        // marks it as filled. A face with no photo frames counts as empty.
        boolean faceEmpty = true;
        if (i == 0) {
          // 第一遍只删除所有图片都为空的面
          for (Page page : face.pages) {
            for (PhotoFrame photo : page.photos) {
              // Here only the text "null" marks an unfilled frame; an empty path counts as filled.
              if (!AppUtils.safeEquals(photo.getOriginalPhotoPath(), "null")) {
                faceEmpty = false;
              }
            }
          }
        } else {
          // 第二遍不论内容直接删除
          faceEmpty = true;
        }
        // Removing at j while counting down leaves the indexes still to visit unchanged, so the
        // loop keeps working after a removal.
        if (faceEmpty && requiredFaceCount > 0) {
          editor.getTemplate().getFaces().remove(j);
          --requiredFaceCount;
        }

        // Keep scanning toward the front while faces are still owed; stop this pass once the count
        // reaches zero.
        if (requiredFaceCount > 0) {
          continue;
        }
        break;
      }
      // Skips the second, content-blind pass when the first pass already removed enough faces.
      if (requiredFaceCount <= 0) {
        break;
      }
    }

    assignPageEditIndexes(editor);

    editor.rebuildTextFrameMap();
  }

  /**
   * Rewrites face.idx to each face's list position and gives each drawable page an editIdx by
   * product family. Products not listed here are left untouched. Page types a family does not name
   * keep whatever editIdx they had, and pages with draw false are skipped.
   */
  public static void assignPageEditIndexes(ProjectEditor editor) {
    // 按产品类型为所有页面分配编辑页号
    if (editor.getProduct().equals("flipbook") || editor.getProduct().equals("flipbook-square")) {
      // Flipbooks use one index per face: face i and its first page both get i. Other pages of
      // that face are not renumbered, and every face needs at least one page.
      for (int i = 0; i < editor.getTemplate().getFaces().size(); i++) {
        FaceImpl face = editor.getTemplate().getFaces().get(i);
        face.idx = i;
        Page page = face.pages.get(0);
        page.editIdx = i;
      }
    } else if (editor.getProduct().equals("bunko")
        || editor.getProduct().equals("bunko-l")
        || editor.getProduct().equals("squarebook")
        || editor.getProduct().equals("layflat-squarebook-l")) {
      int maxPageIndex = 0;
      int startIndex = 3;
      for (int i = 0; i < editor.getTemplate().getFaces().size(); i++) {
        FaceImpl face = editor.getTemplate().getFaces().get(i);
        for (Page page : face.pages) {
          if (!page.draw) {
            continue;
          }
          maxPageIndex += 1;
        }
      }
      // 如果没有表示使用默认规则
      if (maxPageIndex == 0) {
        // With no drawable page, the face count stands in as the total; the numbering loop then
        // skips every page anyway, since all are hidden.
        maxPageIndex = editor.getTemplate().getFaces().size();
      }

      for (int i = 0; i < editor.getTemplate().getFaces().size(); i++) {
        FaceImpl face = editor.getTemplate().getFaces().get(i);
        face.idx = i;
        for (Page page : face.pages) {
          if (!page.draw) {
            continue;
          }

          if (page.type.equals("backflap")) {
            page.editIdx = maxPageIndex - 2;
          } else if (page.type.equals("frontcover")) {
            page.editIdx = 0;
          } else if (page.type.equals("frontflap")) {
            page.editIdx = 1;
          } else if (page.type.equals("fly")) {
            page.editIdx = 2;
          } else if (page.type.equals("page")) {
            page.editIdx = startIndex;
            startIndex += 1;
          } else if (page.type.equals("backcover_inner")) {
            page.editIdx = maxPageIndex - 1;
          } else if (page.type.equals("copyright")) {
            page.editIdx = maxPageIndex - 3;
          }
        }
      }
    } else if (editor.getProduct().equals("layflat-portraitbook-lh")) {
      // Same numbering as the bunko and square books, but the last slot goes to a "backcover" page
      // instead of "backcover_inner".
      int maxPageIndex = 0;
      int startIndex = 3;
      for (int i = 0; i < editor.getTemplate().getFaces().size(); i++) {
        FaceImpl face = editor.getTemplate().getFaces().get(i);
        for (Page page : face.pages) {
          if (!page.draw) {
            continue;
          }
          maxPageIndex += 1;
        }
      }
      // 如果没有表示使用默认规则
      if (maxPageIndex == 0) {
        maxPageIndex = editor.getTemplate().getFaces().size();
      }

      for (int i = 0; i < editor.getTemplate().getFaces().size(); i++) {
        FaceImpl face = editor.getTemplate().getFaces().get(i);
        face.idx = i;
        for (Page page : face.pages) {
          if (!page.draw) {
            continue;
          }

          if (page.type.equals("frontcover")) {
            page.editIdx = 0;
          } else if (page.type.equals("frontflap")) {
            page.editIdx = 1;
          } else if (page.type.equals("fly")) {
            page.editIdx = 2;
          } else if (page.type.equals("page")) {
            page.editIdx = startIndex;
            startIndex += 1;
          } else if (page.type.equals("backflap")) {
            page.editIdx = maxPageIndex - 2;
          } else if (page.type.equals("backcover")) {
            page.editIdx = maxPageIndex - 1;
          } else if (page.type.equals("copyright")) {
            page.editIdx = maxPageIndex - 3;
          }
        }
      }
    } else if (editor.getProduct().equals("shashinbook")
        || editor.getProduct().equals("shashinbook-h")
        || editor.getProduct().equals("shashinbook-l")
        || editor.getProduct().equals("shashinbook-portrait-l")) {
      // Here the single "cover" page takes 0, frontcover_inner or frontflap takes 1, and
      // backcover_inner or backflap takes the second-to-last slot. The fallback total below is
      // read from getFaceList() rather than the template's faces.
      int maxPageIndex = 0;
      int startIndex = 3;
      for (int i = 0; i < editor.getTemplate().getFaces().size(); i++) {
        FaceImpl face = editor.getTemplate().getFaces().get(i);
        for (Page page : face.pages) {
          if (!page.draw) {
            continue;
          }

          maxPageIndex += 1;
        }
      }

      // 如果没有表示使用默认规则
      if (maxPageIndex == 0) {
        maxPageIndex = editor.getFaceList().size();
      }

      for (int i = 0; i < editor.getTemplate().getFaces().size(); i++) {
        FaceImpl face = editor.getTemplate().getFaces().get(i);
        face.idx = i;
        for (Page page : face.pages) {
          if (!page.draw) {
            continue;
          }

          if (page.type.equals("cover")) {
            page.editIdx = 0;
          } else if (page.type.equals("frontcover_inner") || page.type.equals("frontflap")) {
            page.editIdx = 1;
          } else if (page.type.equals("fly")) {
            page.editIdx = 2;
          } else if (page.type.equals("page")) {
            page.editIdx = startIndex;
            startIndex += 1;
          } else if (page.type.equals("backcover")) {
            page.editIdx = maxPageIndex - 1;
          } else if (page.type.equals("backcover_inner") || page.type.equals("backflap")) {
            page.editIdx = maxPageIndex - 2;
          } else if (page.type.equals("copyright")) {
            page.editIdx = maxPageIndex - 3;
          }
        }
      }

    } else if (editor.getProduct().equalsIgnoreCase("classic-clothbound-portraitbook")) {
      // Same slots as the shashinbook family, except that slot 0 goes to "frontcover"; the product
      // id here is compared without regard to case.
      int maxPageIndex = 0;
      int startIndex = 3;
      for (int i = 0; i < editor.getTemplate().getFaces().size(); i++) {
        FaceImpl face = editor.getTemplate().getFaces().get(i);
        for (Page page : face.pages) {
          if (!page.draw) {
            continue;
          }

          maxPageIndex += 1;
        }
      }

      // 如果没有表示使用默认规则
      if (maxPageIndex == 0) {
        maxPageIndex = editor.getFaceList().size();
      }

      for (int i = 0; i < editor.getTemplate().getFaces().size(); i++) {
        FaceImpl face = editor.getTemplate().getFaces().get(i);
        face.idx = i;
        for (Page page : face.pages) {
          if (!page.draw) {
            continue;
          }

          if (page.type.equals("frontcover")) {
            page.editIdx = 0;
          } else if (page.type.equals("frontcover_inner") || page.type.equals("frontflap")) {
            page.editIdx = 1;
          } else if (page.type.equals("fly")) {
            page.editIdx = 2;
          } else if (page.type.equals("page")) {
            page.editIdx = startIndex;
            startIndex += 1;
          } else if (page.type.equals("backcover")) {
            page.editIdx = maxPageIndex - 1;
          } else if (page.type.equals("backcover_inner") || page.type.equals("backflap")) {
            page.editIdx = maxPageIndex - 2;
          } else if (page.type.equals("copyright")) {
            page.editIdx = maxPageIndex - 3;
          }
        }
      }
    }
  }

  /**
   * Accepts a content type that starts with image/jpeg, image/jpg or image/png, ignoring case, so
   * parameters such as a charset suffix still pass. image/gif, other types and null return false.
   * The prefix check alone cannot accept anything the final test would reject.
   */
  public static boolean isImageMimeType(String contentType) {
    if (contentType == null) {
      return false;
    }

    if (!contentType.toLowerCase().startsWith("image/")) {
      return false;
    }

    return contentType.toLowerCase().startsWith("image/jpeg")
        || contentType.toLowerCase().startsWith("image/jpg")
        || contentType.toLowerCase().startsWith("image/png");
  }

  /**
   * The type comes from AppUtils.getMimeType, so the file's content is never read.
   */
  public static boolean isImagePath(String filePath) {
    String contentType = AppUtils.getMimeType(filePath);
    return isImageMimeType(contentType);
  }

  /**
   * Tries each hint in a fixed order and returns the first match, or null. Example: on the
   * landscape desk calendar, editIdx 1 gives the double-side hint and editIdx 31 the baseboard
   * hint. A framed print's editIdx 1 gives the machining hint, and a postcard face with no copies
   * gives the not-printed hint.
   */
  public static String getPageHint(
      Context context, ProjectEditor editor, String product, Page page) {
    if (isDoubleSidePage(product, page.editIdx)) {
      return context.getString(StringResources.com_tt_editor_hint_page_double_side);
    }

    if (isFlapPage(editor, product, page.editIdx)) {
      return context.getString(StringResources.com_tt_editor_hint_page_add_cloth);
    }

    if (isBaseboardJetPage(product, page.editIdx)) {
      return context.getString(StringResources.com_tt_editor_hint_page_baseboard_jet);
    }

    if (isFrameMachiningPage(product, page.editIdx)) {
      return context.getString(StringResources.com_tt_editor_hint_page_frame_machining);
    }

    if (isPostcardNotPrint(editor, product, page.editIdx)) {
      return context.getString(StringResources.com_tt_editor_hint_page_postcard_not_prints);
    }
    return null;
  }

  /**
   * Only the landscape desk calendar has double-sided pages: the odd edit indexes from 1 to 23,
   * plus 27, 28 and 29. Every other product returns false.
   */
  public static boolean isDoubleSidePage(String product, int editIndex) {
    if (product.equals("desk-calendar-landscape")) {
      return editIndex == 1
          || editIndex == 3
          || editIndex == 5
          || editIndex == 7
          || editIndex == 9
          || editIndex == 11
          || editIndex == 13
          || editIndex == 15
          || editIndex == 17
          || editIndex == 19
          || editIndex == 21
          || editIndex == 23
          || editIndex == 27
          || editIndex == 28
          || editIndex == 29;
    }
    return false;
  }

  /**
   * Applies only to shashinbook-portrait-l when the editor reports a cloth cover; the page is
   * found by editIdx, and its type must be one of the two flaps.
   */
  private static boolean isFlapPage(ProjectEditor editor, String product, int editIndex) {
    if (product.equals("shashinbook-portrait-l") && editor.hasCloth()) {
      Page page = editor.findPageByEditIdx(editIndex);
      if (page != null) {
        return page.type.equals("frontflap") || page.type.equals("backflap");
      }
    }
    return false;
  }

  private static boolean isBaseboardJetPage(String product, int editIndex) {
    if (product.equals("desk-calendar-landscape")) {
      return editIndex == 31;
    }
    return false;
  }

  /**
   * The framed print table is checked first, so every framed id, including the family id, flags
   * editIdx 1; the wooden-base calendar flags editIdx 16.
   */
  private static boolean isFrameMachiningPage(String product, int editIndex) {
    if (isFramedPrintProduct(product)) {
      return editIndex == 1;
    } else if (product.equals("wooden-base-calendar")) {
      return editIndex == 16;
    }
    return false;
  }

  /**
   * The copies count is looked up by editIdx and boxed, then unboxed for the comparison; zero or
   * negative copies mean the face is not printed.
   */
  private static boolean isPostcardNotPrint(ProjectEditor editor, String product, int editIndex) {
    if (product.equals("postcard")) {
      Integer amount = Integer.valueOf(editor.getFaceCopies(editIndex));
      return amount <= 0;
    }
    return false;
  }

  public static boolean isPostcardProduct(String product) {
    return Arrays.asList(postcardProducts).contains(product);
  }

  public static boolean isSmallPhotoPrintProduct(String product) {
    return Arrays.asList(smallPhotoPrintProducts).contains(product);
  }

  public static boolean isPhotoPrintProduct(String product) {
    return Arrays.asList(photoPrintProducts).contains(product);
  }

  /**
   * Used only for the two flipbook formats. The reference page is the last page of the same type
   * in story.getPages(), because the loop does not stop at the first match. A page is empty when
   * it keeps that reference layoutId, has no filled text and has exactly one photo frame with
   * neither a link nor an original path. Pages with zero or several photo frames return false.
   */
  public static boolean isEmptyTemplatePage(String product, Page currentPage, ProjectEditor story) {
    if (isFlipbookSubsetProduct(product)) {
      Page defaultPage = null;
      for (Page item : story.getPages()) {
        if (item.type.equals(currentPage.type)) {
          defaultPage = item;
        }
      }

      if (defaultPage != null && defaultPage.layoutId.equals(currentPage.layoutId)) {
        for (TextFrame text : currentPage.texts) {
          if (!AppUtils.isEmpty(text.value_textData)) {
            return false;
          }
        }

        if (currentPage.photos.size() == 1) {
          PhotoFrame photo = currentPage.photos.get(0);
          if (AppUtils.isEmpty(photo.link) && AppUtils.isEmpty(photo.getOriginalPhotoPath())) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Project field frames, whose names start with "$", never count as changed. A frame whose
   * resolved display text and stored value are both empty also does not count. Otherwise the
   * stored value is compared exactly with the new text: stored "A" with input "A" is unchanged,
   * input "B" is changed. pTextFrame.value must not be null once the emptiness check passes.
   */
  public static boolean isTextFrameChanged(
      ProjectEditor editor, TextFrame pTextFrame, String pTextString) {
    if (pTextFrame == null) {
      return false;
    }

    if (pTextFrame.name.startsWith("$")) {
      return false;
    }

    String displayText = TextFrameUrls.resolveTextValue(editor, pTextFrame);
    String storeText = pTextFrame.value;
    if (AppUtils.isEmpty(displayText) && AppUtils.isEmpty(storeText)) {
      return false;
    }
    if (pTextFrame.value.equals(pTextString)) {
      return false;
    }
    return true;
  }

  /**
   * Maps a project field name to its label. The subtitle is labelled as an author subtitle for the
   * diary, notebooks and flipbooks. Any other field gets the generic text label, with idx + 1
   * appended when idx is above 0, so idx 2 becomes the title followed by 3, while idx 0 gets no
   * number.
   */
  public static String getProjectFieldLabel(
      Context context, ProjectEditor editor, String pField, int idx) {
    if (pField.equals("$__PROJECT_TITLE__")) {
      return context
          .getResources()
          .getString(StringResources.com_tt_editor_edit_project_info_title_label);
    } else if (pField.equals("$__PROJECT_SUBTITLE__")) {
      if (editor.getProduct().equals("diary")
          || editor.getProduct().equals("notebook")
          || editor.getProduct().equals("notebook-l")
          || editor.getProduct().equals("flipbook")
          || editor.getProduct().equals("flipbook-square")) {
        return context
            .getResources()
            .getString(StringResources.com_tt_editor_edit_project_info_author_subtitle_label);
      } else {
        return context
            .getResources()
            .getString(StringResources.com_tt_editor_edit_project_info_subtitle_label);
      }
    } else if (pField.equals("$__PROJECT_AUTHOR__")) {
      return context
          .getResources()
          .getString(StringResources.com_tt_editor_edit_project_info_author_label);
    } else {
      if (idx > 0) {
        return context
            .getResources()
            .getString(StringResources.com_tt_editor_edit_text_title)
            .concat(String.valueOf(idx + 1));
      }
      return context
          .getResources()
          .getString(StringResources.com_tt_editor_edit_text_title);
    }
  }

  /**
   * Tests only the part after the last "/", which is the whole string when there is no slash. An
   * empty or null path is invalid, as is any control character except tab and any character from
   * DEL upward. Example: "dir/b c.jpg" passes, but a name with an accented letter or a newline
   * fails.
   */
  public static boolean isInvalidFileName(String filePath) {
    if (AppUtils.isEmpty(filePath)) {
      return true;
    }

    filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
    int length = filePath.length();
    for (int i = 0; i < length; i++) {
      char c = filePath.charAt(i);
      if (((c <= '\u001f') && (c != '\t')) || c >= '\u007f') {
        return true;
      }
    }
    return false;
  }

  /**
   * Unscaled form of getRemainingHeight.
   */
  public static float getHeightSpace(Page2 templatePage, PhotoFrame2 pPhotoFrame2) {
    return ProductHelper.getRemainingHeight(templatePage, pPhotoFrame2, -1);
  }

  public static boolean isGreetingCardProduct(String product) {
    return Arrays.asList(greetingCardProducts).contains(product);
  }

  /**
   * True for exactly the five codes that getFramedPrintCode can return.
   */
  public static boolean isFramedPrintCode(String product) {
    switch (product) {
      case "5042":
      case "5061":
      case "5066":
      case "5071":
      case "5076":
        return true;
    }

    return false;
  }

  /**
   * Only the five sized framed ids have a code; the family id passes the table check but reaches
   * the final null.
   */
  public static String getFramedPrintCode(String product) {
    if (!isFramedPrintProduct(product)) {
      return null;
    }

    switch (product) {
      case "framed-prints-30s":
        return "5066";
      case "framed-prints-15s":
        return "5042";
      case "framed-prints-25s":
        return "5071";
      case "framed-prints-40s":
        return "5061";
      case "framed-prints-50s":
        return "5076";
    }

    return null;
  }

  /**
   * Same rule as the Template overload, but the version is read from the project cache through
   * ProjectEditor.readAppVersion; the 3.3.9 threshold must stay equal in both.
   */
  public static boolean needsDeskCalendarUpgrade(String pProduct, String cachePath) {

    if (AppUtils.isEmpty(pProduct)) {
      return false;
    }
    if (!pProduct.equals("desk-calendar")) {
      return false;
    }

    String pAppVersion = ProjectEditor.readAppVersion(pProduct, cachePath);
    if (AppUtils.isEmpty(pAppVersion)) {
      return false;
    }
    return !AppUtils.isVersionAtLeast(pAppVersion, "3.3.9");
  }

  /**
   * Cache-based counterpart of the Template overload, with the same 3.5.9 threshold.
   */
  public static boolean needsPhotoPrintUpgrade(String pProduct, String cachePath) {

    if (AppUtils.isEmpty(pProduct)) {
      return false;
    }
    if (!ProductHelper.isSmallPhotoPrintProduct(pProduct)) {
      return false;
    }

    String pAppVersion = ProjectEditor.readAppVersion(pProduct, cachePath);
    if (AppUtils.isEmpty(pAppVersion)) {
      return false;
    }
    return !AppUtils.isVersionAtLeast(pAppVersion, "3.5.9");
  }

  public static float getHorizontalSpace(Page2 templatePage, PhotoFrame2 pPhotoFrame2) {
    return ProductHelper.getHorizontalSpaceScaled(templatePage, pPhotoFrame2, -1);
  }

  /**
   * Despite the name, this delegates to getSideSpaceFitted, which measures along the vertical axis
   * with offsetY, not to the marginX-based getSideSpaceScaled.
   */
  public static float getSideSpace(Page2 templatePage, PhotoFrame2 pPhotoFrame2) {
    return ProductHelper.getSideSpaceFitted(templatePage, pPhotoFrame2, -1);
  }

  /**
   * Divides output by the longer side, using the height when the sides are equal. Example: a 4000
   * x 3000 bitmap with output 1000 gives 0.25.
   */
  public static float getBitmapScale(Bitmap bitmap, float output) {
    if (bitmap.getWidth() > bitmap.getHeight()) {
      return output / bitmap.getWidth();
    } else {
      return output / bitmap.getHeight();
    }
  }

  /**
   * Uses the same scale rule as getBitmapScale and builds the result with a filtered scaling
   * matrix; the input bitmap is not recycled here.
   */
  public static Bitmap scaleBitmap(Bitmap bitmap, float output) {
    float scale = 1;
    if (bitmap.getWidth() > bitmap.getHeight()) {
      scale = output / bitmap.getWidth();
    } else {
      scale = output / bitmap.getHeight();
    }

    android.graphics.Matrix matrix = new android.graphics.Matrix();
    matrix.setScale(scale, scale);
    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    return bitmap;
  }

  public static float getVerticalMargin(Page2 templatePage, PhotoFrame2 pPhotoFrame2) {
    return getVerticalMarginScaled(templatePage, pPhotoFrame2, -1);
  }

  /**
   * Measures how far the frame's bottom edge passes areaY + areaHeight. An overhang of at least
   * areaHeight returns spaceY, a smaller positive overhang returns itself, and a frame ending
   * inside the area returns 0. Example: areaY 0, areaHeight 100, top 90, height 20 gives an
   * overhang of 10.
   */
  public static float getVerticalMarginScaled(
          Page2 templatePage, PhotoFrame2 pPhotoFrame2, float output) {
    float photoFrameTop = (pPhotoFrame2.getY() + templatePage.getOffsetY());
    float photoFrameBottomSpace =
            photoFrameTop + pPhotoFrame2.getHeight() - (templatePage.getAreaY() + templatePage.getAreaHeight());
    if (photoFrameBottomSpace >= templatePage.getAreaHeight()) {
      if (output != -1) {
        return (templatePage.getSpaceY() / pPhotoFrame2.getHeight()) * output;
      }
      return templatePage.getSpaceY();
    } else if (photoFrameBottomSpace > 0) {
      if (output != -1) {
        return (photoFrameBottomSpace / pPhotoFrame2.getHeight()) * output;
      }
      return photoFrameBottomSpace;
    }
    return 0;
  }

  public static float getHorizontalMargin(Page2 templatePage, PhotoFrame2 pPhotoFrame2) {
    return ProductHelper.getHorizontalMarginScaled(templatePage, pPhotoFrame2, -1);
  }

  /**
   * This is the horizontal counterpart of getRemainingHeight: areaWidth minus the frame's left
   * edge, between 0 and areaWidth.
   */
  public static float getHorizontalMarginScaled(
          Page2 templatePage, PhotoFrame2 pPhotoFrame2, float output) {
    float photoFrameLeft = pPhotoFrame2.getX() + templatePage.getOffsetX();
    // areaWidth - left >= areaWidth holds exactly when left <= 0. Example: x 10, offsetX 5,
    // areaWidth 100 returns 85; with frame width 50 and output 200 it returns 340.
    if (templatePage.getAreaWidth() - photoFrameLeft >= templatePage.getAreaWidth()) {
      if (output != -1) {
        return (templatePage.getAreaWidth() / pPhotoFrame2.getWidth()) * output;
      }
      return templatePage.getAreaWidth();
    } else if (templatePage.getAreaWidth() - photoFrameLeft > 0) {
      if (output != -1) {
        return ((templatePage.getAreaWidth() - photoFrameLeft) / pPhotoFrame2.getWidth()) * output;
      }
      return (templatePage.getAreaWidth() - photoFrameLeft);
    }
    return 0;
  }

  /**
   * Measures how far the frame's right edge passes areaX + areaWidth, capped at spaceX. Example:
   * areaX 0, areaWidth 100, spaceX 6, left 90, width 20 gives an overhang of 10, so spaceX 6 is
   * returned; an overhang of 3 returns 3.
   */
  public static float getHorizontalGapScaled(
          Page2 templatePage, PhotoFrame2 pPhotoFrame2, float output) {
    float photoFrameLeft = pPhotoFrame2.getX() + templatePage.getOffsetX();
    float photoFrameRightSpace =
            photoFrameLeft + pPhotoFrame2.getWidth() - (templatePage.getAreaX() + templatePage.getAreaWidth());
    if (photoFrameRightSpace >= templatePage.getSpaceX()) {
      if (output != -1) {
        return (templatePage.getSpaceX() / pPhotoFrame2.getWidth()) * output;
      }
      return templatePage.getSpaceX();
    } else if (photoFrameRightSpace > 0) {
      if (output != -1) {
        return (photoFrameRightSpace / pPhotoFrame2.getWidth()) * output;
      }
      return photoFrameRightSpace;
    } else {
      return 0;
    }
  }

  public static float getHorizontalGap(Page2 templatePage, PhotoFrame2 pPhotoFrame2) {
    return getHorizontalGapScaled(templatePage, pPhotoFrame2, -1);
  }

  /**
   * The right-hand distance works out to areaWidth - x, because offsetX cancels; the result is
   * capped at offsetX. Example: areaWidth 100, offsetX 8, x 50 leaves 50 and returns 8, x 95
   * returns 5, and x 120 returns 0.
   */
  public static float getHorizontalSpaceScaled(
          Page2 templatePage, PhotoFrame2 pPhotoFrame2, float output) {
    float photoFrameLeft = pPhotoFrame2.getX() + templatePage.getOffsetX();
    float photoFrameRightSpace = templatePage.getAreaWidth() + templatePage.getOffsetX() - photoFrameLeft;
    if (photoFrameRightSpace >= templatePage.getOffsetX()) {
      if (output != -1) {
        return (templatePage.getOffsetX() / pPhotoFrame2.getWidth()) * output;
      }

      return templatePage.getOffsetX();
    } else if (photoFrameRightSpace > 0) {
      if (output != -1) {
        return (photoFrameRightSpace / pPhotoFrame2.getWidth()) * output;
      }

      return photoFrameRightSpace;
    }

    return 0;
  }

  /**
   * This is the horizontal counterpart of getVerticalSpaceScaled, using marginX and the frame
   * width.
   */
  public static float getSideSpaceScaled(
          Page2 templatePage, PhotoFrame2 pPhotoFrame2, float output) {
    float photoFrameLeft = pPhotoFrame2.getX() + templatePage.getOffsetX();
    float photoFrameRightSpace =
            photoFrameLeft + pPhotoFrame2.getWidth()
                    - (templatePage.getAreaX() + templatePage.getAreaWidth() - templatePage.getMarginX());
    // Example: left 95, width 10, areaX 0, areaWidth 100, marginX 8 puts the band start at 92 and
    // the overhang at 13, so marginX 8 is returned; an overhang of 5 returns 5.
    if (photoFrameRightSpace >= templatePage.getMarginX()) {
      if (output != -1) {
        return (templatePage.getMarginX() / pPhotoFrame2.getWidth()) * output;
      }
      return templatePage.getMarginX();
    } else if (photoFrameRightSpace > 0) {
      if (output != -1) {
        return (photoFrameRightSpace / pPhotoFrame2.getWidth()) * output;
      }
      return photoFrameRightSpace;
    }
    return 0;
  }

  /**
   * The top-side distance works out to offsetY - y, capped at offsetY. Example: offsetY 12 and y 5
   * give 7, y at or below 0 gives 12, and y of 12 or more gives 0.
   */
  public static float getSideSpaceFitted(
          Page2 templatePage, PhotoFrame2 pPhotoFrame2, float output) {
    float photoFrameTop = pPhotoFrame2.getY() + templatePage.getOffsetY();
    float photoFrameTopSpace = (templatePage.getOffsetY() + templatePage.getOffsetY()) - photoFrameTop;
    if (photoFrameTopSpace >= templatePage.getOffsetY()) {
      if (output != -1) {
        return (templatePage.getOffsetY() / pPhotoFrame2.getHeight()) * output;
      }
      return templatePage.getOffsetY();
    } else if (photoFrameTopSpace > 0) {
      if (output != -1) {
        return (photoFrameTopSpace / pPhotoFrame2.getHeight()) * output;
      }
      return photoFrameTopSpace;
    }
    return 0;
  }

  public static boolean isSnapcardProduct(String product) {
    return Arrays.asList(snapcardProducts).contains(product);
  }

  /**
   * Builds two minimum sizes for the frame from the config's scale and dpi, one with the warning
   * ratio and one with the error ratio. A photo beating the warning size in both dimensions gets
   * level 0, one beating the error size gets 1, and anything else gets 2. The comparisons are
   * strict, so a photo exactly at a threshold drops a level. A missing config key reads as NaN
   * through optDouble.
   */
  public static int getResolutionLevel(
      float photoWidth,
      float photoHeight,
      float templateWidth,
      float templateHeight,
      JSONObject appSettings) {

    double scale = appSettings.optDouble("scale");
    double dpi = appSettings.optDouble("dpi");
    double warn_max = appSettings.optDouble("scale_ratio_warn_max");
    double err_max = appSettings.optDouble("scale_ratio_max");

    int[] message_level_0 = PhotoPageUtils.recommendedResolution(
            templateWidth, templateHeight, scale, dpi, warn_max);
    int[] message_level_1 = PhotoPageUtils.recommendedResolution(
            templateWidth, templateHeight, scale, dpi, err_max);

    int level;
    if ((photoWidth > message_level_0[0]) && (photoHeight > message_level_0[1])) {
      level = 0;
    } else if ((photoWidth > message_level_1[0]) && (photoHeight > message_level_1[1])) {
      level = 1;
    } else {
      level = 2;
    }
    return level;
  }

  /**
   * At scale 1 the page is flagged as a preview drawing, and the flag is not cleared here. The
   * automatic text colors are applied before the layout is fetched and drawn. Any exception or
   * other throwable, such as running out of memory, yields null, as does a recycled result.
   */
  public static Bitmap renderPageBitmap(Context context, ProjectEditor editor, Page page, float scale) {
    if (scale == 1.0f) {
      page.isPreviewDrawing = true;
    }

    applyBackgroundColor(editor, page);
    Page2 templatePage = editor.getPageLayout(page);
    Bitmap bitmap = null;
    try {
      // Both branches make the same renderer call with the same arguments, so the API level does
      // not change the output.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        bitmap = PagePreviewRenderer.renderPreview(
                context,
                editor.getTemplate(),
                page,
                templatePage,
                editor.getProductBase(),
                Bitmap.Config.ARGB_8888,
                1,
                scale);
      } else {
        bitmap = PagePreviewRenderer.renderPreview(
                        context,
                        editor.getTemplate(),
                        page,
                        templatePage,
                        editor.getProductBase(),
                        Bitmap.Config.ARGB_8888,
                        1,
                        scale);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } catch (Throwable error) {
      return null;
    }

    if (bitmap != null && !bitmap.isRecycled()) {
      return bitmap;
    } else {
      return null;
    }
  }

  /**
   * Scans every frame, without stopping early, and returns true when at least one has non-empty
   * value_textData; an empty list returns false.
   */
  public static boolean hasFilledText(List<TextFrame> textFrames) {
    boolean filled = false;
    for (TextFrame item : textFrames) {
      if (!AppUtils.isEmpty(item.value_textData)) {
        filled = true;
      }
    }
    return filled;
  }

  /**
   * Loads a 100 x 100 decode of the image through Glide and blocks the calling thread until it
   * finishes, then reads the bitmap's color space name, which Bitmap exposes from API 26. It
   * returns an empty string on older devices, when the load fails or is interrupted, or when no
   * color space is reported.
   */
  public static String getColorSpaceName(Context context, String imagePath) {
    String colorSpace = "";
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        Bitmap bitmap =
            Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .submit(100, 100)
                .get();
        if (bitmap.getColorSpace() != null) {
          colorSpace = bitmap.getColorSpace().getName();
        }
      } catch (ExecutionException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return colorSpace;
  }

  /**
   * Builds an EditEntry for one photo frame. Because it may open a network connection and block on
   * an image load, it returns null on the main thread. Source problems (empty path, bad URL,
   * missing file, wrong format, unsupported color space) return at once. Only a photo that passes
   * them is checked for resolution against the template frame at the same index.
   */
  public static EditData.EditEntry validatePhotoFrame(
      Context context, ProjectEditor editor, Page currentPage, PhotoFrame item) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      return null;
    }

    EditData.EditEntry error =
        new EditData.EditEntry(currentPage.editIdx, item.idx, EditData.EditEntry.TYPE_PHOTO);

    Page2 templatePage = editor.getPageLayout(currentPage);
    // A page-specific template id overrides the default layout; it is parsed as an integer, and a
    // non-numeric id throws NumberFormatException, which is not caught here.
    if (!AppUtils.isEmpty(currentPage.getTemplateId())) {
      Page2 templateOverride =
          editor.getLayoutsMap().get(Integer.parseInt(currentPage.getTemplateId()));
      if (templateOverride != null) {
        templatePage = templateOverride;
      }
    }

    PhotoFrame2 templateFrame = null;
    if (templatePage != null) {
      // The template frame is taken by position item.idx; when the layout has fewer frames it
      // stays null and the resolution check is skipped.
      if (templatePage.getPhotoFrames().size() > item.idx) {
        templateFrame = templatePage.getPhotoFrames().get(item.idx);
      }
    }

    String imagePath = item.getOriginalPhotoPath();
    // Both an empty path and the text "null" mean no photo. This entry is returned with only valid
    // and code set, and no level or message.
    if (imagePath.equals("") || imagePath.equals("null")) {
      error.valid = false;
      error.code = EditData.EditEntry.CODE_EMPTY_PHOTO;
      return error;
    } else {
      if (AppUtils.isHttpUrl(imagePath)) {
        HttpURLConnection connection = null;
        try {
          int status = 0;
          StringBuilder builder = new StringBuilder();
          URL url = new URL(imagePath);
          connection = (HttpURLConnection) url.openConnection();
          // Reading the header opens the connection; the response code is read after it, from the
          // same response.
          String contentType = connection.getHeaderField("Content-Type");
          status = connection.getResponseCode();
          // The body is read as text only to learn whether it is non-empty; a status other than
          // 200 leaves the builder empty, so it is reported as an invalid URL.
          if (status == HttpURLConnection.HTTP_OK) {
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(connection.getInputStream()), 8192);
            String part;
            try {
              while ((part = reader.readLine()) != null) {
                builder.append(part);
              }
            } finally {
              reader.close();
            }
          }
          if (builder.length() == 0) {
            error.level = EditData.EditEntry.LEVEL_ERROR;
            error.code = EditData.EditEntry.CODE_URL_INVALID;
            error.message = context.getResources().getString(StringResources.com_tt_editor_error_check_image_url_invalid);
            error.valid = false;
          } else if (!ProductHelper.isImageMimeType(contentType)) {
            error.level = EditData.EditEntry.LEVEL_ERROR;
            error.code = EditData.EditEntry.CODE_FORMAT_INVALID;
            error.message = context.getResources().getString(StringResources.com_tt_editor_error_check_image_format_invalid);
            error.valid = false;
          }
        } catch (Exception e) {
          e.printStackTrace();
          error.level = EditData.EditEntry.LEVEL_ERROR;
          error.code = EditData.EditEntry.CODE_URL_INVALID;
          error.message = context.getResources().getString(StringResources.com_tt_editor_error_check_image_exception);
          error.valid = false;
        } finally {
          // Disconnecting in finally releases the connection on success, on an error status and on
          // an exception alike.
          if (connection != null) {
            connection.disconnect();
          }
        }

      } else {
        String filePath = item.getAbsolutePhotoPath(context);
        File file = new File(filePath);
        if (!file.exists()) {
          error.level = EditData.EditEntry.LEVEL_ERROR;
          error.code = EditData.EditEntry.CODE_URL_INVALID;
          error.message = context.getResources().getString(StringResources.com_tt_editor_error_check_image_url_invalid);
          error.valid = false;
        } else if (!ProductHelper.isImagePath(filePath)) {
          error.level = EditData.EditEntry.LEVEL_ERROR;
          error.code = EditData.EditEntry.CODE_FORMAT_INVALID;
          error.message = context.getResources().getString(StringResources.com_tt_editor_error_check_image_format_invalid);
          error.valid = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // 判断是否是不支持的colorSpace
          String colorSpace = getColorSpaceName(context, filePath);

          // An empty name, from an older device or a failed decode, skips the color space check
          // rather than failing the photo.
          if (!AppUtils.isEmpty(colorSpace)) {
            if (!ImageUtils.Companion.isSupportedColorSpace(colorSpace)) {
              error.level = EditData.EditEntry.LEVEL_ERROR;
              error.code = EditData.EditEntry.CODE_COLOR_SPACE;
              error.message = context.getResources()
                  .getString(StringResources.com_tt_editor_photo_picker_photo_color_space_not_support, colorSpace);
              error.valid = false;
            }
          }
        }
      }
    }

    // Any source error set above ends the check here, so such a photo never gets a resolution
    // message as well.
    if (error.level != EditData.EditEntry.LEVEL_NONE) {
      return error;
    }
    // 对插入的照片分辨率做判断
    if (templateFrame != null) {
      int level = ProductHelper.getResolutionLevel(
          item.width, item.height, templateFrame.getWidth(), templateFrame.getHeight(), editor.getConfigJson());

      // Level 1 becomes a warning and level 2 an error. A photo the user has scaled gets the
      // edit-photo tip. An unscaled one gets recommended and actual sizes from
      // checkPhotoResolution, read from its map by key.
      if (level == 1 || level == 2) {
        error.code = EditData.EditEntry.CODE_LOW_RESOLUTION;
        if (item.scale != 1.0f) {
          error.message = context.getResources()
              .getString(StringResources.com_tt_editor_editphoto_error_tips);
        } else {
          HashMap<String, Integer> resolution = new HashMap();
          // templatePage is non-null here, because templateFrame was only set after a non-null
          // check on it.
          PhotoFrame2 photoSlot = templatePage.findPhotoFrame(item.idx);
          try {
            resolution =
                PhotoPageUtils.checkPhotoResolution(context, item, photoSlot, editor.getConfigJson());
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (resolution != null) {
            error.message =
                context.getString(
                    StringResources.com_tt_editor_photo_resolution_tips_no_scale,
                    resolution.get("com.tt.editor.checkresolution.recommend_width"),
                    resolution.get("com.tt.editor.checkresolution.recommend_height"),
                    resolution.get("com.tt.editor.checkresolution.photo_width"),
                    resolution.get("com.tt.editor.checkresolution.photo_height"));
          }
        }

        if (level == 2) {
          error.level = EditData.EditEntry.LEVEL_ERROR;
        } else {
          error.level = EditData.EditEntry.LEVEL_WARNING;
        }
      }
    }

    return error;
  }

  /**
   * Runs only for photo print projects whose template is not flagged by needsPhotoPrintUpgrade. It
   * sets the font color of text frames marked auto-color in the page's layout, choosing white or
   * black from the page's backgroundColor id and layoutId. Frames without auto color keep their
   * own color.
   */
  private static void applyBackgroundColor(ProjectEditor pStory, Page page) {
    if (!isPhotoPrintProduct(pStory.getProduct())
            || needsPhotoPrintUpgrade(pStory.getTemplate())) {
      return;
    }

    Page2 templatePage = pStory.getPageLayout(page);
    ArrayList<TextFrame2> textFrames = templatePage.getTextFrames();
    // backgroundColor and layoutId are compared with equals and must not be null.
    if (page.backgroundColor.equals("9999")) {
      if (page.layoutId.equals("6356")
              || page.layoutId.equals("6358")
              || page.layoutId.equals("6363")
              || page.layoutId.equals("6350")
              || page.layoutId.equals("6352")
              || page.layoutId.equals("6362")) {
        for (TextFrame2 textFrame : textFrames) {
          if (!textFrame.isAutoColor()) continue;
          textFrame.setFontColor("#FFFFFF");
        }
      } else if (page.layoutId.equals("6357")
              || page.layoutId.equals("6359")
              || page.layoutId.equals("6351")
              || page.layoutId.equals("6353")) {
        for (TextFrame2 textFrame : textFrames) {
          if (!textFrame.isAutoColor()) continue;
          textFrame.setFontColor("#000000");
        }
      } else if (page.layoutId.equals("7054") || page.layoutId.equals("7059")) {
        for (TextFrame2 textFrame : textFrames) {
          if (!textFrame.isAutoColor()) continue;
          textFrame.setFontColor("#000000");
        }
      } else {
        for (TextFrame2 textFrame : textFrames) {
          if (!textFrame.isAutoColor()) continue;
          textFrame.setFontColor("#FFFFFF");
        }
      }

    } else if (page.backgroundColor.equals("583")) {
      try {
        // Both branches write white, so with this background id every auto-color frame turns white
        // whatever the layout.
        if (page.layoutId.equals("7054") || page.layoutId.equals("7059")) {
          for (TextFrame2 textFrame : textFrames) {
            if (!textFrame.isAutoColor()) continue;
            textFrame.setFontColor("#FFFFFF");
          }
        } else {
          for (TextFrame2 textFrame : textFrames) {
            if (!textFrame.isAutoColor()) continue;
            textFrame.setFontColor("#FFFFFF");
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // 使用黑色
      for (TextFrame2 textFrame : textFrames) {
        if (!textFrame.isAutoColor()) continue;
        textFrame.setFontColor("#000000");
      }
    }
  }
}
