/*
 * An ArrayList whose add and remove methods first ask registered listeners for permission and then
 * notify them. It can also write itself to a JSON array and fill itself from one. On each change,
 * the first listener whose onAdding or onRemoving returns false stops the loop and the change is
 * skipped. Otherwise the list changes and every listener gets onAdded or onRemoved. fromJSON
 * builds items by reflection and adds them as one batch.
 */
package com.elrilio;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseCollection<E> extends ArrayList<E> implements
		Collection<E>,
		Converter.IJSONArrayConverter {
	public static interface CollectionListener<E> {
		boolean onAdding(BaseCollection<E> collection, Object... items);

		void onAdded(BaseCollection<E> collection, Object... items);

		boolean onRemoving(BaseCollection<E> collection, Object... items);

		void onRemoved(BaseCollection<E> collection, Object... items);
	}

	private static final long serialVersionUID = 1L;
	/**
	 * Listeners in the order they are consulted; addOnCollectionListener inserts at index 0, so
	 * the most recently added listener is asked first and can veto before older ones see the
	 * change.
	 */
	private ArrayList<CollectionListener<E>> mOnCollectionListener;

	public BaseCollection() {
		mOnCollectionListener = new ArrayList<CollectionListener<E>>();
	}

	public final E getFirstItem(E def) {
		return this.size() > 0 ? this.get(0) : def;
	}

	public final E getFirstItem() {
		return this.getFirstItem(null);
	}

	public final E getLastItem(E def) {
		return this.size() > 0 ? this.get(this.size() - 1) : def;
	}

	public final E getLastItem() {
		return this.getLastItem(null);
	}

	@Override
	public final boolean add(E item) {
		boolean rst = false;
		if (this.onAdding(item)) {
			rst = super.add(item);
			this.onAdded(item);
		}
		return rst;
	}

	public final void add(E... items) {
		if (items != null && this.onAdding(items)) {
			for (int i = 0; i < items.length; i++) {
				super.add(items[i]);
			}
			this.onAdded(items);
		}
	}

	public final void add(int index, E... items) {
		if (items != null
				&& items.length > 0 && this.onAdding(items)) {
			for (int i = 0; i < items.length; i++) {
				// Items land at index, index+1 and so on, keeping their order: adding {a, b} at 1
				// into [x, y] gives [x, a, b, y]. An index outside 0..size makes super.add throw.
				super.add(index + i, items[i]);
			}
			this.onAdded(items);
		}
	}

	@Override
	public final boolean addAll(Collection<? extends E> collection) {
		if (collection != null && collection.size() > 0) {
			Object[] obj = collection.toArray();
			if (this.onAdding(obj)) {
				boolean rst = super.addAll(collection);
				this.onAdded(obj);
				return rst;
			}
		}
		return false;
	}

	@Override
	public final boolean addAll(int index, Collection<? extends E> collection) {
		if (collection != null && collection.size() > 0) {
			Object[] obj = collection.toArray();
			if (this.onAdding(obj)) {
				boolean rst = super.addAll(index, collection);
				this.onAdded(obj);
				return rst;
			}
		}
		return false;
	}

	@Override
	public final void add(int index, E item) {
		// An index outside 0..size is not rejected but turned into an append: add(-1, x) on a list
		// of 3 puts x at position 3.
		if (index < 0 || index > this.size()) {
			index = this.size();
		}
		if (this.onAdding(item)) {
			super.add(index, item);
			this.onAdded(item);
		}
	}

	public final E get(int index, E def) {
		E rst = def;
		if (index >= 0 && index < this.size()) {
			rst = super.get(index);
		}
		return rst;
	}

	@Override
	public final E get(int index) {
		return this.get(index, null);
	}

	@Override
	public final E remove(int index) {
		// Going through the bounds-checked get means an out-of-range index, or a stored null,
		// returns null with no removal and no listener call.
		E item = this.get(index);
		if (item != null && this.onRemoving(item)) {
			super.remove(index);
			this.onRemoved(item);
		}
		return item;
	}

	@Override
	public final boolean remove(Object item) {
		boolean rst = false;
		int index = this.indexOf(item);
		if (index >= 0 && this.onRemoving(item)) {
			rst = super.remove(item);
			this.onRemoved(item);
		}
		return rst;
	}

	@Override
	public final boolean removeAll(Collection<?> collection) {
		if (collection != null && collection.size() > 0) {
			Object[] arr = collection.toArray();
			if (collection != null && this.onRemoving(arr)) {
				super.removeAll(collection);
				this.onRemoved(arr);
			}
		}
		return false;
	}

	public final void removeAll(E... items) {
		if (items != null
				&& items.length > 0 && this.onRemoving(items)) {
			for (E e : items) {
				super.remove(e);
			}
			this.onRemoved(items);
		}
	}

	protected boolean onAdding(Object... items) {
		boolean rst = true;
		for (CollectionListener<E> l : mOnCollectionListener) {
			if (!l.onAdding(this, items)) {
				rst = false;
				break;
			}
		}
		return rst;
	}

	protected void onAdded(Object... items) {
		for (CollectionListener<E> l : mOnCollectionListener) {
			l.onAdded(this, items);
		}
	}

	protected boolean onRemoving(Object... items) {
		boolean rst = true;
		for (CollectionListener<E> l : mOnCollectionListener) {
			if (!l.onRemoving(this, items)) {
				rst = false;
				break;
			}
		}
		return rst;
	}

	protected void onRemoved(Object... items) {
		for (CollectionListener<E> l : mOnCollectionListener) {
			l.onRemoved(this, items);
		}
	}

	@Override
	public JSONArray toJSONArray() {
		JSONArray js = new JSONArray();
		// Items that implement the object converter are stored as their JSONObject form; any other
		// item is put in as is.
		for (E item : this)
			js.put(item instanceof Converter.IJSONObjectConverter ? ((Converter.IJSONObjectConverter) item).toJSONObject() : item);
		return js;
	}

	@Override
	public void fromJSON(JSONArray js) {
		try {
			// Items are gathered in a fresh instance of the runtime class, which has its own empty
			// listener list, then joined through addAll, so this list's listeners see one
			// onAdding/onAdded for the whole batch.
			BaseCollection<E> list = this.createInstance();
			if (list != null) {
				E item;
				for (int i = 0; i < js.length(); i++) {
					Object value = js.get(i);
					// Each element is cast to JSONObject; any other element type, or a null js,
					// throws and is caught below, and since addAll runs after the loop nothing is
					// added.
					item = this.createItemInstance((JSONObject) value);
					if (item != null) {
						list.add(item);
					}
				}
				this.addAll(list);
			}
		} catch (Exception e) {
			Log.w("system.BaseCollection", "fromJSON(JSONArray) fail.");
		}
	}

	@SuppressWarnings("unchecked")
	protected E createItemInstance(Object value) {
		E rst = null;
		try {
			// The element class comes from the type argument of the direct superclass, so this
			// works only for a subclass that fixes E, e.g. class Xs extends BaseCollection<X>,
			// with a no-argument constructor on X; otherwise the exception is caught and null
			// returned.
			rst = ((E) ((Class<?>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0])
					.newInstance());
			// A value already of the element class, or a subclass, replaces the fresh instance;
			// otherwise the instance fills itself from a JSONObject or JSONArray value, and any
			// other value leaves it in its default state.
			if (rst.getClass().isAssignableFrom(value.getClass())) {
				rst = (E) value;
			} else if (rst instanceof Converter.IJSONObjectConverter &&
					value instanceof JSONObject) {
				((Converter.IJSONObjectConverter) rst).fromJSON((JSONObject) value);
			} else if (rst instanceof Converter.IJSONArrayConverter &&
					value instanceof JSONArray) {
				((Converter.IJSONArrayConverter) rst).fromJSON((JSONArray) value);
			}
		} catch (Exception e) {
			Log.w("system.BaseCollection", "createItemInstance(Object) fail.");
			rst = null;
		}
		return rst;
	}

	@SuppressWarnings("unchecked")
	protected BaseCollection<E> createInstance() {
		BaseCollection<E> rst = null;
		try {
			// Needs a no-argument constructor on the runtime class; on failure null is returned
			// and fromJSON adds nothing.
			rst = (BaseCollection<E>) this.getClass().newInstance();
		} catch (Exception e) {
			Log.w("system.BaseCollection", "createInstance() fail.");
		}
		return rst;
	}

	public final void addOnCollectionListener(CollectionListener<E> l) {
		mOnCollectionListener.add(0, l);
	}

	public final void removeOnCollectionListener(CollectionListener<E> l) {
		mOnCollectionListener.remove(l);
	}
}
