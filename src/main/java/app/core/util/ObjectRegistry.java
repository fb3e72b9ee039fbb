/*
 * Assigns increasing integer ids to stored objects, kept in a SparseArray inside a lazily created
 * shared instance.
 */
package app.core.util;

import android.util.SparseArray;

import java.util.HashMap;

public class ObjectRegistry {
	public static final HashMap<String, ObjectRegistry> instances = new HashMap<>();

	public int nextId = 1;
	public final SparseArray<Object> objects = new SparseArray<>();
	public static ObjectRegistry instance = null;

	public static ObjectRegistry getInstance() {
		if (instance == null) {
			instance = new ObjectRegistry();
		}
		return instance;
	}

	/**
	 * Stores obj under the next id and returns that id; on a new registry the first call returns 1
	 * and the second returns 2.
	 */
	public int register(Object obj) {
		int id = nextId++;
		objects.put(id, obj);
		return id;
	}
}
