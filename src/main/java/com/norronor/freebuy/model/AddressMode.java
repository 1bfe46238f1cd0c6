/*
 * Seven named modes with no fields or behavior; callers compare or switch on the constants.
 */
package com.norronor.freebuy.model;

public enum AddressMode {

    ADD,
    EDIT,
    DETAIL,
    LIST,
    PICK,
    NEW_LIST,
    HOT_LIST

}
