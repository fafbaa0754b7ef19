/*
 * Holds one or two carts plus a mode. The one-cart constructor sets mode 0 and leaves
 * secondaryCart null; the two-cart constructor sets mode 1.
 */
package app.model;

import hd.tintint.l.android.modal.Cart;

public class CartSelection {
    public Cart primaryCart;
    public Cart secondaryCart;
    public int mode;

    public CartSelection(Cart primaryCart) {
        this.primaryCart = primaryCart;
        this.secondaryCart = null;

        this.mode = 0;
    }

    public CartSelection(Cart primaryCart, Cart secondaryCart) {
        this.primaryCart = primaryCart;
        this.secondaryCart = secondaryCart;

        this.mode = 1;
    }
}
