/*
 * A thread-safe hash map with put aliases; storeIfAbsent returns the existing value, or null when
 * it stored.
 */
package mc.chronantivpn.hu.utils;

import java.util.concurrent.ConcurrentHashMap;

public class CustomMap<K, V> extends ConcurrentHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	public void store(final K key, final V value) {
		put(key, value);
	}

	public V storeIfAbsent(final K key, final V value) {
		return putIfAbsent(key, value);
	}
}
