/*
 * Navigator whose root page is a filter operation and whose container is painted white once the
 * view has loaded. Controller class names taken from routes are resolved through the shared
 * registry. It exposes public slots for a filters listener and a sorting listener, which other
 * code may assign.
 */
package app.page;

import android.graphics.Color;
import android.view.ViewGroup;

import com.dratelix.ikea.controller.FilterOperationController;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.rollo.ui.Navigator;
import com.dratelix.rollo.ui.ControllerRegistry;
import com.dratelix.uikit.ViewController;

public class FilterController extends Navigator {

	/**Filter listener*/
	public FiltersListener filtersListener;
	
	/**Sorting listener*/
	public SortingListener sortingListener;
	
	public FilterController(ViewGroup rootView) {
		super(rootView);
	}
	
	/**
	 * Route class names map through the shared registry instead of the base class lookup.
	 */
	@Override
    protected String resolveControllerClass(String className) {
        return ControllerRegistry.lookupControllerClass(className);
    }
	
	@Override
	public void viewDidLoad() {
		super.viewDidLoad();
		//set white bg color
		container().setBackgroundColor(Color.WHITE);
	}
	
	@Override
	public void viewWillAppear(ViewController viewController, Boolean animated) {
		super.viewWillAppear(viewController, animated);
	}
	
	@Override
	public HybridPageController createDefaultOperation() {
		return new FilterOperationController();
	}
	
	public static class FilterControllerFactory extends Navigator.NavigatorBuilder<FilterController> {

		/**
		 * The builder only wraps a new FilterController on the given root view; no layout is
		 * applied here, unlike the modal factory.
		 */
		public FilterControllerFactory(ViewGroup rootView) {
			super();
			
			navigator = new FilterController(rootView);
		}
		
		
		
	}
	
	
	
}
