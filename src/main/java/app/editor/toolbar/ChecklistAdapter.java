/*
 * Builds a flat list of checklist rows for a RecyclerView from the editor session's unfinished
 * faces, grouping unresolved problems into four categories: invalid photo format, text overflow,
 * text difference and illegal text. buildRows runs once from the constructor and counts problems
 * per face. It stores each non-zero count as an "id;count" string in the matching ErrorGroup, then
 * turns every non-empty group into a header row (view type 0) followed by one clickable row per
 * face (view type 1). Clicking a face row hands its page index to the registered
 * OnItemClickListener.
 */
package app.editor.toolbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;
import app.card.ProjectEditor;
import app.editor.page.PhotoPageUtils;
import app.sticker.EditData;
import app.sticker.EditData.EditEntry;

import java.util.ArrayList;
import java.util.Map;

public class ChecklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by getItemCount, getItemViewType and onBindViewHolder; it is filled once in the
     * constructor and no method here rebuilds it.
     */
    private ArrayList<ListItem> rows;
    private Context context;
    /**
     * Supplies the unfinished faces, plus the page names and drawable-page count used in row text.
     */
    private ProjectEditor session;
    private OnItemClickListener listener;

    public ChecklistAdapter(Context context) {
        this.context = context;
        this.session = ProjectEditor.getInstance();
        rows = new ArrayList<>();

        buildRows();
    }

    /**
     * May be set after rows are bound or left null; the click handler checks for null at click
     * time, so earlier-bound rows report clicks once a listener is set.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ListItem listItem = rows.get(position);

        // onCreateViewHolder wraps both layouts in TitleViewHolder, so this branch sets the text
        // of header rows and face rows alike.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder)holder).textView.setText(listItem.text);
        }

        // Only per-page rows are clickable, and the listener receives their page index.
        if (listItem.viewType == 1) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Looks up the row at the holder's current adapter position when clicked,
                        // not the position captured at bind time.
                        listener.onItemClick(rows.get(holder.getAdapterPosition()).pageIndex);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_tt_editor_tmp_final_check_list_item_title, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_tt_editor_tmp_final_check_list_item_cell, parent, false);
        }
        return new TitleViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(int pageIndex);
    }

    /**
     * Indices 0 to 3 of errorGroups must match the order buildGroups adds them in: format,
     * overflow, diff, illegal. For example, a face with id 3 holding two undone format-invalid
     * primary entries adds "3;2" to group 0. That later becomes a format header row followed by a
     * row for page 3 with count "2".
     */
    private void buildRows() {
        ArrayList<EditData> allFaces = session.getUnfinishedFaces();
        ArrayList<ErrorGroup> errorGroups = buildGroups();

        for (EditData faceData : allFaces) {
            int photoFormatCount = 0;
            int dumpOverflowCount = 0;
            int dumpDiffCount = 0;
            int dumpIllegalCount = 0;

            // Check image type
            for (Map.Entry<Integer, EditEntry> entry : faceData.primaryEntries.entrySet()) {
                EditEntry editEntry = entry.getValue();
                // Done entries are not counted. Other error codes in primaryEntries are skipped.
                if (!editEntry.done && editEntry.code == EditEntry.CODE_FORMAT_INVALID)
                    photoFormatCount += 1;
            }
            if (photoFormatCount > 0) {
                String item = faceData.id + ";" + photoFormatCount;
                errorGroups.get(0).entries.add(item);
            }

            // Check dump
            for (EditEntry editEntry : faceData.items) {
                // Only undone text-type entries count; a text entry with any other code is
                // ignored.
                if (!editEntry.done && editEntry.type == EditEntry.TYPE_TEXT) {
                    if (editEntry.code == EditEntry.CODE_TEXT_OVERFLOW) {
                        dumpOverflowCount += 1;
                    } else if (editEntry.code == EditEntry.CODE_TEXT_DIFF) {
                        dumpDiffCount += 1;
                    } else if (editEntry.code == EditEntry.CODE_TEXT_ILLEGAL) {
                        dumpIllegalCount += 1;
                    }
                }
            }

            if (dumpOverflowCount > 0) {
                String item = faceData.id + ";" + dumpOverflowCount;
                errorGroups.get(1).entries.add(item);
            }
            if (dumpDiffCount > 0) {
                String item = faceData.id + ";" + dumpDiffCount;
                errorGroups.get(2).entries.add(item);
            }
            if (dumpIllegalCount > 0) {
                String item = faceData.id + ";" + dumpIllegalCount;
                errorGroups.get(3).entries.add(item);
            }
        }

        // Fill in adapter rows
        for (ErrorGroup group: errorGroups) {
            // A group with no faces produces no header, so with no problems the adapter has zero
            // rows.
            if (group.entries.size() <= 0)
                continue;

            ListItem item = new ListItem(group.title);
            rows.add(item);
            for (String entry: group.entries) {
                // The part before the semicolon is the face id written above, parsed back as the
                // page index; the count stays a string because it only goes into text.
                String pageIndexStr = entry.split(";")[0];
                String countStr = entry.split(";")[1];
                int pageIndex = Integer.parseInt(pageIndexStr);

                String text = buildErrorText(pageIndex, countStr);
                item = new ListItem(text, pageIndex);
                rows.add(item);
            }
        }
    }

    /**
     * Returns fresh, empty groups in a fixed order; buildRows picks groups by index, not by
     * errorType.
     */
    private ArrayList<ErrorGroup> buildGroups() {
        ArrayList<ErrorGroup> groups = new ArrayList<>();

        ErrorGroup photoFormat = new ErrorGroup(context.getString(StringResources.com_tt_editor_final_check_list_error_photo_format), EditEntry.CODE_FORMAT_INVALID);
        ErrorGroup overflow = new ErrorGroup(context.getString(StringResources.com_tt_editor_final_check_list_error_title_overflow), EditEntry.CODE_TEXT_OVERFLOW);
        ErrorGroup dumpDiff = new ErrorGroup(context.getString(StringResources.com_tt_editor_final_check_list_error_title_dump_diff), EditEntry.CODE_TEXT_DIFF);
        ErrorGroup illegal = new ErrorGroup(context.getString(StringResources.com_tt_editor_final_check_list_error_title_illegal), EditEntry.CODE_TEXT_ILLEGAL);

        groups.add(photoFormat);
        groups.add(overflow);
        groups.add(dumpDiff);
        groups.add(illegal);

        return groups;
    }

    /**
     * For a page name starting with "P", the P characters are removed and the rest is shown as a
     * fraction of the drawable page count: "P5" with 20 drawable pages passes "5/20" and the count
     * into the formatted item string. Any other name becomes the name followed by the count in
     * parentheses.
     */
    private String buildErrorText(int pageIndex, String countStr) {
        String pageName = PhotoPageUtils.getPageName(context, session, pageIndex);

        if (pageName.startsWith("P")) {
            pageName = pageName.replace("P", "");
            int maxPages = session.countDrawablePages();
            return context.getString(StringResources.com_tt_editor_final_check_list_error_item_title, pageName + "/" + maxPages, countStr);
        } else {
            return pageName + " (" + countStr + ") ";
        }
    }

    /**
     * The one-argument constructor makes a header with view type 0 and page index -1; the
     * two-argument one makes a face row with view type 1 and the page index that clicks report.
     */
    static class ListItem {
        public String text;
        public int viewType;
        public int pageIndex;

        public ListItem(String title) {
            text = title;
            viewType = 0;
            pageIndex = -1;
        }

        public ListItem(String title, int index) {
            text = title;
            viewType = 1;
            pageIndex = index;
        }
    }

    static class ErrorGroup {
        public String title;
        public int errorType;
        ArrayList<String> entries; // entry = "pageIndex;count"

        public ErrorGroup(String t, int type) {
            title = t;
            errorType = type;
            entries = new ArrayList<>();
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView textView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = itemView.findViewById(IdRes.tv_text);
        }
    }
}
