/*
 * Reference-counts a progress spinner across a stack of screens. attach pushes an activity and
 * detach removes it. show raises a global hudCount and a per-activity count kept in the top
 * activity's extras under "hud". It creates a spinner, stored under "hudView", only when the top
 * count is 0. hideHud lowers both counts, dismisses every spinner when the global count reaches 0,
 * and otherwise dismisses only the top one when its count reaches 0. show needs an attached
 * activity, because peek returns null on an empty stack.
 */
package app.common;

import com.dratelix.uikit.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class ProgressHudManager {
  List<NavigationActivity> stack;
  protected static ProgressHudManager instance;
  Integer hudCount;



  public ProgressHudManager() {
    stack = new ArrayList<>();
    hudCount = 0;
  }

  private NavigationActivity peek() {

    if (stack.size() <= 0) return null;

    return stack.get(stack.size() - 1);
  }

  private Integer getTopHudCount() {
    NavigationActivity top = peek();
    if (top == null) return 0;
    Integer hudCount = (Integer) top.extras.get("hud");
    if (hudCount == null) {
      top.extras.put("hud", hudCount = 0);
    }
    return hudCount;
  }

  private void setTopHudCount(Integer value) {
    NavigationActivity top = peek();
    top.extras.put("hud", value);
  }

  private void dismissHud(NavigationActivity top) {
    com.kaopiz.kprogresshud.KProgressHUD hudView = (com.kaopiz.kprogresshud.KProgressHUD) top.extras.get("hudView");
    if (hudView != null) {
      hudView.dismiss();
    }
    top.extras.remove("hudView");
    top.extras.remove("hud");
  }

  public static ProgressHudManager getInstance() {
    if (instance == null) {
      instance = new ProgressHudManager();
    }
    return instance;
  }

  private void showHud(NavigationActivity top) {
    com.kaopiz.kprogresshud.KProgressHUD hudView = com.kaopiz.kprogresshud.KProgressHUD.create(top)
        .setStyle(com.kaopiz.kprogresshud.KProgressHUD.Style.SPIN_INDETERMINATE)
        .setAnimationSpeed(2)
        .setDimAmount(0.5f)
        .show();
    top.extras.put("hudView", hudView);
    top.extras.put("hud", 0);

  }

  public void dismissTop() {
    // Subtracts all of the top's outstanding shows at once. For example, hudCount 3 with a top
    // count of 2 leaves hudCount at 1.
    Integer topCount = getTopHudCount();
    if (topCount > 0) {
      hudCount -= topCount;
      dismissHud(peek());
    }
  }

  public void hideHud() {
    // With no attached activity, e.g. a request finishing after its screen closed, no HUD is left.
    if (peek() == null) return;
    Integer topCount = getTopHudCount();
    if (topCount > 0)
      topCount--;
    if (hudCount > 0)
      hudCount--;
    setTopHudCount(topCount);
    if (hudCount == 0) {
      for (NavigationActivity a : stack)
        dismissHud(a);
    } else if (topCount == 0) {
      dismissHud(peek());
    }

  }

  public void attach(NavigationActivity activity) {
    if (!activity.extras.containsKey("hud")) {
      activity.extras.put("hud", 0);
    }
    stack.add(activity);
    // The new spinner starts with a count of 0 from showHud. With hudCount 1, the next hideHud
    // drops hudCount to 0 and dismisses spinners on all screens.
    if (hudCount > 0) {
      showHud(activity);
    }
  }

  public void show() {
    Integer topCount = getTopHudCount();
    if (topCount == 0) {
      showHud(peek());
    }

    hudCount++;
    setTopHudCount(topCount + 1);
  }

  public void detach(NavigationActivity activity) {
    if (stack.contains(activity)) {
      stack.remove(activity);

      if (activity.extras.containsKey("hud")) {
        Integer topCount = (Integer) activity.extras.get("hud");
        dismissHud(activity);
        // Removes the detached screen's outstanding shows from the global total after dismissing
        // its spinner.
        hudCount -= topCount;
      }
    }
  }
}
