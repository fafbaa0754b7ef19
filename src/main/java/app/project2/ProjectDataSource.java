/*
 * Answers the editor's data queries from the local database: project folders, product flags and
 * print options, page counts and prices, and product parameters. Each method looks up a Project by
 * id or a Product by name through DBAgent, using the context given at construction. When a project
 * lookup finds nothing, the method falls back to an empty string or zero. Product lookups are used
 * without a null check.
 */
package app.project2;

import android.content.Context;

import app.cart.CartUtils;
import app.cart.ProjectOpener;
import app.core.AppConstants;
import app.editor.api.EditorDataSource;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Product;
import hd.tintint.l.android.modal.Project;
import app.card.ProjectEditor;
import app.editor.page.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ProjectDataSource implements EditorDataSource {
	private Context context;

	public ProjectDataSource(Context context) {
		this.context = context;
	}

	/**
	 * 專案目錄
	 */
	@Override
	public String getProjectFolder(String pid) {
		Project project = DBAgent.ProjectDao.findByProjectId(context, pid);
		if (project != null) {
			// For a project whose folder is "abc", the result is the app files directory followed
			// by "/abc/".
			return context.getFilesDir() + "/" + project.folder + "/";
		}
		return "";
	}

	@Override
	public boolean isMasterIndexEnabled(String id) {
		return DBAgent.ProductDao.findByName(context, id).mIdxEnabled;
	}

	@Override
	public String getAppVersion() {
		return AppConstants.appVersionName;
	}

	@Override
	public boolean isThemeExclusive(String id) {
		return DBAgent.ProductDao.findByName(context, id).themeExclusive;
	}

	@Override
	public JSONObject parseJsonObject(String id) {
		Product product = DBAgent.ProductDao.findByName(context, id);
		// The product's four print settings become a JSONObject keyed by scale, dpi,
		// scale_ratio_warn_max and scale_ratio_max.
		HashMap options = new HashMap();
		options.put("scale", product.scale);
		options.put("dpi", product.dpi);
		options.put("scale_ratio_warn_max", product.scaleRatioWarnMax);
		options.put("scale_ratio_max", product.scaleRatioMax);
		return new JSONObject(options);
	}

	@Override
	public int getPageCount(ProjectEditor pe) {
		Project project = DBAgent.ProjectDao.findByProjectId(context, pe.getPid());
		if (project == null) {
			return 0;
		}
		Product product = DBAgent.ProductDao.findByName(context, project.product);
		// Pages are counted for the project's product, with a new empty list passed to
		// CartUtils.countPages.
		return CartUtils.countPages(pe, product, new ArrayList<>());
	}

	@Override
	public String getPriceLabel(ProjectEditor pe) {
		Project project = DBAgent.ProjectDao.findByProjectId(context, pe.getPid());
		if (project == null) {
			return "";
		}
		Product product = DBAgent.ProductDao.findByName(context, project.product);
		int pages = CartUtils.countPages(pe, product, new ArrayList<>());
		// Formats the default price for this product and page count with the currency code TWD.
		return DeviceUtils.formatPriceWithCurrency("TWD", CartUtils.getDefaultPrice(context, project.product, pages));
	}

	@Override
	public String getCardCategories() {
		// Card categories are the "category" parameter of the greeting-folded-card product, and a
		// missing value becomes an empty string.
		String result = DBAgent.ProductDao.findParams(context, "greeting-folded-card").get("category");
		if (result == null) {
			return "";
		}
		return result;
	}

	@Override
	public void reset() {
		ProjectOpener.loadProjectMediaCache(context);
	}

	@Override
	public String getFrames() {
		// Frames come the same way, from the "frames" parameter of the framed-prints-15s product.
		String result = DBAgent.ProductDao.findParams(context, "framed-prints-15s").get("frames");
		if (result == null) {
			return "";
		}
		return result;
	}
}
