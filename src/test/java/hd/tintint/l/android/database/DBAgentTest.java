/*
 * Checks that DBAgent's product DAOs write rows and read them back. The first test asks ProductApi
 * for prices and product details, turns the answers into CartItem and Product rows, saves both and
 * reads them back by the name "squarebook". The second test saves a hand-built Product with a
 * fractional member price. LocalBackend is started before each test and stopped after it, so
 * ProductApi's requests in each test have a server to answer them.
 */
package hd.tintint.l.android.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ProductApi;
import app.http.LocalBackend;
import app.model.CartItem;
import app.net.RecordBeanListHandler;
import app.net.RecordListHandler;
import hd.tintint.l.android.modal.Product;

@RunWith(RobolectricTestRunner.class)
public class DBAgentTest {

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
    }

    @After
    public void tearDown() {
        LocalBackend.stop();
    }

    @Test
    public void productsAndPricesFromTheServerAreStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();

        // The handlers answer asynchronously, so each result is added to a list, and a list that
        // is no longer empty shows that its answer arrived.
        final ArrayList<ArrayList<ProductApi.ProductSpec>> specs = new ArrayList<>();
        ProductApi.getInstance().getPrices(new RecordBeanListHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMessage, ArrayList<ProductApi.ProductSpec> beans) {
                specs.add(beans);
            }
        });
        final ArrayList<ArrayList<ProductApi.ProductDetail>> details = new ArrayList<>();
        ProductApi.getInstance().getInfo(new RecordListHandler(null) {
            @Override
            public void onResult(int code, String message, String errorMessage, ArrayList<ProductApi.ProductDetail> records) {
                details.add(records);
            }
        });
        // Waits for both answers, because get(0) below needs each list to hold one.
        LocalBackend.await(() -> !specs.isEmpty() && !details.isEmpty());

        ArrayList<CartItem> prices = new ArrayList<>();
        for (ProductApi.ProductSpec spec : specs.get(0)) {
            prices.add(new CartItem(spec));
        }
        ArrayList<Product> products = new ArrayList<>();
        for (ProductApi.ProductDetail detail : details.get(0)) {
            products.add(new Product(detail));
        }
        DBAgent.ProductPriceDao.saveProductPrices(context, prices);
        DBAgent.ProductDao.saveProducts(context, products);

        // Only the first price row for the name is checked, and its 24 pages, 499 price and
        // "cover=soft" params must match what the backend served.
        CartItem price = DBAgent.ProductPriceDao.listProductPrices(context, "squarebook").get(0);
        assertEquals(24, price.pageCount);
        assertEquals(499f, price.price, 0f);
        assertEquals("cover=soft", price.params);
        Product book = DBAgent.ProductDao.findByName(context, "squarebook");
        assertEquals("Square Book", book.title);
        // Option and value counts are compared with the product as it was before saving, so nested
        // options that are lost on write or read fail here.
        assertEquals(products.get(0).options.size(), book.options.size());
        assertEquals(products.get(0).options.get(0).values.size(), book.options.get(0).values.size());
    }

    @Test
    public void aMemberPriceWithCentsIsReadBackWhole() {
        Context context = RuntimeEnvironment.getApplication();
        Product book = new Product();
        book.name = "squarebook";
        // 19.5 has cents, and the zero-tolerance assertion fails if the value is stored or read
        // back rounded or cut to a whole number.
        book.additionalPrice = 19.5f;
        ArrayList<Product> products = new ArrayList<>();
        products.add(book);
        DBAgent.ProductDao.saveProducts(context, products);

        assertEquals(19.5f, DBAgent.ProductDao.findByName(context, "squarebook").additionalPrice, 0f);
    }
}
