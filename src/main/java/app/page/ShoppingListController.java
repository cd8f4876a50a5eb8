/*
 * Standalone navigator for the shopping list whose root page is the list view. It inherits
 * everything from CartController, including the parent-supplied bar colours, reuse after dismissal
 * and the dismiss-and-pop on failed navigation. It also refreshes the store header whenever
 * "list.store.changed" fires.
 */
package app.page;

import android.view.ViewGroup;

import com.dratelix.ikea.controller.ListViewController;
import com.dratelix.rollo.ui.HybridPageController;

import app.datepicker.EventBus;

import java.util.HashMap;

public class ShoppingListController extends CartController {

    public ShoppingListController(ViewGroup container) {
        super(container);
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        // add store change listener
        EventBus.getInstance().addBlockListener("list.store.changed", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> params) {
                refreshStoreHeader();
            }
        });
    }

    @Override
    public HybridPageController createDefaultOperation() {
        return new ListViewController();
    }

    public static class ShoppingListControllerFactory extends NavigatorBuilder<ShoppingListController> {

        public ShoppingListControllerFactory(ViewGroup container) {
            super();
            navigator = new ShoppingListController(container);
        }

    }
}
