/*
 * Takes a JSON object but reads nothing from it and holds no fields.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class Buyer {

    public Buyer(JSONObject json) {
    }

}
