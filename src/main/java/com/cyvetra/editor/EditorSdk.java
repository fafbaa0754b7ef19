/*
 * Holds one process-wide editor session. open checks a product name against a fixed list, then
 * creates or reuses the single shared instance, and it refuses a new session while the current one
 * is flagged busy through setBusy. init builds the same instance without a product check and loads
 * EditorPrefs, whose last edited project id backs isProductSaved and clearSavedProduct. The
 * private constructor copies the display size into the static screen fields when the instance is
 * first built. The data source, project saver, stats sink and crash handler are stored by setters
 * and read back by getters, and several setters return this for chaining.
 */
package com.cyvetra.editor;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.editor.api.EditorCallback;
import app.editor.api.EditorDataSource;
import app.editor.api.EventLogger;
import app.auth.EditorPrefs;
import app.exceptions.ProductNotSupportedException;
import app.exceptions.SessionBusyException;

import java.io.Serializable;
import java.util.regex.Pattern;

public class EditorSdk {
    /**
     * Created lazily by open or init and never reset here, so every later call returns the same
     * object.
     */
    private static EditorSdk sharedInstance = null;
    public static float scale = 0.0F;
    public static boolean enabled = true;
    public static final int[] thumbnailSizes = {32, 48, 64, 80};
    public static String userId = "";
    public static String projectTitle = "";
    public static String workingDays = "7";
    /**
     * The defaults of 480 by 800 hold only until the constructor overwrites both with the real
     * display pixels.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    /**
     * Set through setBusy; while it is true, open throws instead of handing out the session.
     */
    private boolean busy = false;

    /**
     * Exact names accepted by isSupportedProduct, which also accepts each of them with a
     * four-digit prefix that begins with 2.
     */
    public static final String[] supportedProducts = new String[]{
            "squarebook", "layflat-squarebook-l", "layflat-squarebook-family", "layflat-portraitbook-lh", "postcard",
            "postcard-lite", "postcard-bulk", "postcard-family", "flipbook", "flipbook-square", "flipbook-all", "desk-calendar",
            "desk-calendar-s", "desk-calendar-landscape", "wall-calendar", "wooden-base-calendar", "snapcard4android", "snapcard-bulk",
            "snapcard-family", "framed-prints-15s", "notebook", "notebook-l", "notebook-family", "year-notebook-family", "greeting-folded-card", "2015notebook",
            "photoprints-4x3", "photoprints-4x4", "photoprints-4x6", "photoprints-6x8", "prints", "bunko", "shashinbook", "shashinbook-h", "shashinbook-l",
            "shashinbook-portrait-l","shashinbook-family","framed-prints-family"
            , "canvas"
            ,"framed-prints-25s"
            ,"framed-prints-30s"
            ,"framed-prints-40s"
            ,"framed-prints-50s"
            ,"canvas-25s"
            ,"canvas-30s"
            ,"canvas-40s"
            ,"canvas-50s"
            ,"canvas-sr"
            ,"canvas-30r"
            ,"canvas-40r"
            ,"canvas-50r"
            ,"accessories"
            ,"bunko-cover"
            ,"postcard-envelope"
            ,"squarebook-cover"
            ,"flatbag"
            ,"2016notebook"
            ,"m-family-recent"
            ,"calendar"
            ,"advert"
            ,"m-family-ixritra"
            ,"m-family-framed-prints"
            ,"m-family-photo-printings"
            ,"bunko-l"
            ,"bunko-all"
            ,"diary"
            ,"bunko-l-cover"
            ,"redenvelope"
    ,"classic-clothbound-portraitbook"
    ,"accessories"
    };

    private EditorConfig listener;
    private EditorDataSource dataSource;
    private Context context;
    private EditorCallback projectSaver;
    private EventLogger statsSink;
    private CrashHandler crashHandler;
    private String productName;
    private String productVersion;
    public int enterAnim;
    public int exitAnim;

    /**
     * A subset of supportedProducts; each entry here also appears in that list.
     */
    public static final String coverProducts[] = new String[]{
        "redenvelope", "bunko-cover", "bunko-l-cover", "squarebook-cover", "postcard-envelope","flatbag"
    };

    /**
     * The product is checked before the instance is touched, so an unsupported name throws without
     * creating or changing the session. An existing instance is reused unless it is busy. On
     * success the context and product fields are overwritten and busy is reset to false, so the
     * caller must call setBusy(true) itself to block a second open. Synchronizing on the class
     * keeps two concurrent calls from both creating an instance.
     */
    public static synchronized EditorSdk open(Activity activity, String productName, String productVersion)
        throws ProductNotSupportedException, SessionBusyException {
        if (!isSupportedProduct(productName)) {
            throw new ProductNotSupportedException("This version does not support this product: " + productName);
        }
        if (sharedInstance == null)
            sharedInstance = new EditorSdk(activity);
        else if (sharedInstance.busy) {
            throw new SessionBusyException("");
        }

        sharedInstance.context = activity;
        sharedInstance.productName = productName;
        sharedInstance.productVersion = productVersion;
        sharedInstance.busy = false;
        return sharedInstance;
    }

    public static boolean isSupportedProduct(String productName)
    {
        // Walks the list in order and returns at the first hit. Each element is tried first by
        // equality, then by a pattern made of ^[2]{1}[0-9]{3}, the element and $. For example,
        // "2017notebook" fails equality with "notebook" but matches its pattern.
        String[] products = supportedProducts;
        int i = 0;
        int k = products.length;
        while (i <k) {
            String element = products[i];
            if (element.equals(productName))
                return true;
            // also accept the product name prefixed by a four-digit number starting with 2
            if (Pattern.compile(new StringBuilder().append("^[2]{1}[0-9]{3}").append(element).append("$")
                    .toString()).matcher(productName).matches()) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * True only when EditorPrefs holds a non-null, non-empty last edited project id.
     */
    public static boolean isProductSaved(Activity activity) {
        String projectId = EditorPrefs.lastEditProjectId;
        if ((projectId != null) && (projectId.length() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * Empties the stored project id and persists it, after which isProductSaved returns false.
     */
    public static void clearSavedProduct(Context ctx) {
        EditorPrefs.lastEditProjectId = "";
        EditorPrefs.save(ctx);
    }

    /**
     * Reads the default display's metrics through the window service into the static fields, so
     * they reflect the display as it was when the instance was first built.
     */
    private EditorSdk(Context ctx) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static EditorSdk getInstance() {
        return sharedInstance;
    }

    /**
     * Reads the shared instance directly, so open or init must have run first; after init alone
     * this returns null until open sets the name.
     */
    public static String getProductName()
    {
        return sharedInstance.productName;
    }

    /**
     * Unlike open, this makes no product check and leaves busy alone, and it reloads EditorPrefs
     * on every call even when the instance already exists.
     */
    public static EditorSdk init(Context ctx)
    {
        if (sharedInstance == null)
            sharedInstance = new EditorSdk(ctx);
        EditorPrefs.load(ctx);
        return sharedInstance;
    }

    /**
     * When no handler is set, each call returns a new no-op handler that is not stored, so callers
     * can invoke onCrash without a null check.
     */
    public CrashHandler getCrashHandler() {
        if (this.crashHandler == null)
        {
            return new CrashHandler() {
                @Override
                public void onCrash(Activity activity, Thread thread, Throwable throwable) {
                }
            };
        }
        return this.crashHandler;
    }

    public EditorDataSource getDataSource() {
        return this.dataSource;
    }

    public EditorCallback getProjectSaver() {
        return this.projectSaver;
    }

    public interface EditorConfig {
    }

    public EventLogger getStatsSink() {
        return this.statsSink;
    }

    /**
     * Writes to the shared instance rather than to this; open reads the flag to refuse a new
     * session.
     */
    protected void setBusy(boolean busy) {
        if (sharedInstance != null)
            sharedInstance.busy = busy;
    }

    public void setCrashHandler(CrashHandler crashHandler)
    {
        this.crashHandler = crashHandler;
    }

    public EditorSdk setTransitionAnimations(int enterAnim, int exitAnim)
    {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public void setListener(EditorConfig listener)
    {
        this.listener = listener;
    }

    public void setDataSource(EditorDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public EditorSdk setProjectSaver(EditorCallback projectSaver)
    {
        this.projectSaver = projectSaver;
        return this;
    }

    public EditorSdk setStatsSink(EventLogger statsSink)
    {
        this.statsSink = statsSink;
        return this;
    }

    public abstract interface CrashHandler
    {
        public abstract void onCrash(Activity activity, Thread thread, Throwable throwable);
    }

    /**
     * Serializable pair of a product name and a code. The fixed serialVersionUID keeps serialized
     * forms compatible as long as the class shape stays compatible.
     */
    public static class ProductInfo implements Serializable
    {
        private static final long serialVersionUID = 8643435374907593L;
        private String name;
        private String code;

        public ProductInfo(String name, String code)
        {
            this.name = name;
            this.code = code;
        }

        public String getCode()
        {
            return this.code;
        }

        public String getName()
        {
            return this.name;
        }
    }
}
