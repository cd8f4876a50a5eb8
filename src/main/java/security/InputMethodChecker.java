package security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.datepicker.AppContext;

/**
 * Trusts an input method that comes with the system image; any other (or an unknown id) is not
 * trusted, so web views filter touches while another window obscures them.
 */
public class InputMethodChecker {

    public static boolean isTrustedInputMethod(String imeId) {
        Context context = AppContext.getContext();
        if (imeId == null || context == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return false;
        }
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (imeId.equals(info.getId())) {
                return (info.getServiceInfo().applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            }
        }
        return false;
    }
}
