/*
 * A white search bar built in code: an icon glyph, a single-line field, and on the right a scan
 * button, a divider and a cancel button, over a thin bottom underline. The bar turns taps, the
 * keyboard's search action and field focus changes into calls on two listeners: listener for host
 * actions and suggestionListener for the suggestion list. A debounced text stream from the field
 * sends changed queries to suggestionListener and skips the text last submitted. buildLayout runs
 * once, from a constructor, and sets up the children, the handlers and the stream.
 */
package app.search;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import app.common.AppUtils;
import app.common.LocalizedStrings;
import app.common.ThemeColors;
import com.dratelix.uikit.FontRegistry;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * Acts as click listener for both buttons and the field, but as editor-action and focus listener
 * for the field only, so onClick tells its sources apart by ID.
 */
public class SearchBar extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {
    /**
     * Host callbacks; while null, button taps and submits do nothing, though an editor action
     * still hides the keyboard.
     */
    public SearchListener listener;

    private EditText searchField;
    private Button cancelButton;
    private Button scanButton;
    private TextView searchIcon;
    private View divider;
    private RelativeLayout underline;
    /**
     * SearchResultsView sets this to itself in its constructor; the text stream and onEditorAction
     * call it without a null check, so it must be set before the user types or submits.
     */
    public SuggestionListener suggestionListener;

    /**
     * Set in onEditorAction. If chair is typed and submitted within 500 ms, the delayed debounced
     * chair event arrives after the submit, equals this, and starts no lookup.
     */
    private String lastQuery = "";


    private Disposable textSubscription;


    public SearchBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.buildLayout(false);
    }

    /**
     * Each child gets its generated ID before a later rule refers to it, forming a row from the
     * right: cancel at the edge, divider left of cancel, scan left of divider; the icon sits at
     * the left edge and the field right of it. Each call adds a new set of children and a new
     * subscription.
     */
    private void buildLayout(Boolean scanDisabled) {
        this.setId(View.generateViewId());
        this.setClickable(true);


        this.setBackgroundColor(Color.WHITE);

        this.addView(this.cancelButton = new Button(this.getContext()));
        this.cancelButton.setId(View.generateViewId());
        this.cancelButton.setText(LocalizedStrings.localize("{@ button.Cancel @}"));

        this.cancelButton.setTypeface(FontRegistry.getInstance().findByFamily("Verdana").getTypeface());
        this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);

        this.cancelButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        this.cancelButton.setBackgroundColor(Color.TRANSPARENT);
        this.cancelButton.setOnClickListener(this);
        // Cancel is hidden along with scan, so a bar built with scanDisabled has no button that
        // calls searchHeaderShow.
        this.cancelButton.setVisibility(scanDisabled ? View.GONE : View.VISIBLE);

        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(AppUtils.dipToPxRounded(45), RelativeLayout.LayoutParams.WRAP_CONTENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        cancelParams.rightMargin = AppUtils.dipToPxRounded(14);
        this.cancelButton.setLayoutParams(cancelParams);

        this.addView(this.divider = new View(this.getContext()));
        this.divider.setId(View.generateViewId());
        this.divider.setBackgroundColor(Color.argb(255, 224, 224, 224));
        this.divider.setVisibility(scanDisabled ? View.GONE : View.VISIBLE);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(AppUtils.dipToPxRounded(1), RelativeLayout.LayoutParams.MATCH_PARENT);
        dividerParams.topMargin = AppUtils.dipToPxRounded(6);
        dividerParams.bottomMargin = AppUtils.dipToPxRounded(6);
        dividerParams.rightMargin = AppUtils.dipToPxRounded(14);
        dividerParams.addRule(RelativeLayout.LEFT_OF, this.cancelButton.getId());
        this.divider.setLayoutParams(dividerParams);

        this.addView(this.scanButton = new Button(this.getContext()));
        this.scanButton.setId(View.generateViewId());
        this.scanButton.setTypeface(FontRegistry.getInstance().findByName("IkeaMobile").getTypeface());


        this.scanButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        this.scanButton.setText("\ue927");
        this.scanButton.setBackgroundColor(Color.TRANSPARENT);
        this.scanButton.setVisibility(scanDisabled ? View.GONE : View.VISIBLE);
        this.scanButton.setOnClickListener(this);

        RelativeLayout.LayoutParams scanParams = new RelativeLayout.LayoutParams(AppUtils.dipToPxRounded(25), RelativeLayout.LayoutParams.WRAP_CONTENT);
        scanParams.addRule(RelativeLayout.LEFT_OF, this.divider.getId());
        scanParams.rightMargin = AppUtils.dipToPxRounded(14);
        this.scanButton.setLayoutParams(scanParams);

        this.addView(this.searchIcon = new TextView(this.getContext()));
        this.searchIcon.setId(View.generateViewId());
        this.searchIcon.setTypeface(FontRegistry.getInstance().findByFamily("IkeaMobile").getTypeface());

        this.searchIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        this.searchIcon.setText("\ue928");
        RelativeLayout.LayoutParams searchIconParams = new RelativeLayout.LayoutParams(AppUtils.dipToPxRounded(20), RelativeLayout.LayoutParams.WRAP_CONTENT);
        searchIconParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        searchIconParams.leftMargin = AppUtils.dipToPxRounded(13);
        searchIconParams.topMargin = AppUtils.dipToPxRounded(11);
        this.searchIcon.setLayoutParams(searchIconParams);

        this.addView(this.searchField = new EditText(this.getContext()));
        this.searchField.setId(View.generateViewId());
        this.searchField.setTypeface(FontRegistry.getInstance().findByFamily("Verdana").getTypeface());
        this.searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        this.searchField.setBackgroundColor(Color.TRANSPARENT);
        this.searchField.setHint(LocalizedStrings.localize("{@ label.search_term @}"));
        // Single-line input plus IME_ACTION_SEARCH below makes the keyboard's action key reach
        // onEditorAction instead of inserting a newline.
        this.searchField.setSingleLine();
        this.searchField.setMaxLines(1);
        this.searchField.setLines(1);
        this.searchField.setOnClickListener(this);
        this.searchField.setOnEditorActionListener(this);
        this.searchField.setOnFocusChangeListener(this);
        this.searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);


        RelativeLayout.LayoutParams textFieldParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPxRounded(45));
        textFieldParams.addRule(RelativeLayout.RIGHT_OF, this.searchIcon.getId());
        // With scanDisabled the field runs to the parent's right edge; otherwise it ends left of
        // the scan button.
        if(scanDisabled){
            textFieldParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            textFieldParams.addRule(RelativeLayout.LEFT_OF, this.scanButton.getId());
        }
        textFieldParams.rightMargin = AppUtils.dipToPxRounded(14);
        textFieldParams.leftMargin = AppUtils.dipToPxRounded(14);


        this.searchField.setLayoutParams(textFieldParams);


        // No ID is needed because no rule refers to the underline; it is a 2dp full-width strip at
        // the bottom.
        this.underline = new RelativeLayout(this.getContext());
        this.underline.setBackgroundColor(ThemeColors.colorGrayPale);


        this.addView(this.underline);
        RelativeLayout.LayoutParams underlineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPxRounded(2));
        underlineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        this.underline.setLayoutParams(underlineParams);

        // Debounced text changes feed the suggestion lookup
        this.textSubscription = RxTextView.textChangeEvents(this.searchField).debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).filter(new Predicate<TextViewTextChangeEvent>() {
            // debounce emits only the latest text after 500 ms of quiet, delivery moves to the
            // main thread, the filter keeps two or more characters, and the consumer skips
            // lastQuery. SearchResultsView then needs three, so ab reaches onQueryChanged but
            // sends nothing, while abc sends a request.
            @Override
            public boolean test(TextViewTextChangeEvent textViewTextChangeEvent) throws Exception {
                return textViewTextChangeEvent.text().length() > 1;
            }
        }).map(new Function<TextViewTextChangeEvent, String>() {
            @Override
            public String apply(TextViewTextChangeEvent textViewTextChangeEvent) throws Exception {
                return textViewTextChangeEvent.text().toString();
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (!SearchBar.this.lastQuery.equals(s))
                    SearchBar.this.suggestionListener.onQueryChanged(s);
            }
        });


    }

    /**
     * If the field had focus, clearFocus fires onFocusChange(false), which clears the suggestion
     * list.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
        this.searchField.clearFocus();
    }

    /**
     * Focus comes first so the input method serves this field; gaining focus also reaches
     * onFocusChange and, with a listener, searchTextFieldDidBeginEditing.
     */
    public void showKeyboard() {
        this.searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.searchField, 0);
    }

    /**
     * Unlike setTextfieldText, the cursor is not moved; the change still goes through the
     * debounced stream.
     */
    public void setSearchText(String text) {
        this.searchField.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Without a listener nothing happens, not even hiding the keyboard. Taps on the search
        // field also arrive here, match neither button and keep the keyboard and focus.
        if (this.listener == null) return;

        if (v.getId() == this.cancelButton.getId()) {
            this.listener.searchHeaderShow(false);
        } else if (v.getId() == this.scanButton.getId()) {
            this.listener.showScanView(true);
        } else {
            return;
        }

        this.hideKeyboard();
    }

    //Hide keyboard on enter or search is hit
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A submit needs a listener and the search action, the done action, or IME_NULL with a
        // matching key event. lastQuery is stored before onSearch, then clear() hides the list and
        // cancels any pending lookup.
        if (this.listener != null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                //Using the enter button
                (actionId == EditorInfo.IME_NULL && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.KEYCODE_ENTER)))) {
            this.lastQuery=v.getText().toString();
            this.listener.onSearch(v.getText().toString());
            this.suggestionListener.clear();

        }

        // Runs for every editor action, submitted or not, and returning true consumes it.
        this.hideKeyboard();

        return true;
    }



    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus with a listener only notifies it; losing focus, or gaining it without a
        // listener, clears the suggestion list. The cast holds because only the field registers
        // this listener.
        if (hasFocus) {
            if(this.listener!=null){
                this.listener.searchTextFieldDidBeginEditing((EditText) v);
                return;
            }

        }
        if(this.suggestionListener!=null)
            this.suggestionListener.clear();
    }

    /**
     * The cursor goes after the last character; null text skips the selection.
     */
    public void setTextfieldText(String text) {
        searchField.setText(text);
        if (text != null)
            this.searchField.setSelection(text.length());
    }

    /**
     * With scanDisabled false this matches the one-argument constructor.
     */
    public SearchBar(Context context,Boolean scanDisabled) {
        super(context);
        // scanDisabled is unboxed inside buildLayout, so it must not be null.
        buildLayout(scanDisabled);
    }



}
