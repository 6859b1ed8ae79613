package com.welbera.smartpos.systemupdate.tlv;

/**
 * A key and its value, e.g. a TLV item's length and bytes, or its tag and bytes.
 */
public class Pair<K, V> {
	private final K key;
	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
