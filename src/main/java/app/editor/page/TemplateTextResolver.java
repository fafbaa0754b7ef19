/*
 * Turns a template text value of the form prefix$TOKEN into display text by matching the part
 * after the first '$' against a fixed set of tokens. Each token builds its result from a different
 * source: fields of the Template and its desk-calendar or diary subtype, the page's editIdx, a
 * frame value from FrameHelper, or product JSON loaded through PhotoPageUtils. Most tokens return
 * the prefix followed by the computed value, while some replace the whole text or return a
 * key=value string. Text with no '$', an unknown token, or a token whose branch finds nothing
 * comes back unchanged.
 */
package app.editor.page;

import android.content.Context;

import app.auth.LayoutRes2;
import app.editor.helper.ClothTemplate;
import app.editor.helper.FrameHelper;

import com.cyvetra.editor.templates.DeskCalendarTmpl;
import com.cyvetra.editor.templates.DiaryTmpl;
import com.cyvetra.editor.templates.Template;
import com.cyvetra.editor.templates.item.Page;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves dynamic placeholder tokens in template text strings.
 *
 * Format in template JSON:  prefix$TOKEN
 */
public class TemplateTextResolver {

    /**
     * Returns the display text with the placeholder resolved, or {@code text} unchanged.
     *
     * @param context    used to load frame, product and raw resource data
     * @param template   current template
     * @param page       current page
     * @param text       raw text prop value (may contain a {@code $TOKEN} placeholder)
     */
    public static String resolvePlaceholder(Context context, Template template, Page page, String text) {
        if (text.indexOf("$") < 0) return text;
        // Only the first two pieces are read. parts[0] is kept as the prefix, and parts[1] must
        // match a token exactly.
        String[] parts = text.split("\\$", -1); // 0: before $ 1: after $
        if (parts[1].equals("FRAMED")) {
            // The frame value is picked by the template's appearance and product.
            parts[1] = FrameHelper.getFrameValue(context, template.getAppearance(), template.getProduct());
            return parts[0] + parts[1];
        } else if (parts[1].equals("DESK_CALENDAR_START_MONTH")) {
            // startMonth holds four year digits followed by the month, and the page with editIdx 1
            // shows the start month; e.g. month part 09 with editIdx 5 gives 13, which becomes 1.
            int newMonth = Integer.parseInt(((DeskCalendarTmpl) template).startMonth.substring(4)) + (page.editIdx - 1);
            // Only one wrap of 12 is applied.
            if (newMonth >= 13) newMonth -= 12;
            return parts[0] + newMonth;
        } else if (parts[1].equals("STARTMONTH")) {
            // For diaries the start month falls on editIdx 3, so the offset is 3 instead of 1.
            int newMonth = Integer.parseInt(((DiaryTmpl) template).startMonth.substring(4)) + (page.editIdx - 3);
            if (newMonth >= 13) newMonth -= 12;
            return parts[0] + newMonth;
        } else if (parts[1].equals("LAYOUT_ID")) {
            // The layout of the second page of the first face decides the result.
            String layoutId = ((DiaryTmpl) template).faces.get(0).pages.get(1).layoutId;
            if (parts[0].startsWith("diary_cover_text")) {
                // Cover texts drop their prefix entirely and name the date text for that layout.
                return "project_date_" + layoutId;
            } else if (layoutId.equals("3408") || layoutId.equals("3407")) {
                return parts[0] + "left";
            } else {
                return parts[0] + "center";
            }
        } else if (parts[1].equals("YEAR") || parts[1].equals("YEARS")) {
            // Only desk calendars and diaries carry a start month.
            String startMonth = null;
            if (template instanceof DeskCalendarTmpl) {
                startMonth = ((DeskCalendarTmpl) template).startMonth;
            } else if (template instanceof DiaryTmpl) {
                startMonth = ((DiaryTmpl) template).startMonth;
            }

            // no start month for this kind of template
            if (startMonth == null) {
                return "";
            }

            int startYear = Integer.parseInt(startMonth.substring(0, 4));
            int startMonthVal = Integer.parseInt(startMonth.substring(4));

            //find current month
            int newMonth = Integer.parseInt(startMonth.substring(4)) + (page.editIdx - 1);
            int addYear = 0;
            if (newMonth >= 13) {
                newMonth -= 12;
                //add an year if new month < startmonth
                if (startMonthVal > newMonth) {
                    addYear = 1;
                }
            }

            String newEditValue = String.valueOf(startYear + addYear);
            if ((template instanceof DiaryTmpl)) {
                // Diaries always show the two-year span with a DIARY suffix, whatever the page.
                newEditValue = startYear + "-" + (startYear + 1) + " DIARY";
            } else if (parts[1].equals("YEARS") && page.editIdx == 0 && newMonth != 0) {
                newEditValue = startYear + "-" + (startYear + 1);
            }

            return newEditValue;

        } else if (parts[1].equals("APPEARANCE")) {
            //
            // if the current template is notebook, then return appearance coverName from notebook_product
            //
            if (template.getProduct().equals("notebook") || template.getProduct().equals("notebook-l") || template.getProduct().equals("2015notebook") || template.getProduct().equals("2016notebook")) {
                try {
                    // The "appearance" object maps display names to numeric appearance ids, and
                    // the first name whose id text equals the template's appearance is appended.
                    JSONObject jobj = new JSONObject(PhotoPageUtils.readRawResource(context, LayoutRes2.notebook_product));
                    JSONObject apJSON = jobj.getJSONObject("appearance");
                    @SuppressWarnings("unchecked")
                    Iterator<String> keys = apJSON.keys();
                    while (keys.hasNext()) {
                        String cNamekey = keys.next();
                        if (template.getAppearance().equalsIgnoreCase(String.valueOf(apJSON.getInt(cNamekey)))) {
                            return parts[0] + cNamekey;
                        }
                    }
                } catch (JSONException e) {
                    // On a JSON failure, or when no id matches, the unchanged text is returned.
                    Logger.printException(e);
                }
            }
        } else if (parts[1].equals("THEME1")) {
            if (template.getProduct().equals("diary")) {
                // Only themes 170, 176 and 177 map to a page kind; other diary themes and
                // non-diary products return the text unchanged.
                int theme = Integer.parseInt(((DiaryTmpl) template).getTheme());
                if (theme == 170)
                    return parts[0] + "todo";
                else if (theme == 176)
                    return parts[0] + "todo";
                else if (theme == 177)
                    return parts[0] + "menu";
            }
        } else if (parts[1].equals("THEME2")) {
            if (template.getProduct().equals("diary")) {
                int theme = Integer.parseInt(((DiaryTmpl) template).getTheme());
                if (theme == 170)
                    return parts[0] + "menu";
                else if (theme == 176)
                    return parts[0] + "todo";
                else if (theme == 177)
                    return parts[0] + "menu";
            }
        } else if (parts[1].equals("THEME3")) {
            if (template.getProduct().equals("diary")) {
                return parts[0] + "blank";
            }
        } else if (parts[1].equals("__PROJECT_TITLE__")) {
            // The project tokens replace the whole text, prefix included, with the template's own
            // field.
            return template.title;
        } else if (parts[1].equals("__PROJECT_SUBTITLE__")) {
            return template.subTitle;
        } else if (parts[1].equals("__PROJECT_AUTHOR__")) {
            return template.author;
        } else if (parts[1].equals("CALENDAR_COVER")) {
            //deskcalendar cover template text
            String apid = template.getAppearance();
            if (template instanceof DeskCalendarTmpl) {
                String startMonth = ((DeskCalendarTmpl) template).startMonth;
                String sYear = startMonth.substring(0, 4);
                String sMonth = startMonth.substring(4);
                int syear = Integer.parseInt(sYear);
                int smonth = Integer.parseInt(sMonth);
                String cTitle = "";
                // A January start covers one year and is titled with it alone; any other start
                // spans two years, e.g. month part 04 gives "YYYY-YYYY" with the second year one
                // higher.
                if (smonth == 1) {
                    cTitle = sYear;
                } else {
                    String top = String.format("%04d", syear);
                    String bottom = String.format("%04d", (syear + 1));
                    cTitle = top + "-" + bottom;
                }
                return parts[0] + ":appearance_id=" + apid + ":page_name=" + cTitle;
            }

            // Templates that are not desk calendars keep only the prefix.
            return parts[0];
        } else if (parts[1].equals("CALENDAR_MONTH")) {
            //deskcalendar month template text
            String apid = template.getAppearance();
            if (template instanceof DeskCalendarTmpl) {
                String startMonth = ((DeskCalendarTmpl) template).startMonth;
                String sYear = startMonth.substring(0, 4);
                String sMonth = startMonth.substring(4);
                int syear = Integer.parseInt(sYear);
                int smonth = Integer.parseInt(sMonth);
                // The prefix is read as colon-separated key=value pairs, each expected to contain
                // '=', and the first "index" value is the month offset, defaulting to 0.
                String[] splits = parts[0].split(":");
                int indexV = 0;
                for (int i = 0; i < splits.length; i++) {
                    String kv = splits[i];
                    String[] ss = kv.split("=");
                    String k = ss[0];
                    String v = ss[1];
                    if (k.equals("index")) {
                        indexV = Integer.parseInt(v);
                        break;
                    }
                }
                smonth += indexV;
                // Carries whole years out of the month; e.g. month 11 plus index 3 gives 14, so
                // the year gains (14-1)/12 = 1 and the month becomes (14-1)%12+1 = 2.
                if (smonth > 12) {
                    syear += ((smonth - 1) / 12);
                    smonth = (smonth - 1) % 12 + 1;
                }

                String cTitle = "";
                String top = String.format("%04d", syear);
                String bottom = String.format("%02d", smonth);
                // page_name is the four-digit year followed by the two-digit month, e.g. year
                // digits plus "02".
                cTitle = top + bottom;

                return parts[0] + ":appearance_id=" + apid + ":page_name=" + cTitle;
            }

            return parts[0];
        } else if (parts[1].equals("THEME_ID")) {
            return parts[0] + template.getTheme();
        } else if (parts[1].equals("CLOTH")) {
            String curClothId = template.getAppearance();
            ArrayList<ClothTemplate.ClothItem> clothList = new ArrayList<>();
            try {
                // The product's "cloth" array is turned into ClothItems; a JSON failure leaves the
                // list empty after printing the trace.
                JSONObject json = PhotoPageUtils.loadProductJson(context, template.getProduct());
                JSONArray array = json.optJSONArray("cloth");
                if (array != null && array.length() > 0) {
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject itemObj = array.optJSONObject(index);
                        ClothTemplate.ClothItem item = new ClothTemplate.ClothItem(itemObj);
                        clothList.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (ClothTemplate.ClothItem item : clothList) {
                // The template's appearance is matched against each cloth id's text, and the first
                // match's value is appended to the prefix.
                if (curClothId.equals(String.valueOf(item.id))) {
                    return parts[0] + item.value;
                }
            }
        }

        // Reached for unknown tokens and for branches that found no match.
        return text;
    }

}
