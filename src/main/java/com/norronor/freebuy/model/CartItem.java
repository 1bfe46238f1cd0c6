/*
 * One row of a cart list, either a goods row or a shop header row; the type is fixed by whichever
 * constructor ran, and only the matching field is set.
 */
package com.norronor.freebuy.model;

public class CartItem {

    public CartGoodsInfo goods;
    public CartSectionHeader shop;
    private final ItemType type;
    /**
     * False until setSelected is called.
     */
    private boolean selected;

    public CartItem(CartGoodsInfo goodsInfo) {
        this.goods = goodsInfo;
        this.type = ItemType.GOOD;
    }

    public CartItem(CartSectionHeader header) {
        this.shop = header;
        this.type = ItemType.SHOP;
    }

    public void setChecked(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return selected;
    }

    public int getId() {
        // Shop rows return -1 instead of reading the unset goods field.
        return type == ItemType.GOOD ? goods.id : -1;
    }

    public boolean isHeader() {
        return type == ItemType.SHOP;
    }

    public enum ItemType {
        GOOD,
        SHOP
    }


}
