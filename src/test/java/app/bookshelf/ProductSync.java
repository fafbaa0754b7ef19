package app.bookshelf;

import java.util.ArrayList;

import api.ProductApi;
import app.http.LocalBackend;
import app.net.RecordListHandler;
import app.services.EditorServices;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Product;
import org.robolectric.RuntimeEnvironment;

/** AppLaunch's product step (GET /product/info → the product table), for screens opened without the start. */
public final class ProductSync {
    public static void run() {
        final boolean[] done = new boolean[1];
        EditorServices.templateManager.getInfo(new RecordListHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMessage, ArrayList<ProductApi.ProductDetail> records) {
                ArrayList<Product> products = new ArrayList<>();
                for (ProductApi.ProductDetail detail : records) products.add(new Product(detail));
                DBAgent.ProductDao.saveProducts(RuntimeEnvironment.getApplication(), products);
                done[0] = true;
            }
        });
        LocalBackend.await(() -> done[0]);
    }
}
