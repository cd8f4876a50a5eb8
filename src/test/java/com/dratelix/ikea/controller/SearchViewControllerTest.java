/*
 * Types into the native search field and checks the suggestion list that the stub server's answer
 * fills. The rows come in four sections in order, and the first row is a keyword. Tapping that
 * row, or pressing the keyboard's search key, sends a trigger script to the search page.
 * openSearchPage needs the app to be launched already, and suggestions polls the host until the
 * list has rows.
 */
package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class SearchViewControllerTest extends ServedTest {
    private final Host host = new Host();

    /** Opens the search page as a page script does; returns its search field. */
    public static EditText openSearchPage(Host host) throws Exception {
        // Waits up to 20000 for RootActivity, so host.launchApp must have been called before this.
        RootActivity root = (RootActivity) host.runUntil("RootActivity", 20000);
        Views.push(host, Page.find(root, "/home"), "/search");
        Views.ready(host, Page.find(root, "search.htm"));
        // Takes the first EditText in the top SearchViewController's header view; the cast fails
        // if /search opened something else.
        return Views.find(((SearchViewController) root.getMainController().getTopController()).searchHeaderView, EditText.class).get(0);
    }

    /** Waits for the suggestion list that the stub server's answer fills, and lays it out. */
    public static RecyclerView suggestions(Host host) throws Exception {
        // Polls at most 100 host steps and fails with "no suggestions" if the first RecyclerView
        // in the window never gets rows.
        for (int i = 0; i < 100; i++) {
            host.step();
            List<RecyclerView> lists = Views.find(host.activity.getWindow().getDecorView(), RecyclerView.class);
            if (!lists.isEmpty() && lists.get(0).getAdapter().getItemCount() > 0) {
                RecyclerView list = lists.get(0);
                // Measures and lays out the list at 480 by 4000 so that view holders exist; with
                // no layout, findViewHolderForAdapterPosition returns null.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 4000);
                return list;
            }
        }
        throw new AssertionError("no suggestions");
    }

    // J32
    @Test
    public void typedTextShowsSectionsAndSuggestionOrSubmitReachesPage() throws Exception {
        host.launchApp();
        EditText field = openSearchPage(host);
        field.setText("linn");
        RecyclerView list = suggestions(host);
        // a tap on the focused field keeps its focus and the suggestions
        field.requestFocus();
        field.performClick();
        host.step();
        assertTrue(field.hasFocus());
        assertTrue(list.getAdapter().getItemCount() > 0);
        List<Integer> sections = new ArrayList<>();
        // Collapses runs of equal view types, so types 0,0,1,2,2,3 give [0, 1, 2, 3]; a type that
        // came back after another would add a further entry.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            if (sections.isEmpty() || sections.get(sections.size() - 1) != type) sections.add(type);
        }
        assertEquals("[0, 1, 2, 3]", sections.toString());
        View keyword = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("linnea", ((TextView) keyword).getText().toString());
        keyword.performClick();
        host.step();
        Page page = Page.find(host.activity, "search.htm");
        // Tapping the keyword sends a search.withSuggestion trigger and also copies the keyword
        // into the field.
        assertTrue(page.lastScript(), page.lastScript().startsWith("mostar.trigger('search.withSuggestion',"));
        assertTrue(page.lastScript(), page.lastScript().contains("\"search\":{\"k\":\"linnea\"}"));
        assertEquals("linnea", field.getText().toString());
        // The search key sends a plain search trigger that carries the field's text, which is now
        // the chosen suggestion.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.step();
        assertEquals("mostar.trigger('search',{\"k\":\"linnea\"})", page.lastScript());
    }
}
