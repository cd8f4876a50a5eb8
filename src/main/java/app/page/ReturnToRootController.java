/*
 * Shopping navigator that, when the "ui.returnToRootNativeView" event fires, dismisses every child
 * controller and then itself, and pops its stack to index 1. The listener is created in a field
 * initializer, so each instance subscribes during construction and unsubscribes in
 * viewWillDispose.
 */
package app.page;

import android.view.ViewGroup;

import app.datepicker.EventBus;

import com.dratelix.rollo.ui.Navigator;
import com.dratelix.uikit.ViewController;

import java.util.HashMap;

public class ReturnToRootController extends ShoppingController {

	
	protected ReturnToRootController(ViewGroup rootView) {
		super(rootView);
	}

	/**
	 * Field initializers run right after the super constructor, so the handler is registered
	 * before the constructor body returns.
	 */
	private EventBus.BlockListener returnToRootListener = (EventBus.getInstance().addBlockListener("ui.returnToRootNativeView", new EventBus.BlockListener() {
        @Override
        public void onBlock(HashMap<String, Object> param) {
        	// With no controller list there is nothing to dismiss or pop, so the event is ignored.
        	if(getControllers()==null){
        		return;
        	}
        	// dismiss all others
        	for(ViewController childController : getControllers()){
        		childController.dismissViewController();
        	}
        	dismissViewControllerAnimated(true);
        	// pop all others
        	popToOperationIndex(1, true);
        }
    }));
	
	/**
	 * The base dispose runs first, then this instance's listener is removed.
	 */
	@Override
	public void viewWillDispose() {
		super.viewWillDispose();
		//remove listeners
		EventBus.getInstance().removeBlockListener(returnToRootListener);
	}
	
	public static class ReturnToRootControllerFactory extends Navigator.NavigatorBuilder<ReturnToRootController> {
		
		public ReturnToRootControllerFactory(ViewGroup rootView) {
			super();
			navigator = new ReturnToRootController(rootView);
		}
	}
}
