/*
 * Pairs one or two order lines as a selection, with mode recording which constructor built it: 0
 * for a single line, 1 for a pair.
 */
package hd.tintint.l.android.modal;

/**
 * 属性选择实体
 */
public class AttributeSelection {
    public OrderInfo.OrderShipment.OrderLine first;
    public OrderInfo.OrderShipment.OrderLine second;
    public int mode;

    public AttributeSelection(OrderInfo.OrderShipment.OrderLine first) {
        this.first = first;
        this.second = null;
        this.mode = 0;
    }

    public AttributeSelection(OrderInfo.OrderShipment.OrderLine first, OrderInfo.OrderShipment.OrderLine second) {
        this.first = first;
        this.second = second;
        this.mode = 1;
    }
}
