/*
 * Process-wide map for handing objects from one component to another. take returns the value and
 * removes it, so a stored value is read at most once, and a missing key yields null.
 */
package com.norronor.freebuy.utils;

import java.util.HashMap;

/**
 * 临时存储器
 *
 */
public class TransientStore {
	private static TransientStore instance;
	
	private HashMap<String, Object> store = new HashMap<String, Object>();
	
	private TransientStore() {
	}
	
	public static TransientStore getInstance() {
		// Created lazily on the first call and then reused for the life of the process.
		if (instance == null) {
			instance = new TransientStore();
		}
		return instance;
	}
	
	public Object take(String key) {
		Object o = store.get(key);
		// Removing on read means a second take with the same key returns null.
		store.remove(key);
		return o;
	}
	
	public void put(String key, Object value) {
		store.put(key, value);
	}
}
