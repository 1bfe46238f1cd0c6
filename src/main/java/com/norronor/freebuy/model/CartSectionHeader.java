/*
 * Empty type used as CartItem's shop payload; it carries no data.
 */
package com.norronor.freebuy.model;

public class CartSectionHeader {

}
