/*
 * Shows a project's pages as a vertical grid of thumbnails, at most two per row, inside
 * TTPreviewActivity. onActivityCreated loads the Project from the database, then loadPages picks a
 * layout kind from the product name, filters the editor's pages and groups them into PageRow
 * objects holding PageCell image paths and captions. setupRecycler hands that same rows list to
 * PreviewGridAdapter, which binds each row to one of three sub-layouts of a shared cell view
 * according to the row type and loads images through Glide. A tap becomes a flat cell index, is
 * remapped for some calendar products, and is passed to the activity's showFrontView. The first
 * visible row is saved and restored as the scroll position.
 */
package app.preview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.card.ProjectEditor;
import app.cart.CartUtils;
import app.core.BaseFragment;
import app.editor.helper.ProductHelper;
import app.editor.page.Logger;
import app.editor.page.PhotoPageUtils;
import app.model.ProjectPage;
import app.render.PagePreviewRenderer;
import app.util2.AppUtils;
import app.util3.ProjectXmlParser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.cyvetra.android.design.view.AutoResizeTextView;
import com.cyvetra.editor.templates.item.Page;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTPreviewActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Project;

import java.util.ArrayList;

import app.error.LayoutException;

public class PreviewGridFragment extends BaseFragment {
    private TTPreviewActivity activity;
    private Project project;
    /**
     * Row model shared by reference with the adapter; it is filled in loadPages and not changed
     * after setupRecycler passes it on.
     */
    private ArrayList<PageRow> rows;
    private RecyclerView recyclerView;
    /**
     * Pages stored in the database for this project; builders match them to editor pages by
     * pageIndex, and the calendar click mapping uses its size to find the last sheet.
     */
    private ArrayList<ProjectPage> editPages;
    private int layoutKind = 0; // 1 is book, 2 is folded greeting card, 3 is print, 0 is any other product
    /**
     * Ends with a slash, so each page.file is appended as a bare file name.
     */
    private String imageBasePath;
    /**
     * Share of screen width reserved per margin in buildCellRect: two margins for books, three for
     * every other kind.
     */
    private final float sideRatio = 0.2f;
    private final float gapRatio = 0.2f;

    /**
     * One grid row. type picks the sub-layout at bind time: 0 pair, 1 single, 2 spread. The
     * builders here put at most two cells in a row.
     */
    private class PageRow {
        public int type = 0;
        public ArrayList<PageCell> cells = new ArrayList<>();

        private PageRow() {
        }

        private PageRow(int type) {
            this();
            this.type = type;
        }

        private PageRow(int type, PageCell pageCell) {
            this();
            this.type = type;
            cells.add(pageCell);
        }
    }

    /**
     * Image file path and caption for one thumbnail; the caption is a page name or, for prints, a
     * copy count.
     */
    private class PageCell {
        public String path;
        public String text;
    }

    /**
     * Computes the base thumbnail size from the screen width. Example at 1080 px: a book reserves
     * 1080*0.2*2 = 432 px, so the width is (1080-432)/2 = 324; other kinds reserve 648 px, which
     * gives 216. The height is the width times the product's scale factor. The adapter may still
     * replace this with getPrintRect for non-edge rows.
     */
    private Rect buildCellRect() {
        int widthPixels = AppUtils.getDisplayMetrics(activity).widthPixels;
        float spaceForOne = 0;
        if (layoutKind == 1) {
            spaceForOne = ((float) widthPixels) * sideRatio * 2;
        } else {
            spaceForOne = ((float) widthPixels) * sideRatio * 3;
        }
        int cellWidth = (int) ((widthPixels - spaceForOne) / 2f);
        int cellHeight = (int) (cellWidth * CartUtils.getScaleFactor(project.product));
        return new Rect(0, 0, cellWidth, cellHeight);
    }

    /**
     * Linear search of editPages; returns the first page whose pageIndex equals editIdx, or null
     * if none matches.
     */
    private ProjectPage findEditPage(int editIdx) {
        for (ProjectPage page : editPages) {
            if (page.pageIndex == editIdx) return page;
        }
        return null;
    }

    /**
     * Lays out books. The first and last pages each get a single row (type 1), and the pages
     * between them fill two-cell spread rows (type 2) that are inserted before the last row. It
     * removes the first and last entries from the caller's list, so it needs at least two pages.
     * Example with pages A to E: the rows become [A], [B,C], [D], [E].
     */
    private void buildSpreadRows(ProjectEditor editHelper, ArrayList<Page> pages) {
        // Build first row.
        ProjectPage page = findEditPage(pages.get(0).editIdx);
        PageCell pageCell = new PageCell();
        pageCell.path = imageBasePath + page.file;
        pageCell.text = PhotoPageUtils.getPageName(activity, editHelper, pages.get(0).editIdx).replace("\n", "");
        rows.add(new PageRow(1, pageCell));

        // Build last row
        page = findEditPage(pages.get(pages.size() - 1).editIdx);
        pageCell = new PageCell();
        pageCell.path = imageBasePath + page.file;
        pageCell.text = PhotoPageUtils.getPageName(activity, editHelper, pages.get(pages.size() - 1).editIdx).replace("\n", "");
        rows.add(new PageRow(1, pageCell));

        // Middle pages are inserted between the first and the last row.
        pages.remove(0);
        pages.remove(pages.size() - 1);
        PageRow row = new PageRow(2);
        for (Page p : pages) {
            page = findEditPage(p.editIdx);
            if (page != null && page.file != null) {
                pageCell = new PageCell();
                pageCell.path = imageBasePath + page.file;
                pageCell.text = PhotoPageUtils.getPageName(activity, editHelper, p.editIdx).replace("\n", "");
                row.cells.add(pageCell);
                if (row.cells.size() >= 2) {
                    // Inserting at size-1 keeps the last-page row at the end while the middle rows
                    // stack up in order.
                    rows.add(rows.size() - 1, row);
                    row = new PageRow(2);
                }
            }
        }

        if (row.cells.size() > 0) {
            // A leftover lone page is shown with the single layout instead of a half-filled
            // spread.
            row.type = (row.cells.size() == 1) ? 1 : 2;
            rows.add(rows.size() - 1, row);
        }
    }

    /**
     * Handles folded cards by putting pages two per row with the pair layout (type 0). The first
     * page gets the rendered inside-up image next to it, captioned with the name of page index 1,
     * so the first row shows the front and the inside. Example with pages P0, P1, P2: the rows are
     * [P0, inside], [P1, P2].
     */
    private void buildPairRows(ProjectEditor editHelper, ArrayList<Page> pages) {
        PageRow row = new PageRow();
        for (Page p : pages) {
            ProjectPage page = findEditPage(p.editIdx);
            if (page != null && page.file != null) {
                PageCell pageCell = new PageCell();
                pageCell.path = imageBasePath + page.file;
                pageCell.text = PhotoPageUtils.getPageName(activity, editHelper, p.editIdx).replace("\n", "");
                row.cells.add(pageCell);

                // indexOf finds the first equal element, so the inside cell follows only the
                // list's first page, and only when that page has a stored file.
                if (pages.indexOf(p) == 0) {
                    PageCell insideCell = new PageCell();
                    insideCell.path = PagePreviewRenderer.getInsideUpPath(activity, ProjectXmlParser.getTheme(project.projectData));
                    insideCell.text = PhotoPageUtils.getPageName(activity, editHelper, 1).replace("\n", "");
                    row.cells.add(insideCell);
                }
                if (row.cells.size() >= 2) {
                    rows.add(row);
                    row = new PageRow();
                }
            }
        }

        if (row.cells.size() > 0) rows.add(row);
    }

    /**
     * Despite the name, this puts drawable pages two per row with type 0, so they bind with the
     * pair layout; an odd last page gets a one-cell row. Pages with no stored record or no file
     * are skipped.
     */
    private void buildSingleRows(ProjectEditor editHelper, ArrayList<Page> pages) {
        PageRow row = new PageRow();
        for (Page p : pages) {
            ProjectPage page = findEditPage(p.editIdx);
            if (page != null && page.file != null) {
                PageCell pageCell = new PageCell();
                pageCell.path = imageBasePath + page.file;
                pageCell.text = PhotoPageUtils.getPageName(activity, editHelper, p.editIdx).replace("\n", "");
                row.cells.add(pageCell);

                if (row.cells.size() >= 2) {
                    rows.add(row);
                    row = new PageRow();
                }
            }
        }

        if (row.cells.size() > 0) rows.add(row);
    }

    /**
     * Print products use the same two-per-row grouping, but each caption is the face copy count,
     * for example "x 3".
     */
    private void buildTextRows(ProjectEditor editHelper, ArrayList<Page> pages) {
        PageRow row = new PageRow();
        for (Page p : pages) {
            ProjectPage page = findEditPage(p.editIdx);
            if (page != null && page.file != null) {
                PageCell pageCell = new PageCell();
                pageCell.path = imageBasePath + page.file;
                pageCell.text = "x " + editHelper.getFaceCopies(p.editIdx);
                row.cells.add(pageCell);

                if (row.cells.size() >= 2) {
                    rows.add(row);
                    row = new PageRow();
                }
            }
        }

        if (row.cells.size() > 0) rows.add(row);
    }

    /**
     * Fills rows for the project. layoutKind is set first because the choice of builder at the end
     * depends on it. It then reads the stored pages, loads the project into a new ProjectEditor
     * and trims the editor's page list before grouping.
     */
    private void loadPages(Project project) throws LayoutException {
        applyLayoutKind(project);
        activity.hideFlipButton();

        editPages = DBAgent.ProjectPageDao.listPages(activity, project.projectId);
        rows = new ArrayList<>();
        ProjectEditor editHelper = ProjectEditor.createProject();
        editHelper.loadProject(activity, project.product, project.projectData);

        // remove not draw pages
        ArrayList<Page> pages = editHelper.getPages();
        // Walking backwards keeps the indices of pages not yet visited stable while entries are
        // removed.
        for (int i = pages.size() - 1; i >= 0; i--) {
            Page page = pages.get(i);
            if (!page.draw) {
                pages.remove(i);
                // continue makes sure the postcard check never runs on an index that was just
                // removed.
                continue;
            }

            // remove postcard page not have face copies
            if (project.product.equals("postcard")) {
                // parseInt throws NumberFormatException if the copy count is not a plain integer.
                int faceCopies = Integer.parseInt(editHelper.getFaceCopies(page.editIdx));
                if (faceCopies <= 0)
                    pages.remove(i);
            }
        }

        // Landscape desk calendars drop the final page. On flip side 2 they also drop double-side
        // pages, and isDoubleSidePage is given the position in the list that has already been
        // filtered.
        if(this.project.product.equalsIgnoreCase("desk-calendar-landscape")){
            pages.remove(pages.size() - 1);
            if(activity.getFlipSide() == 2){
                for (int i = pages.size() - 1; i >= 0; i --){
                    if(ProductHelper.isDoubleSidePage(this.project.product, i)){
                        pages.remove(i);
                    }
                }
            }
        }else if(this.project.product.equalsIgnoreCase("wooden-base-calendar")){
            // Wooden-base calendars drop their final two pages, which requires at least two to
            // remain.
            pages.remove(pages.size() - 1);
            pages.remove(pages.size() - 1);
        }

        // Every value that applyLayoutKind can assign, 0 to 3, has a builder here.
        if (layoutKind == 0) buildSingleRows(editHelper, pages);
        else if (layoutKind == 1) buildSpreadRows(editHelper, pages);
        else if (layoutKind == 3) buildTextRows(editHelper, pages);
        else if (layoutKind == 2) buildPairRows(editHelper, pages);
    }

    /**
     * Builds a vertical list with one item per PageRow, an adapter sized from buildCellRect, a
     * click mapper to the activity and row spacing. It then scrolls to selectedFrameIdx, which is
     * a row position.
     */
    private void setupRecycler(int selectedFrameIdx) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        PreviewGridAdapter adapter = new PreviewGridAdapter(activity, project.product, rows, buildCellRect(), new PreviewGridAdapter.OnPageClickListener() {
            @Override
            public void onPageClick(int frameIdx, String imagePath) {
                // Calendars map the grid index to a sheet and the side shown.
                if(project.product.equals("desk-calendar-landscape")){
                    // Each sheet holds two cells: odd indices show side 1 and even ones side 0,
                    // and the index is halved. For example, 5 gives side 1 and frame 2. Index
                    // editPages.size()-2 always uses side 1. imagePath is cleared, so only the
                    // frame and the side reach showFrontView.
                    if(frameIdx == editPages.size() - 2){
                        activity.setFlipSide(1);
                    }else{
                        activity.setFlipSide(frameIdx % 2 != 0 ? 1 : 0);
                    }
                    frameIdx /= 2;
                    imagePath = null;
                }else if(project.product.equals("wall-calendar")){
                    // Halved with no change of side; the tapped cell's path is still passed on.
                    if(frameIdx != 0) frameIdx /= 2;
                }else if(project.product.equals("desk-calendar-s")){
                    // Same scheme as the landscape desk calendar, except that index
                    // editPages.size()-1 is the one forced to side 1.
                    if(frameIdx == editPages.size() - 1){
                        activity.setFlipSide(1);
                    }else{
                        activity.setFlipSide(frameIdx % 2 != 0 ? 1 : 0);
                    }
                    frameIdx /= 2;
                    imagePath = null;
                }else if(project.product.equals("wooden-base-calendar")){
                    // Side is taken from parity and the index is halved, so 3 gives side 1 and
                    // frame 1.
                    activity.setFlipSide(frameIdx % 2 != 0 ? 1 : 0);
                    if(frameIdx != 0) frameIdx /= 2;
                    imagePath = null;
                }
                // Products without a branch above pass the flat index and the tapped cell's path
                // unchanged.
                activity.showFrontView(frameIdx, imagePath);
            }
        });
        recyclerView.setAdapter(adapter);

        // 24 dp gap above every row except the first.
        int spacingInPixels = AppUtils.dpToPx(activity, 24);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacingInPixels));
        // A row position, not a page index; it comes from the argument or from the value
        // currentPageIndex saved earlier.
        layoutManager.scrollToPosition(selectedFrameIdx);
    }

    /**
     * The keys must match the ones read in onActivityCreated and written in onSaveInstanceState.
     */
    public static PreviewGridFragment newInstance(String projectId, int index) {
        Bundle args = new Bundle();
        args.putString("hd.tintint.l.android.PreviewFlipFragment.PROJECT_ID", projectId);
        args.putInt("hd.tintint.l.android.page.PreviewFlipFragment.INDEX", index);
        PreviewGridFragment fragment = new PreviewGridFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Adds top spacing only; adapter position 0 gets none so the list starts flush.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(
                Rect outRect,
                View view,
                RecyclerView parent,
                RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);
            // Views not bound to an adapter item, such as those in a removal animation, report
            // NO_POSITION and get no offset.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            outRect.top = (position == 0) ? 0 : spacing;
        }
    }

    /**
     * Binds PageRow items to one cell layout that contains pair, spread and single sub-layouts;
     * row.type chooses which one is shown, and the view type decides only the image size.
     */
    public static class PreviewGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Default cells use the product's print rect, and edge cells keep the base rect.
         */
        private final int typeDefault = 0;
        private final int typeEdge = 1;
        private String projectType;
        private ArrayList<PageRow> rows;
        private Rect cellRect;
        private OnPageClickListener listener;

        public interface OnPageClickListener {
            void onPageClick(int index, String imagePath);
        }

        private Context context;
        private String cacheKey;

        public PreviewGridAdapter(Context context, String projectType, ArrayList<PageRow> rows, Rect cellRect, OnPageClickListener listener) {
            this.context = context;
            this.projectType = projectType;
            this.rows = rows;
            this.cellRect = cellRect;
            this.listener = listener;
            // A time-based Glide signature means a new adapter misses images cached by earlier
            // adapters, so files rewritten at the same path are reloaded, while rebinding within
            // this adapter reuses the cache.
            cacheKey = String.valueOf(System.currentTimeMillis());
        }

        /**
         * Spread rows (type 2) fill the left and right page views. Clicks look up the row with
         * indexOf when tapped, which matches by identity because PageRow does not override equals.
         */
        private void bindSpreadRow(CellViewHolder holder, PageRow row) {
            holder.resetViews();
            holder.facePageLayout.setVisibility(View.VISIBLE);

            if (row.cells.size() > 0) {
                loadImage(holder.leftPageImage, row.cells.get(0).path);
                holder.leftPageText.setText(row.cells.get(0).text);
                holder.leftPageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyPageClicked(rows.indexOf(row), 0);
                    }
                });
            }
            if (row.cells.size() > 1) {
                loadImage(holder.rightPageImage, row.cells.get(1).path);
                holder.rightPageText.setText(row.cells.get(1).text);
                holder.rightPageImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyPageClicked(rows.indexOf(row), 1);
                    }
                });
            }
        }

        /**
         * Single rows (type 1) use the single sub-layout, with one image and one caption.
         */
        private void bindSingleRow(CellViewHolder holder, PageRow row) {
            holder.resetViews();
            holder.faceSingleLayout.setVisibility(View.VISIBLE);

            if (row.cells.size() > 0) {
                loadImage(holder.singleImage, row.cells.get(0).path);
                holder.singleText.setText(row.cells.get(0).text);
                holder.singleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyPageClicked(rows.indexOf(row), 0);
                    }
                });
            }
        }

        private void bindPairRow(CellViewHolder holder, PageRow row) {
            holder.resetViews();
            holder.faceLayout.setVisibility(View.VISIBLE);
            // Cleared first so that a recycled holder bound to a one-cell row does not keep the
            // previous row's right-hand handler.
            holder.rightFaceImage.setOnClickListener(null);

            if (row.cells.size() > 0) {
                loadImage(holder.leftFaceImage, row.cells.get(0).path);
                holder.leftFaceText.setText(row.cells.get(0).text);
                holder.leftFaceImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyPageClicked(rows.indexOf(row), 0);
                    }
                });
            }
            if (row.cells.size() > 1) {
                loadImage(holder.rightFaceImage, row.cells.get(1).path);
                holder.rightFaceText.setText(row.cells.get(1).text);
                holder.rightFaceImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyPageClicked(rows.indexOf(row), 1);
                    }
                });
            }
        }

        /**
         * dontAnimate stops Glide from applying a transition when an image appears in a recycled
         * view.
         */
        private void loadImage(ImageView imageView, String path) {
            Glide.with(context).load(path)
                    .dontAnimate()
                    .signature(new ObjectKey(cacheKey))
                    .into(imageView);
        }

        /**
         * Turns a row and cell into a flat index by counting the cells in earlier rows. Example
         * with rows [A], [B,C], [D,E], [F]: tapping E (row 2, cell 1) gives 1+2+1 = 4. The tapped
         * cell's path is passed along.
         */
        private void notifyPageClicked(int rowIdx, int cellIdx) {
            int index = 0;
            for (int i = 0; i < rowIdx; i++) {
                PageRow row = rows.get(i);
                index += row.cells.size();
            }
            index += cellIdx;

            if (listener != null) {
                listener.onPageClick(index, rows.get(rowIdx).cells.get(cellIdx).path);
            }
        }

        @Override
        public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every holder inflates the same cell layout. The size is fixed here per view type,
            // which holds because RecyclerView reuses a holder only for items of the same view
            // type.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmp_cell_preview_grid, parent, false);
            Rect realRect = cellRect;
            if (viewType == typeDefault) {
                // Non-edge rows use the product's print rect, which is derived from the base rect.
                realRect = CartUtils.getPrintRect(projectType, realRect);
            }
            // One params object is shared by all five image views, so every slot in a holder has
            // the same size.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(realRect.width(), realRect.height());
            CellViewHolder holder = new CellViewHolder(view);
            holder.leftFaceImage.setLayoutParams(params);
            holder.rightFaceImage.setLayoutParams(params);
            holder.leftPageImage.setLayoutParams(params);
            holder.rightPageImage.setLayoutParams(params);
            holder.singleImage.setLayoutParams(params);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // row.type picks the binder; the builders only produce types 0 to 2.
            if (holder instanceof CellViewHolder) {
                PageRow row = rows.get(position);
                if (row.type == 0)
                    bindPairRow((CellViewHolder) holder, row);
                else if (row.type == 1)
                    bindSingleRow((CellViewHolder) holder, row);
                else if (row.type == 2)
                    bindSpreadRow((CellViewHolder) holder, row);
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid.
            if (rows == null) return 0;
            return rows.size();
        }

        /**
         * Example with 6 rows: positions 0, 1, 4 and 5 are edge rows, and 2 and 3 are default. The
         * product names are matched case-sensitively here.
         */
        @Override
        public int getItemViewType(int position) {
            // The first and last two rows of these books keep the unadjusted cell size.
            if ((projectType.equals("shashinbook-h") || projectType.equals("shashinbook-l") || projectType.equals("shashinbook-portrait-l") || projectType.equals("layflat-portraitbook-lh") || projectType.equals("classic-clothbound-portraitbook"))
                    && (position == 0 || position == 1 || position == getItemCount() - 2 || position == getItemCount() - 1)
            ) return typeEdge;
            else return typeDefault;
        }

        /**
         * Holds all three sub-layouts so that a holder can bind any row type; resetViews hides
         * them all before one is shown.
         */
        public class CellViewHolder extends RecyclerView.ViewHolder {
            public View faceSingleLayout;
            public View faceLayout;
            public View facePageLayout;

            public ImageView leftFaceImage;
            public ImageView rightFaceImage;
            public AutoResizeTextView leftFaceText;
            public AutoResizeTextView rightFaceText;

            public ImageView leftPageImage;
            public ImageView rightPageImage;
            public AutoResizeTextView leftPageText;
            public AutoResizeTextView rightPageText;

            public ImageView singleImage;
            public AutoResizeTextView singleText;

            public CellViewHolder(View itemView) {
                super(itemView);
                faceLayout = itemView.findViewById(R.id.layout_face);
                facePageLayout = itemView.findViewById(R.id.layout_face_page);
                faceSingleLayout = itemView.findViewById(R.id.layout_face_single);

                leftFaceImage = (ImageView) itemView.findViewById(R.id.img_preview_face_l);
                rightFaceImage = (ImageView) itemView.findViewById(R.id.img_preview_face_r);
                leftFaceText = (AutoResizeTextView) itemView.findViewById(R.id.txt_page_face_l);
                rightFaceText = (AutoResizeTextView) itemView.findViewById(R.id.txt_page_face_r);

                leftPageImage = (ImageView) itemView.findViewById(R.id.img_preview_face_page_l);
                rightPageImage = (ImageView) itemView.findViewById(R.id.img_preview_face_page_r);
                leftPageText = (AutoResizeTextView) itemView.findViewById(R.id.txt_page_face_page_l);
                rightPageText = (AutoResizeTextView) itemView.findViewById(R.id.txt_page_face_page_r);

                singleImage = (ImageView) itemView.findViewById(R.id.img_preview_face_single);
                singleText = (AutoResizeTextView) itemView.findViewById(R.id.txt_page_face_single);
            }

            /**
             * Clears images and text so that a recycled holder shows nothing from its previous row
             * before the new row is bound.
             */
            public void resetViews() {

                faceLayout.setVisibility(View.GONE);
                facePageLayout.setVisibility(View.GONE);
                faceSingleLayout.setVisibility(View.GONE);

                leftFaceImage.setImageBitmap(null);
                rightFaceImage.setImageBitmap(null);
                leftFaceText.setText(null);
                rightFaceText.setText(null);

                leftPageImage.setImageBitmap(null);
                rightPageImage.setImageBitmap(null);
                leftPageText.setText(null);
                rightPageText.setText(null);

                singleImage.setImageBitmap(null);
                singleText.setText(null);
            }
        }
    }

    /**
     * Matches product names case-insensitively: the listed books give 1, the folded greeting card
     * gives 2, photo prints as judged by ProductHelper give 3, and all others give 0. It must run
     * before the rows are built and before buildCellRect.
     */
    private void applyLayoutKind(Project project) {
        if (project.product.equalsIgnoreCase("shashinbook")
                || project.product.equalsIgnoreCase("shashinbook-h")
                || project.product.equalsIgnoreCase("shashinbook-l")
                || project.product.equalsIgnoreCase("shashinbook-portrait-l")
                || project.product.equalsIgnoreCase("bunko")
                || project.product.equalsIgnoreCase("bunko-l")
                || project.product.equalsIgnoreCase("squarebook")
                || project.product.equalsIgnoreCase("layflat-squarebook-l")
                || project.product.equalsIgnoreCase("layflat-portraitbook-lh")
                || project.product.equalsIgnoreCase("classic-clothbound-portraitbook")) {
            layoutKind = 1;
        } else if (project.product.equalsIgnoreCase("greeting-folded-card")) {
            layoutKind = 2;
        } else if (ProductHelper.isPhotoPrintProduct(project.product)) {
            layoutKind = 3;
        } else {
            layoutKind = 0;
        }

    }

    @Override
    protected void loadArguments(Bundle savedInstanceState) {
        // The host must be a TTPreviewActivity, or the cast throws ClassCastException.
        activity = (TTPreviewActivity) getActivity();
    }

    @Override
    protected void setupViews(View mView) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_preview_grid;
    }

    /**
     * Order matters here: project and imageBasePath must exist before loadPages, and rows must
     * exist before setupRecycler builds the adapter. On LayoutException it logs the error and
     * finishes the activity. A saved scroll row overrides the index given as an argument.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setCurrentFragment(this);
        project = DBAgent.ProjectDao.findByProjectId(activity, getArguments().getString("hd.tintint.l.android.PreviewFlipFragment.PROJECT_ID"));
        imageBasePath = activity.getFilesDir() + "/" + project.folder + "/";
        try {
            loadPages(project);
        } catch (LayoutException e) {
            Logger.printException(e);
            activity.finish();
        }

        int initIndex = getArguments().getInt("hd.tintint.l.android.page.PreviewFlipFragment.INDEX", 0);
        if (savedInstanceState != null) {
            initIndex = savedInstanceState.getInt("hd.tintint.l.android.page.PreviewFlipFragment.INDEX", initIndex);
        }
        setupRecycler(initIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the first visible row so that a recreated fragment scrolls back to it.
        outState.putInt("hd.tintint.l.android.page.PreviewFlipFragment.INDEX", currentPageIndex());
    }

    /**
     * Returns an adapter row position, not a page index; findFirstVisibleItemPosition returns
     * RecyclerView.NO_POSITION when no row is shown.
     */
    public int currentPageIndex() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    protected void initData() {
        // Nothing to do.
    }

    @Override
    protected String getScreenName() {
        return "PreviewGridFragment";
    }

    @Override
    protected void onResumeHook() {
    }

    @Override
    protected void onStopHook() {
    }
}
