package app.page;

/**
 * Marks a standalone stack that is presented and dismissed (cart, list, user, notifications, modal):
 * it gets no cart button and no menu button. It takes the role the older ChildNavigator had.
 */
public interface DismissibleScreen {
}
