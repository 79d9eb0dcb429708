/*
 * Robolectric tests for the editor screen. They cover restoring and saving its fields, shared
 * text, split, replace-all and its checks, the undo and redo history, reset, cursor moves, copy,
 * share, preview, and the menu links both online and offline. Each test starts MainActivity
 * through a controller and drives it by setting field text, clicking buttons or performing toolbar
 * actions, draining the main looper before each assertion. Background tasks run inline. The
 * history lives in static fields, so setUp empties it before every test.
 */
package com.belrorio.textsplitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can deliver new intents to the running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline so replace-all finishes within each click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The undo history is static and outlives each test's activity.
        ((List<?>) ReflectionHelpers.getStaticField(MainActivity.class, "listChanges")).clear();
        // Resets changeIndex together with the cleared list so the two stay consistent.
        ReflectionHelpers.setStaticField(MainActivity.class, "changeIndex", 0);
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void launch() {
        // A launcher intent starts the editor without any shared text.
        start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private static Intent send(String text) {
        // A plain-text share intent carrying the given text, as another app sends it.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private String text() {
        return field(R.id.eText).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.tTopBar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String toast(int id) {
        // Resolves a string resource to compare with the latest toast text.
        return context.getString(id);
    }

    @Test
    public void startRestoresSavedFieldsAndSavesEveryEdit() {
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Preferences seeded before launch hold the values the editor should show; split_regex is
        // left unset.
        preferences.edit().putString("text", "saved text").putString("replace_all_regex", "a").putString("replacement_regex", "b").commit();
        launch();

        assertEquals("saved text", text());
        // With no saved split pattern, the field shows the two characters backslash and n.
        assertEquals("\\n", field(R.id.eSplit).getText().toString());
        assertEquals("a", field(R.id.eReplaceAll).getText().toString());
        assertEquals("b", field(R.id.eReplacement).getText().toString());

        int[] ids = {R.id.eText, R.id.eSplit, R.id.eReplaceAll, R.id.eReplacement};
        String[] keys = {"text", "split_regex", "replace_all_regex", "replacement_regex"};
        // Each field writes its value under its own key as soon as it changes, with no save
        // action.
        for (int i = 0; i < ids.length; i++) {
            field(ids[i]).setText("edit " + i);
            assertEquals("edit " + i, preferences.getString(keys[i], null));
        }
    }

    @Test
    public void sharedTextEntersEditorAndHistoryAtStartAndWhileOpen() {
        start(send("first"));
        // A shared text at start fills the editor.
        assertEquals("first", text());

        // A share delivered while the screen is open replaces the text.
        controller.newIntent(send("second"));
        assertEquals("second", text());
        // Only text/plain shares are taken; an image type leaves the text alone.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "ignored"));
        assertEquals("second", text());

        // Both shared texts entered the history, so one undo returns to "first".
        click(R.id.bUndo);
        assertEquals("first", text());
    }

    @Test
    public void splitOpensListOfPiecesOrRefusesEmptyText() {
        launch();
        field(R.id.eText).setText("a,b");
        field(R.id.eSplit).setText(",");
        click(R.id.bSplit);
        Intent intent = started();
        // Split passes the raw text and the pattern to the list screen as TEXT and SPLIT.
        assertEquals(ListTextsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a,b", intent.getStringExtra("TEXT"));
        assertEquals(",", intent.getStringExtra("SPLIT"));

        field(R.id.eText).setText("");
        click(R.id.bSplit);
        // Empty text starts nothing and shows the no-text toast.
        assertNull(started());
        assertEquals(toast(R.string.no_text_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replaceAllReplacesEveryMatchInBackground() {
        launch();
        field(R.id.eText).setText("a-b-c");
        field(R.id.eReplaceAll).setText("-");
        field(R.id.eReplacement).setText("+");
        click(R.id.bReplaceAll);
        // Every "-" is replaced: "a-b-c" becomes "a+b+c".
        assertEquals("a+b+c", text());

        // Replace-all records a history entry, so undo restores the original.
        click(R.id.bUndo);
        assertEquals("a-b-c", text());
    }

    @Test
    public void replaceAllRefusesEmptyTextEmptyPatternAndReplacementHoldingPattern() {
        launch();
        // Each row holds the text, the pattern, the replacement and the expected toast. The third
        // row is refused because the replacement "xbx" contains the pattern "b".
        String[][] cases = {
                {"", "a", "b", toast(R.string.no_text_error)},
                {"abc", "", "b", toast(R.string.no_regex_error)},
                {"abc", "b", "xbx", toast(R.string.replacement_contain_regex_error)}};
        for (String[] c : cases) {
            field(R.id.eText).setText(c[0]);
            field(R.id.eReplaceAll).setText(c[1]);
            field(R.id.eReplacement).setText(c[2]);
            click(R.id.bReplaceAll);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // A refused replace leaves the text unchanged.
            assertEquals(c[0], text());
        }
    }

    @Test
    public void undoAndRedoWalkHistoryAndShowOnlyWhenTheyCanAct() {
        launch();
        // With an empty history, neither button shows.
        assertEquals(false, visible(R.id.bUndo) || visible(R.id.bRedo));
        field(R.id.eText).setText("one");
        field(R.id.eReplaceAll).setText("o");
        field(R.id.eReplacement).setText("0");
        click(R.id.bReplaceAll);
        field(R.id.eReplaceAll).setText("n");
        field(R.id.eReplacement).setText("N");
        click(R.id.bReplaceAll);
        // Trace: "one" with o replaced by 0 gives "0ne", and then n replaced by N gives "0Ne".
        assertEquals("0Ne", text());
        // At the newest entry, only undo shows.
        assertEquals(true, visible(R.id.bUndo) && !visible(R.id.bRedo));

        click(R.id.bUndo);
        assertEquals("0ne", text());
        // In the middle of the history, both buttons show.
        assertEquals(true, visible(R.id.bUndo) && visible(R.id.bRedo));
        click(R.id.bUndo);
        assertEquals("one", text());
        // At the oldest entry, only redo shows.
        assertEquals(true, !visible(R.id.bUndo) && visible(R.id.bRedo));

        click(R.id.bRedo);
        click(R.id.bRedo);
        assertEquals("0Ne", text());
        assertEquals(true, visible(R.id.bUndo) && !visible(R.id.bRedo));

        // A replace after an undo drops only the redo entries; older states stay undoable.
        click(R.id.bUndo);
        // After the undo to "0ne", replacing n by N again adds "0Ne" in place of the dropped redo
        // entry; two undos then reach "one".
        click(R.id.bReplaceAll);
        click(R.id.bUndo);
        click(R.id.bUndo);
        assertEquals("one", text());
    }

    @Test
    public void newChangeAfterUndoDropsRedoAndEqualValueIsNotAdded() {
        launch();
        activity.addChange("x");
        // A value equal to the current entry is not added, so the two calls leave a single entry
        // and nothing to undo.
        activity.addChange("x");
        assertEquals(false, visible(R.id.bUndo));
        activity.addChange("y");
        click(R.id.bUndo);
        // The history is x,y and undo moves back to x, so adding z drops y and redo disappears.
        activity.addChange("z");
        assertEquals(false, visible(R.id.bRedo));

        click(R.id.bUndo);
        // The history is now x,z: undo reaches x, and redo returns z.
        assertEquals("x", text());
        click(R.id.bRedo);
        assertEquals("z", text());
    }

    @Test
    public void resetEmptiesEditorAndUndoBringsTextBack() {
        launch();
        field(R.id.eText).setText("keep me");
        // Reset empties the editor but records the old text, so undo restores it.
        click(R.id.bReset);
        assertEquals("", text());

        click(R.id.bUndo);
        assertEquals("keep me", text());
    }

    @Test
    public void cursorGoesToTopAndBottom() {
        launch();
        field(R.id.eText).setText("hello");
        click(R.id.bBottomFocus);
        // Bottom puts the cursor after the last character, index 5 of "hello"; top puts it at 0.
        assertEquals(5, field(R.id.eText).getSelectionStart());
        click(R.id.bTopFocus);
        assertEquals(0, field(R.id.eText).getSelectionStart());
    }

    @Test
    public void copyPutsTextOnClipboard() {
        launch();
        field(R.id.eText).setText("copy me");
        click(R.id.bCopy);
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also confirms with a toast.
        assertEquals(toast(R.string.text_copied_to_the_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensChooserWithText() {
        launch();
        field(R.id.eText).setText("share me");
        click(R.id.bShare);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent that carries the editor text.
        assertEquals("share me", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void previewOpensTextActivityWithText() {
        launch();
        field(R.id.eText).setText("see me");
        click(R.id.bPreview);
        Intent intent = started();
        assertEquals(TextActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("see me", intent.getStringExtra("TEXT"));
    }

    @Test
    public void menuLinksOpenWhenOnline() {
        launch();
        int[] ids = {R.id.privacyPolicy, R.id.termsAndConditions, R.id.rate, R.id.moreApps};
        for (int id : ids) {
            menu(id);
            // While a network is active, each link starts a view intent.
            assertEquals(Intent.ACTION_VIEW, started().getAction());
        }

        menu(R.id.share);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share item wraps a send intent in a chooser.
        assertEquals(Intent.ACTION_SEND, share.getAction());

        menu(R.id.emailSupport);
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // Email support wraps a sendto intent in a chooser, with a recipient and a subject filled
        // in.
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Text Splitter (1.10)", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void menuLinksShowNotOnlineWhenOffline() {
        launch();
        // Clearing the active network makes the app treat the device as offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int[] ids = {R.id.privacyPolicy, R.id.termsAndConditions, R.id.rate, R.id.moreApps, R.id.emailSupport};
        for (int id : ids) {
            // Clears earlier toasts so each item's own toast is the one checked.
            ShadowToast.reset();
            menu(id);
            assertNull(started());
            // Offline, a link starts nothing and shows the not-online toast instead.
            assertEquals(toast(R.string.not_online), ShadowToast.getTextOfLatestToast());
        }

        menu(R.id.share);
        // Share still opens a chooser while offline.
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }
}
