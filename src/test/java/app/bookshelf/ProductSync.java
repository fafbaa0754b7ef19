package app.bookshelf;

import java.util.ArrayList;

import api.ProductApi;
import app.http.LocalBackend;
import app.model.CartItem;
import app.net.RecordBeanListHandler;
import app.net.RecordListHandler;
import app.services.EditorServices;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Product;
import org.robolectric.RuntimeEnvironment;

/** AppLaunch's price and product steps (the product_price and product tables), for screens opened without the start. */
public final class ProductSync {
    public static void run() {
        final boolean[] done = new boolean[2];
        EditorServices.templateManager.getPrices(new RecordBeanListHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMessage, ArrayList<ProductApi.ProductSpec> beans) {
                ArrayList<CartItem> prices = new ArrayList<>();
                for (ProductApi.ProductSpec spec : beans) prices.add(new CartItem(spec));
                DBAgent.ProductPriceDao.saveProductPrices(RuntimeEnvironment.getApplication(), prices);
                done[0] = true;
            }
        });
        EditorServices.templateManager.getInfo(new RecordListHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMessage, ArrayList<ProductApi.ProductDetail> records) {
                ArrayList<Product> products = new ArrayList<>();
                for (ProductApi.ProductDetail detail : records) products.add(new Product(detail));
                DBAgent.ProductDao.saveProducts(RuntimeEnvironment.getApplication(), products);
                done[1] = true;
            }
        });
        LocalBackend.await(() -> done[0] && done[1]);
    }
}
