/*
 * Builds a search bar in code: a search icon and text field on the left, and on the right a
 * barcode button, a narrow separator and a cancel button, with a thin line along the bottom.
 * Clicks, editor actions and focus changes on these views come back to this object and go on to
 * delegate, while typed text flows through an RxBinding pipeline to searchSuggestionViewDelegate
 * for suggestions. Both delegates are public fields set by the owner; SearchSuggestionView's
 * constructor sets the suggestion one. focus() and blur() move keyboard and focus, and the focus
 * listener then reports editing or hides the suggestions.
 */
package com.dratelix.ikea.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;
import com.dratelix.ikea.util.IkeaColor;
import com.dratelix.ikea.util.Lang;
import com.dratelix.ikea.util.Utils;
import com.dratelix.uikit.FontManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

public class SearchHeaderView extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener,
        View.OnFocusChangeListener{


    /**
     * Receives cancel, scan, search and editing events; every handler checks it for null before
     * calling it.
     */
    public SearchHeaderViewDelegate delegate;
    private RelativeLayout bottomLine;
    private Button cancelButton;
    private View seperator;
    private Button barcodeButton;
    private EditText searchTextfield;
    private TextView searchIcon;
    /**
     * Holds the text-change subscription created at the end of initWithHideButtonOption.
     */
    private Disposable _mSubscription;
    /**
     * Gets typed keywords and hide requests with no null check, so it must be set before typing,
     * editor actions or focus loss.
     */
    public SearchSuggestionViewDelegate searchSuggestionViewDelegate;


    public SearchHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // This is the only call to the builder, so the buttons are shown and the field ends left
        // of the barcode button.
        initWithHideButtonOption(false);


    }

    /**
     * Views are laid out right to left through RelativeLayout rules; each gets a generated id
     * before a sibling's rule points at it, and onClick also tells the buttons apart by these ids.
     */
    private void initWithHideButtonOption(Boolean hideButton) {
        setClickable(true);
        setBackgroundColor(Color.WHITE);


        cancelButton = new Button(getContext());
        addView(cancelButton);

        cancelButton.setId(View.generateViewId());
        cancelButton.setText(Lang.value("{@ button.Cancel @}"));
        cancelButton.setTypeface(FontManager.getInstance().fontByName("Verdana").getGlyphs());
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
        cancelButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setOnClickListener(this);
        // GONE rather than INVISIBLE frees the space, so with hideButton the field can stretch to
        // the right edge.
        cancelButton.setVisibility(hideButton ? GONE : VISIBLE);
        LayoutParams lp = new LayoutParams( Utils.convertPx(45), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.rightMargin = Utils.convertPx(14);
        cancelButton.setLayoutParams(lp);


        seperator =  new View(getContext());
        addView(seperator);
        seperator.setId(View.generateViewId());
        seperator.setBackgroundColor( Color.argb(0xff, 0xe0, 0xe0, 0xe0));
        seperator.setVisibility(hideButton ? GONE : VISIBLE);
        lp = new LayoutParams( Utils.convertPx(1), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = Utils.convertPx(6);
        lp.bottomMargin = Utils.convertPx(6);
        lp.rightMargin = Utils.convertPx(14);
        // The separator sits left of the cancel button and spans the bar's height less 6 at top
        // and bottom.
        lp.addRule(LEFT_OF,cancelButton.getId());
        seperator.setLayoutParams(lp);


        barcodeButton = new Button(getContext());
        addView(barcodeButton);
        barcodeButton.setId(View.generateViewId());
        barcodeButton.setTypeface(FontManager.getInstance().fontByFamily("IkeaMobile").getGlyphs());
        barcodeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        barcodeButton.setText("\ue927");
        barcodeButton.setBackgroundColor(Color.TRANSPARENT);
        barcodeButton.setVisibility(hideButton  ? GONE : VISIBLE);
        barcodeButton.setOnClickListener(this);
        lp = new LayoutParams( Utils.convertPx(25), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.LEFT_OF,seperator.getId());
        lp.rightMargin = Utils.convertPx(14);
        barcodeButton.setLayoutParams(lp);


        searchIcon = new TextView(getContext());
        addView(searchIcon);
        searchIcon.setId(View.generateViewId());
        searchIcon.setTypeface(FontManager.getInstance().fontByName("IkeaMobile").getGlyphs());
        searchIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        searchIcon.setText("\ue928");
        lp = new LayoutParams( Utils.convertPx(20), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT, TRUE);
        lp.leftMargin = Utils.convertPx(13);
        lp.topMargin = Utils.convertPx(11);
        searchIcon.setLayoutParams(lp);


        searchTextfield = new EditText(getContext());
        addView(searchTextfield);
        searchTextfield.setId(View.generateViewId());
        searchTextfield.setTypeface(FontManager.getInstance().fontByName("Verdana").getGlyphs());
        searchTextfield.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        searchTextfield.setBackgroundColor(Color.TRANSPARENT);
        searchTextfield.setHint(Lang.value("{@ label.search_term @}"));
        // The field is kept to one line, and IME_ACTION_SEARCH below gives the keyboard a search
        // action that arrives in onEditorAction.
        searchTextfield.setSingleLine();
        searchTextfield.setMaxLines(1);
        searchTextfield.setLines(1);
        searchTextfield.setOnClickListener(this);
        searchTextfield.setOnEditorActionListener(this);
        searchTextfield.setOnFocusChangeListener(this);
        searchTextfield.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        lp = new LayoutParams( LayoutParams.MATCH_PARENT, Utils.convertPx(45));
        lp.addRule(RelativeLayout.RIGHT_OF,searchIcon.getId());
        // The MATCH_PARENT width is bounded by these rules: with the buttons gone the field runs
        // to the parent's right edge, otherwise it stops left of the barcode button.
        if (hideButton == true) {
            lp.addRule(ALIGN_PARENT_RIGHT, TRUE);
        }
        else {
            lp.addRule(RelativeLayout.LEFT_OF, barcodeButton.getId());
        }
        lp.rightMargin = Utils.convertPx(14);
        lp.leftMargin = Utils.convertPx(14);
        searchTextfield.setLayoutParams(lp);

        bottomLine = new RelativeLayout(getContext());
        bottomLine.setBackgroundColor(IkeaColor.PaletteBorderColorLightGray);
        addView(bottomLine);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.convertPx(2));
        lp.addRule(ALIGN_PARENT_BOTTOM);
        bottomLine.setLayoutParams(lp);


        // skip(2) drops the first two events (RxTextView emits the current text on subscribe, so
        // that one and the first edit), debounce waits for 300 ms without change, and observeOn
        // returns to the main thread because debounce emits on a timer thread. Only text of three
        // or more characters reaches the suggestion delegate: "sof" passes, "so" is dropped.
        _mSubscription = RxTextView.textChangeEvents(searchTextfield)
                .skip(2)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<TextViewTextChangeEvent>() {
                    @Override
                    public boolean test(TextViewTextChangeEvent event) throws Exception {
                        return event.text().length()>2;
                    }
                })
                .map(new Function<TextViewTextChangeEvent, String>() {
                    @Override
                    public String apply(TextViewTextChangeEvent autoSearch) throws Exception {
                        return autoSearch.text().toString();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String searchKeyword) throws Exception {
                        searchSuggestionViewDelegate.suggestKeywordWithHint(searchKeyword);
                    }
                });
    }

    /**
     * Writes text with the cursor at its end; null clears the field and skips the selection. The
     * change still goes through the suggestion pipeline.
     */
    public void setTextfieldText(String text) {
        searchTextfield.setText(text);
        if (text != null) {
            searchTextfield.setSelection(text.length());
        }
    }

    /**
     * Focus comes first so the keyboard attaches to this field; the focus change then reaches
     * onFocusChange and the delegate.
     */
    public void focus() {
        searchTextfield.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchTextfield, 0);
    }

    /**
     * Hides the keyboard through the field's window token, then clears focus, which makes
     * onFocusChange hide the suggestion list.
     */
    public void blur() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchTextfield.getWindowToken(), 0);
        searchTextfield.clearFocus();
    }

    /**
     * Without a delegate nothing happens. A button click ends with blur(); a click on the text
     * field keeps the keyboard and focus.
     */
    @Override
    public void onClick(View v) {
        if (delegate == null) return;

        // The cancel button hides the header and the barcode button opens the scanner; any other
        // view, here the text field, returns before blur.
        if (v.getId() == cancelButton.getId()) {
            delegate.searchHeaderShow(false);
        }
        else if (v.getId() == barcodeButton.getId()) {
            delegate.showScanView(true);
        }
        else {
            return;
        }

        blur();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (delegate != null) {
            // Search, Done, or an IME_NULL action from a hardware key event run a search with the
            // field's text and close the suggestions.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_NULL && (event.getAction() == KeyEvent.ACTION_DOWN ||
                            event.getAction() == KeyEvent.KEYCODE_ENTER)) {
                delegate.onSearch(v.getText().toString());
                searchSuggestionViewDelegate.hideSuggestionList();
            }

        }
        // Runs for every action, with or without a delegate, and returning true marks the action
        // handled.
        blur();
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus with a delegate reports the start of editing; losing focus, or gaining it
        // without a delegate, hides the suggestion list.
        if (hasFocus == true && delegate != null) {
            delegate.searchTextFieldDidBeginEditing((EditText)v);
        } else {
            searchSuggestionViewDelegate.hideSuggestionList();
        }
    }

    /**
     * Unlike setTextfieldText, this leaves the cursor where the field puts it.
     */
    public void searchText(String text) {
        searchTextfield.setText(text);
    }
}
