package app.page;

/**
 * Interface for sorting listener
 * 
 *
 */
public interface SortingListener {
	/**
	 * Called with the new sort order as an untyped object.
	 */
	public void onSortingChanged(Object order);
}
