/*
 * Robolectric tests for the screen that lists the pieces of a split text. Each test reaches that
 * screen the way a user does: MainActivity's split button builds the intent, and the test then
 * launches ListTextsActivity with it. Helpers drive the list through its adapter, search field,
 * row buttons and toolbar menu, and drain the main looper so posted work finishes before each
 * assertion. Background tasks run inline by default; one test queues them instead to check when
 * results appear. The tests cover searching, back handling, selection and its icons, copy, share,
 * preview, the row dialog and the banner.
 */
package com.belrorio.textsplitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.belrorio.textsplitter.model.Text;
import com.belrorio.textsplitter.util.Constants;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListTextsActivityTest {

    /**
     * Application context used for strings, drawables, the clipboard and the launch intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open; each call replaces it with a fresh list screen.
     */
    private ListTextsActivity activity;

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread. The result is still posted to the main
        // looper, which idle drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Calls setPurchases with no purchases so the list a test sets does not carry into the
        // next test.
        BillingClient.setPurchases();
    }

    /** Opens the list from the intent that the editor's split button sends. */
    private void open(String text, String split) {
        // The app's launcher intent creates MainActivity as it is at app launch.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ((EditText) main.findViewById(R.id.eText)).setText(text);
        ((EditText) main.findViewById(R.id.eSplit)).setText(split);
        main.findViewById(R.id.bSplit).performClick();
        // The split button only starts an activity. getNextStartedActivity captures that intent,
        // with its TEXT and SPLIT extras, so the test can launch the list screen by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(ListTextsActivity.class, intent).setup().get();
        // Drains the looper so work posted while the screen was created has run before any
        // assertion.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.lTexts);
    }

    private String shown() {
        // Joins the adapter's current values, each after a bar. Example: pieces apple and kiwi
        // give "|apple|kiwi"; an empty adapter gives "".
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            values.append('|').append(((Text) list().getAdapter().getItem(i)).getValue());
        }
        return values.toString();
    }

    private View row(int position) {
        // Builds a fresh row with no recycled view, so it reflects the item's current state, such
        // as its selection.
        return list().getAdapter().getView(position, null, list());
    }

    private void search(String query) {
        ((EditText) activity.findViewById(R.id.eSetText)).setText(query);
        // Typing alone starts the search; idle lets the posted result reach the list.
        idle();
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.tTopBar);
        // Performs the toolbar item's action directly, as a tap on that item would.
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private boolean sameImage(Drawable drawable, int mipmap) {
        // Compares constant states because each getDrawable call returns a new instance; drawables
        // from the same resource share one state.
        return drawable.getConstantState().equals(context.getDrawable(mipmap).getConstantState());
    }

    private String clipboard() {
        // Reads the text of the first item of the primary clip, where the copy actions put their
        // result.
        return context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private Intent started() {
        // Takes the next intent this screen started; returns null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsEachPieceOfSplitText() {
        open("apple,Grape,kiwi", ",");
        // Splitting "apple,Grape,kiwi" at "," gives three pieces and keeps their order and case.
        assertEquals("|apple|Grape|kiwi", shown());
        assertEquals(context.getString(R.string.texts), activity.getTitle().toString());
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals("Grape", ((TextView) row(1).findViewById(R.id.tText)).getText().toString());
    }

    @Test
    public void searchFiltersIgnoringCaseAndEmptyResultShowsEmptyView() {
        open("apple,Grape,kiwi", ",");
        search("AP");
        // Example: "AP" matches apple and Grape, which contains "ap" when case is ignored, but not
        // kiwi.
        assertEquals("|apple|Grape", shown());

        search("zzz");
        // When nothing matches, the list is swapped for the empty view instead of showing an empty
        // list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lEmptyListTexts).getVisibility());
        assertEquals(View.GONE, list().getVisibility());

        // Cancel clears the query and restores every piece.
        click(activity.findViewById(R.id.bCancelText));
        assertEquals("|apple|Grape|kiwi", shown());
        ((EditText) activity.findViewById(R.id.eSetText)).getText().append("ki");
        // After cancel the field is empty, so the appended query is "ki", and the search button
        // filters to kiwi.
        click(activity.findViewById(R.id.bSearchText));
        assertEquals("|kiwi", shown());
        // Refresh shows all three pieces again.
        menu(R.id.refresh);
        assertEquals("|apple|Grape|kiwi", shown());

        // While a search loads in the background, the shown list stays until the result is posted.
        List<Runnable> background = new ArrayList<>();
        // Background work is now queued instead of run, so the test decides when it executes.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ((EditText) activity.findViewById(R.id.eSetText)).setText("kiwi");
        background.get(0).run();
        // The task has computed its result, but the list changes only after idle delivers the
        // posted result.
        assertEquals("|apple|Grape|kiwi", shown());
        idle();
        assertEquals("|kiwi", shown());
    }

    @Test
    public void backClearsSearchFirstThenCloses() {
        open("apple,Grape,kiwi", ",");
        search("kiwi");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // The first back only clears the active search, and the screen stays open.
        assertEquals("|apple|Grape|kiwi", shown());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no search active, back finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectButtonTogglesPieceAndRowAndSelectAllIconFollow() {
        open("a,b", ",");
        // The row's button toggles the underlying Text. The rebuilt row then shows the text in the
        // accent colour with a checked box.
        click(row(0).findViewById(R.id.bSelected));
        assertTrue(((Text) list().getAdapter().getItem(0)).isSelected());
        View selectedRow = row(0);
        assertEquals(context.getColor(R.color.colorAccent), ((TextView) selectedRow.findViewById(R.id.tText)).getCurrentTextColor());
        assertTrue(sameImage(((ImageButton) selectedRow.findViewById(R.id.bSelected)).getDrawable(), R.mipmap.ic_check_box_black_24dp));
        assertTrue(sameImage(((ImageButton) row(1).findViewById(R.id.bSelected)).getDrawable(), R.mipmap.ic_check_box_outline_blank_black_24dp));
        Toolbar toolbar = activity.findViewById(R.id.tTopBar);
        // The select-all icon stays an empty box while any piece is unselected.
        assertTrue(sameImage(toolbar.getMenu().findItem(R.id.selectAll).getIcon(), R.mipmap.ic_check_box_outline_blank_white_24dp));

        click(row(1).findViewById(R.id.bSelected));
        // With both pieces selected, the select-all icon turns checked.
        assertTrue(sameImage(toolbar.getMenu().findItem(R.id.selectAll).getIcon(), R.mipmap.ic_check_box_white_24dp));

        click(row(0).findViewById(R.id.bSelected));
        assertFalse(((Text) list().getAdapter().getItem(0)).isSelected());
        // Unselecting one piece turns the select-all icon back to an empty box.
        assertTrue(sameImage(toolbar.getMenu().findItem(R.id.selectAll).getIcon(), R.mipmap.ic_check_box_outline_blank_white_24dp));
    }

    @Test
    public void selectionInFilteredListMarksShownPiece() {
        open("apple,Grape,kiwi", ",");
        search("kiwi");
        // Filtering for "kiwi" shows one row, so row 0 here is kiwi.
        click(row(0).findViewById(R.id.bSelected));
        search("");
        assertFalse(((Text) list().getAdapter().getItem(0)).isSelected());
        // The selection marks kiwi itself, index 2 in the full list, not the piece at index 0.
        assertTrue(((Text) list().getAdapter().getItem(2)).isSelected());
    }

    @Test
    public void selectAllSelectsThenDeselectsEveryShownPiece() {
        open("a,b,c", ",");
        // The first tap selects all three pieces; a second tap, with all selected, clears them
        // all.
        menu(R.id.selectAll);
        for (int i = 0; i < 3; i++) assertTrue(((Text) list().getAdapter().getItem(i)).isSelected());
        menu(R.id.selectAll);
        for (int i = 0; i < 3; i++) assertFalse(((Text) list().getAdapter().getItem(i)).isSelected());
    }

    @Test
    public void menuCopySharePreviewTakeSelectedPiecesOrAllShown() {
        open("a,b,c", ",");
        menu(R.id.copy);
        // With nothing selected, copy takes every shown piece joined by newlines.
        assertEquals("a\nb\nc", clipboard());

        click(row(0).findViewById(R.id.bSelected));
        click(row(2).findViewById(R.id.bSelected));
        menu(R.id.copy);
        // Selecting a and c limits copy, share and preview to those pieces, in list order: "a\nc".
        assertEquals("a\nc", clipboard());
        menu(R.id.share);
        // Share starts a chooser; the text sits in the wrapped intent's EXTRA_TEXT.
        assertEquals("a\nc", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        menu(R.id.preview);
        Intent preview = started();
        assertEquals(TextActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("a\nc", preview.getStringExtra("TEXT"));
    }

    @Test
    public void rowClickOffersCopyShareAndPreviewOfThatPiece() {
        open("a,b,c", ",");
        String[] results = new String[3];
        // Each pass opens the dialog for the same row and picks option 0 (copy), 1 (share) or 2
        // (preview), then reads the result where that option leaves it.
        for (int option = 0; option < 3; option++) {
            // Clicks row 1, piece b, which opens the options dialog.
            list().performItemClick(row(1), 1, 1);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, option, option);
            idle();
            Intent intent = started();
            results[option] = option == 0 ? clipboard()
                    : option == 1 ? intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                    : intent.getStringExtra("TEXT");
        }
        // All three options carry only that row's piece.
        assertEquals("b b b", String.join(" ", results));
    }

    @Test
    public void bannerLoadsOnlyForUserWhoIsNotPremium() {
        open("a", ",");
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        // A user who is not premium gets a banner with the list screen's own ad unit id.
        assertEquals(context.getString(R.string.ads_texts_banner_id), ((AdView) container.getChildAt(0)).getAdUnitId());

        BillingClient.setPurchases(new Purchase(Constants.ITEM_SKU_PREMIUM, Purchase.PurchaseState.PURCHASED, "token"));
        // This open launches MainActivity again, now with a purchased premium product reported,
        // and the new list screen adds no banner.
        open("a", ",");
        container = activity.findViewById(R.id.ad_view_container);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void previewShowsTextAndUpCloses() {
        open("a,b", ",");
        menu(R.id.preview);
        // Launched from the preview intent, TextActivity shows the joined pieces.
        TextActivity preview = Robolectric.buildActivity(TextActivity.class, started()).setup().get();
        assertEquals("a\nb", ((TextView) preview.findViewById(R.id.tText)).getText().toString());

        // The up item finishes the preview screen.
        preview.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(preview.isFinishing());
    }
}
