package app.page;

/**
 * Interface for filters options listener
 * 
 *
 */
public interface FiltersListener {
	/**
	 * Called with the new filter options as an untyped object.
	 */
	public void onFiltersChanged(Object filters);
}
