/*
 * Lists the Text items that ListHelper builds from the TEXT and SPLIT extras, and lets the user
 * search them, select them, and copy, share or preview one item or the joined selection. onCreate
 * builds mFullListTexts once. Each load runs LoadList, which filters that list on a worker thread
 * and then, on the main thread, puts the result in mListTexts behind a new adapter. Typing in
 * eSetText reloads the list on every change, so emptying the field restores the full list; the
 * back key and the refresh item rely on this. Selection changes arrive as broadcasts carrying a
 * position and a flag, and these keep allTextsSelected and the select-all icon in step.
 */
package com.belrorio.textsplitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrorio.textsplitter.adapter.ListTextsAdapter;
import com.belrorio.textsplitter.model.Text;
import com.belrorio.textsplitter.util.AdsHelper;
import com.belrorio.textsplitter.util.Constants;
import com.belrorio.textsplitter.util.Globals;
import com.belrorio.textsplitter.util.ListHelper;
import com.belrorio.textsplitter.util.ThemeHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ActivityDynamics so that onDestroy can run all its cleanup through releaseResources;
 * it also handles list item clicks and the two search bar buttons itself.
 */
public class ListTextsActivity extends AppCompatActivity implements ActivityDynamics, AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG = "ListTextsActivity";

    private Activity activity;
    private Resources res;
    private AdView mAdView;
    private FrameLayout adContainerView;
    /**
     * Holds the items now shown. LoadList replaces this reference, so anything still holding the
     * old list, such as a previous adapter, goes stale.
     */
    private List<Text> mListTexts = new ArrayList<>();
    /**
     * Holds every item built from the extras. Searches filter this list and never change which
     * items it contains.
     */
    private List<Text> mFullListTexts = new ArrayList<>();
    private ListView lTexts;
    private Toolbar tTopBar;
    private BroadcastReceiver broadcastReceiver;
    private ProgressDialog pDialog;

    private EditText eSetText;
    private ImageButton bCancelText, bSearchText;
    private View lEmptyListTexts;
    private ListTextsAdapter mAdapter;
    /**
     * Both stay empty when the activity is started without extras.
     */
    private String text = "", split = "";
    /**
     * It is static, so it outlives this instance. It is true while the unfiltered list is shown
     * and false after a search load; the back key reads it.
     */
    public static boolean fullList = true;
    /**
     * True only when every shown item is selected; it decides which select-all menu icon is shown.
     */
    private boolean allTextsSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered before the layout is set and unregistered in
        // releaseResources, so selection broadcasts reach this instance for its whole life.
        broadcastReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter(Constants.BROADCAST_ACTION_SELECTION_STATUS_CHANGED);
        registerReceiver(broadcastReceiver, intentFilter);

        setContentView(R.layout.activity_list_texts);

        tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;
        res = getResources();

        initViews();

        // The adapter starts on the empty list; the first LoadList run replaces it.
        mAdapter = new ListTextsAdapter(activity, mListTexts);
        lTexts.setAdapter(mAdapter);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            text = extras.getString("TEXT", "");
            split = extras.getString("SPLIT", "");
        }
        // The list is built once here; later searches filter it instead of building it again from
        // the text.
        mFullListTexts = ListHelper.getList(text, split);

        // A null search loads a copy of the full list and leaves fullList true.
        createList(null);

        initAds(AdsHelper.isPersonalizedAds(activity));
    }

    public void initAds(boolean personalizedAds) {

        // For premium users the container is never made visible and no ad view is created, so
        // mAdView stays null and refreshAd returns early.
        if(Globals.isPremiumUser(activity)) return;

        try {
            // The completion callback is empty, and the banner load below does not wait for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adContainerView = findViewById(R.id.ad_view_container);
            adContainerView.setVisibility(View.VISIBLE);

            // Load the banner once the container has been laid out, so its width is known.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner(personalizedAds);
                }
            });

        } catch(Exception ex) {ex.printStackTrace();}
    }

    private void loadBanner(boolean personalizedAds) {

        mAdView = new AdView(this);
        mAdView.setAdUnitId(res.getString(R.string.ads_texts_banner_id));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        mAdView.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest = AdsHelper.getAdRequest(personalizedAds);

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // This converts pixels to density-independent units, the width the adaptive size expects.
        // For example, 1080 px at density 2.75 gives 392.7, which is truncated to 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * This runs on each resume. If the user has become premium since the banner loaded, it removes
     * the banner; otherwise it resumes the banner that onPause paused.
     */
    public void refreshAd() {

        try {

            // mAdView is null before the posted loadBanner has run and for premium users, so the
            // first resume does nothing.
            if(mAdView == null) return;

            if(Globals.isPremiumUser(activity)) {
                mAdView.destroy();
                mAdView = null;
                adContainerView.removeAllViews();
                adContainerView.setVisibility(View.GONE);
            } else {
                mAdView.resume();
            }

        } catch (Exception ex) {ex.printStackTrace();}
    }
    public void createList(String searchText) {

        LoadList loadList = new LoadList(searchText);
        loadList.execute();
    }

    /**
     * One dialog is reused across tasks. It is not cancelable, so the user waits until the task's
     * onPostExecute hides it.
     */
    public void setProgressDialog(boolean show) {

        try {
            if (show) {

                if (pDialog == null) pDialog = new ProgressDialog(activity);
                pDialog.setMessage(res.getString(R.string.processing));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();

            } else {
                dismissProgressDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismissProgressDialog() {

        try {
            // This avoids calling dismiss on a dialog that was never created or is already hidden.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears every selection, updates the menu icon and the rows, and scrolls back to the first
     * row.
     */
    private void resetList() {

        allTextsSelected = false;
        setAllTextsSelected(allTextsSelected);
        refreshSelectionStatus();
        if (lTexts != null) lTexts.setSelection(0);
    }

    private void refreshSelectionStatus() {

        // Makes onCreateOptionsMenu run again, so the select-all icon matches allTextsSelected.
        invalidateOptionsMenu();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    public void refreshList() {

        // Shows the empty-state view in place of the list when nothing matches.
        boolean isEmpty = (mListTexts == null || mListTexts.isEmpty());
        lEmptyListTexts.setVisibility((isEmpty) ? View.VISIBLE : View.GONE);
        lTexts.setVisibility((isEmpty) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup goes through the ActivityDynamics method, which also resets the static fullList.
        releaseResources();
    }

    private void initViews() {

        lTexts = findViewById(R.id.lTexts);
        lTexts.setOnItemClickListener(this);

        lEmptyListTexts = findViewById(R.id.lEmptyListTexts);

        bCancelText = findViewById(R.id.bCancelText);
        bCancelText.setOnClickListener(this);

        bSearchText = findViewById(R.id.bSearchText);
        bSearchText.setOnClickListener(this);

        eSetText = findViewById(R.id.eSetText);
        // Every edit reloads the list, so the search is live; a setText("") elsewhere therefore
        // also restores the full list.
        eSetText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                createList(eSetText.getText().toString());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_list_texts, menu);

        // The icon is chosen by allTextsSelected: a checked box when all shown items are selected,
        // and an empty box otherwise.
        menu.findItem(R.id.selectAll).setIcon(
                ThemeHelper.getImageResource(
                        activity, allTextsSelected, "ic_check_box_white_24dp", "ic_check_box_outline_blank_white_24dp"
                )
        );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.refresh) {
            // Clearing the field fires the TextWatcher, which reloads the full list.
            eSetText.setText("");
            Globals.hideKeyboard(activity, eSetText);
        } else if (id == R.id.selectAll) {

            try {
                // Toggles every item in mListTexts, so select-all after a search marks only the
                // matches.
                allTextsSelected = !allTextsSelected;
                setAllTextsSelected(allTextsSelected);
                refreshSelectionStatus();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(id == R.id.preview) {
            // Each of these tasks builds the summary on a worker thread, either from the selected
            // items or, when none is selected, from all shown items.
            new PreviewAll().execute();
        } else if(id == R.id.copy) {
            new CopyAll().execute();
        } else if(id == R.id.share) {
            new ShareAll().execute();
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // mAdView is null until the banner is loaded, and it stays null for premium users.
        if(mAdView != null) mAdView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAd();
    }

    @Override
    public void releaseResources() {

        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Resets the static flag, which would otherwise keep this instance's search state after it
        // is destroyed.
        fullList = true;
        if(mAdView != null) mAdView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves a search and finishes the activity only from the full list. Returning
        // true stops the default back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyDownAction();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    public void onKeyDownAction() {
        // Clearing the text reloads the full list through the TextWatcher, and LoadList then sets
        // fullList back to true.
        if(!fullList)
            eSetText.setText("");
        else
            finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter is built on the current mListTexts, so i indexes the shown, possibly
        // filtered, list.
        Text clickedText = mAdapter.getItem(i);
        showItemOptionsSelector(clickedText);
    }

    private void showItemOptionsSelector(final Text clickedText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] options = {
            res.getString(R.string.copy),
            res.getString(R.string.share),
            res.getString(R.string.preview)
        };
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The value of which follows the order of options: 0 is copy, 1 is share and 2 is
                // preview.
                switch(which) {
                    case 0:
                        if(Globals.isValidValue(clickedText.getValue()))
                            Globals.copyToClipboard(clickedText.getValue(), activity);
                        break;
                    case 1:
                        if(Globals.isValidValue(clickedText.getValue()))
                            Globals.startExternalActivity(clickedText.getValue(), activity);
                        break;
                    case 2:
                        if(Globals.isValidValue(clickedText.getValue())) {
                            Bundle bArgs = new Bundle();
                            bArgs.putString("TEXT", clickedText.getValue());
                            // Only this item's value is passed as the TEXT extra, the same key
                            // that PreviewAll uses for the joined summary.
                            Globals.startGenericActivity(activity, bArgs, Intent.FLAG_ACTIVITY_NEW_TASK, TextActivity.class);
                        }
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {

        // The text is read once, before the switch, and used by both buttons.
        String tText = eSetText.getText().toString();
        switch (v.getId()) {
            case R.id.bCancelText:
                // Cancel first empties a non-empty field, which restores the full list. Pressed
                // again on an empty field, it only hides the keyboard.
                if(Globals.isValidValue(tText))
                    eSetText.setText("");
                else
                    Globals.hideKeyboard(activity, eSetText);
                break;
            case R.id.bSearchText:
                // Search reruns the current filter; with nothing typed, it focuses the field and
                // opens the keyboard instead.
                if(Globals.isValidValue(tText))
                    createList(tText);
                else {
                    eSetText.requestFocus();
                    Globals.showKeyboard(activity, eSetText);
                }
                break;
        }
    }

    /**
     * Changes only the items in mListTexts; callers must refresh the adapter and the menu
     * afterwards.
     */
    public void setAllTextsSelected(boolean selected) {

        try {
            if(mListTexts == null || mListTexts.isEmpty()) return;
            for(Text text: mListTexts) {
                text.setSelected(selected);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Joins item values with newlines and returns the selected ones if there are any, otherwise
     * all of them. For shown items a, b and c, it returns "b" when only b is selected, and a, b
     * and c on three lines when none is selected. It returns null for an empty list.
     */
    public String getSummary() {

        String selectedText = "", fullSummary = "";

        try {
            // This runs on an AsyncTask worker thread and reads mListTexts there.
            if(mListTexts == null || mListTexts.isEmpty()) return null;
            for(Text text: mListTexts) {
                fullSummary = getPreviousText(fullSummary, "\n") + text.getValue();
                if(text.isSelected()) {
                    selectedText = getPreviousText(selectedText, "\n") + text.getValue();
                }
            }

            if(!Globals.isValidValue(selectedText)) return fullSummary;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return selectedText;
    }

    /**
     * The separator is added only after an accumulator that isValidValue accepts, so the first
     * value is appended without a leading newline.
     */
    public String getPreviousText(String previous, String middle) {
        return ((Globals.isValidValue(previous)) ? previous + middle : "");
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String action = intent.getAction();
                // A null action makes the switch throw, and the outer catch absorbs it.
                switch (action) {
                    case Constants.BROADCAST_ACTION_SELECTION_STATUS_CHANGED:
                        try {
                            // POSITION indexes mListTexts, the shown list. An out-of-range
                            // position throws before any state changes, and the inner catch
                            // absorbs it.
                            int position = intent.getExtras().getInt("POSITION");
                            boolean selected = intent.getExtras().getBoolean("SELECTED");
                            mListTexts.get(position).setSelected(selected);

                            // The flag is recomputed from scratch and is true only if no shown
                            // item is unselected.
                            allTextsSelected = true;
                            for(Text text: mListTexts) {
                                if(!text.isSelected()) {
                                    allTextsSelected = false;
                                    break;
                                }
                            }

                            refreshSelectionStatus();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads mListTexts off the main thread: a search filters mFullListTexts, and any other load
     * copies it.
     */
    class LoadList extends AsyncTask<Long, String, String> {

        /**
         * Null or text that isValidValue rejects means no filter.
         */
        String searchText;
        List<Text> loadedTexts = new ArrayList<>();

        public LoadList() {
            super();
        }

        public LoadList(String searchText)  {
            super();
            this.searchText = searchText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            fullList = true;
            // The title shows the loading text until onPostExecute restores it.
            activity.setTitle(res.getString(R.string.loading));
        }

        @Override
        protected String doInBackground(Long... params) {

            try {

                if(Globals.isValidValue(searchText)){
                    // The result is a new list object that onPostExecute puts in place of
                    // mListTexts, so it must build a new adapter.
                    loadedTexts = ListHelper.getList(mFullListTexts, searchText);
                    // The back key reads this flag to leave the search before it finishes the
                    // activity.
                    fullList = false;
                } else {
                    // This is a copy, so the clear() in the next load's onPostExecute cannot empty
                    // mFullListTexts.
                    loadedTexts = new ArrayList<>(mFullListTexts);
                    fullList = true;
                }

            } catch (Exception ex) {
                // If loading fails, loadedTexts stays the empty list from its field initializer,
                // so the screen shows the empty view.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The old adapter still holds the previous list object, so a new adapter is needed for
            // the replaced one. The list is swapped here, on the main thread, not while loading.
            mListTexts.clear();
            // This must come after clear(), which empties the old list object and not the new one.
            mListTexts = loadedTexts;
            mAdapter = new ListTextsAdapter(activity, mListTexts);
            lTexts.setAdapter(mAdapter);

            // Toggles the empty view for the new list.
            refreshList();
            activity.setTitle(res.getString(R.string.texts));
        }
    }

    /**
     * Copies the summary to the clipboard, with the progress dialog shown while the summary is
     * built.
     */
    class CopyAll extends AsyncTask<Long, String, String> {

        public CopyAll() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setProgressDialog(true);
        }

        @Override
        protected String doInBackground(Long... params) {

            return getSummary();
        }

        @Override
        protected void onPostExecute(String fullSummary) {

            // The summary is null for an empty list, so it is checked before copying.
            if(Globals.isValidValue(fullSummary))
                Globals.copyToClipboard(fullSummary, activity);

            // The dialog is hidden whether or not anything was copied.
            setProgressDialog(false);
        }
    }

    /**
     * Works like CopyAll, but passes the summary to startExternalActivity.
     */
    class ShareAll extends AsyncTask<Long, String, String> {

        public ShareAll() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setProgressDialog(true);
        }

        @Override
        protected String doInBackground(Long... params) {

            return getSummary();
        }

        @Override
        protected void onPostExecute(String fullSummary) {

            if(Globals.isValidValue(fullSummary))
                Globals.startExternalActivity(fullSummary, activity);

            setProgressDialog(false);
        }
    }

    /**
     * Opens TextActivity with the summary as its TEXT extra, the same key that the single-item
     * preview uses.
     */
    class PreviewAll extends AsyncTask<Long, String, String> {

        public PreviewAll() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setProgressDialog(true);
        }

        @Override
        protected String doInBackground(Long... params) {

            return getSummary();
        }

        @Override
        protected void onPostExecute(String fullSummary) {

            // A null or rejected summary opens nothing, but the dialog is still dismissed below.
            if(Globals.isValidValue(fullSummary)) {
                Bundle bArgs = new Bundle();
                bArgs.putString("TEXT", fullSummary);
                Globals.startGenericActivity(activity, bArgs, Intent.FLAG_ACTIVITY_NEW_TASK, TextActivity.class);
            }

            setProgressDialog(false);
        }
    }
}
