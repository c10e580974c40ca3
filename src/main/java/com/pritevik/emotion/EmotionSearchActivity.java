/*
 * Runs a search screen for emotion cards. Text typed, spoken or picked from a hot-word grid is
 * handed to the handler, SearchTask looks it up in the background, and onPostExecute swaps the
 * hot-word grid for a result grid or a no-data message. searchState records whether results are
 * showing, so back and cancel can return to the hot words before the screen closes. Broadcasts
 * about changed cards edit the cards held in matchedCards and redraw the result adapter. On
 * destroy the query history and a statistics event are sent, pending image loads are cancelled and
 * the receiver is unregistered.
 */
package com.pritevik.emotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevik.emotion.adapter.HotWordsAdapter;
import com.pritevik.emotion.adapter.SearchGridAdapter;
import com.pritevik.emotion.cardedit.EmotionCardEditAcivity;
import com.pritevik.emotion.data.EmotionPreferences;
import com.pritevik.emotion.model.TagInfo;
import com.pritevik.emotion.receiver.DataChangedReceiver;
import com.pritevik.emotion.result.ResultXmlPullParser;
import com.pritevik.emotion.util.EmotionUtils;
import com.pritevik.emotion.util.ShareHelper;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

/**
 * The activity is its own click, touch and data-change listener, so one object owns the views, the
 * search state and the receiver.
 */
@SuppressLint("HandlerLeak")
public class EmotionSearchActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        DataChangedReceiver.DataChangedListener {
    /**
     * Request codes that let onActivityResult tell the two recognizers apart, since their results
     * are read differently.
     */
    private static final int REQUEST_SYSTEM_VOICE = 1001;
    private static final int REQUEST_GN_VOICE = 1002;
    /**
     * Action launched by startGnVoice, with the scene and appid extras both set to VALUE_WEBSITE.
     */
    private static final String GN_VOICE_ACTION = "gn.android.speech.action.RECOGNIZE_SPEECH";
    
    private static final String SCENE_KEY = "scene";
    private static final String APP_ID_KEY = "appid";
    private static final String VALUE_WEBSITE = "website";
    
    private static final int MODE_SEARCH = 1;
    private static final int MODE_HISTORY = 2;
    private static final int MODE_VOICE = 3;
    /**
     * MODE_NORMAL and MODE_ACTIVE are the two values this class assigns to searchState: hot words
     * showing, or a search has finished.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_ACTIVE = 1;
    /**
     * Codes returned by SearchTask.doInBackground; setViewState turns each into a set of view
     * visibilities.
     */
    private static final int RESULT_EMPTY_QUERY = -2;
    private static final int RESULT_NO_MATCH = -1;
    private static final int RESULT_OK = 0;
    /**
     * Limit enforced by enforceMaxLength, which also uses it as the cursor position after
     * trimming.
     */
    private static final int MAX_QUERY_LENGTH = 50;
    
    /**
     * One of these marks is stripped from the end of a GN recognizer result before it becomes the
     * query.
     */
    private static final String[] PUNCTUATION = {"。", "，", "！", ".", ",", "!"};

    int searchState = MODE_NORMAL; // MODE_ACTIVE while search results are shown

    private static final String LOG_TAG = "EmotionSearchActivity";

    /**
     * Static, so the voice throttle carries across instances of this activity; it starts at -1,
     * before any voice start has been accepted.
     */
    private static long lastVoiceTime = -1;

    /**
     * Read by LoadEmotionsTask on a background thread, so onCreate assigns it before initViews
     * starts that task.
     */
    private com.pritevik.emotion.sceneaccess.EmotionInteractive dataStore;
    private TextWatcher textWatcher;
    private DataChangedReceiver dataReceiver;
    private IntentFilter receiverFilter;
    /**
     * Receives the text snapshots that postTextChange sends.
     */
    Handler handler;
    /**
     * The query that recordQuery files into history.
     */
    String query;
    String pendingQuery;
    SearchTask searchTask;
    private LoadEmotionsTask loadTask;
    private ImageView backButton;
    private ImageView voiceButton;
    private ImageView cancelButton;
    private TextView noDataView;
    private EditText searchInput;
    private GridView hotWordGrid;
    private GridView resultGrid;

    private boolean gnVoiceAvailable = false;
    private boolean systemVoiceAvailable = false;

    private com.pritevik.emotion.adapter.HotWordsAdapter hotWordAdapter;
    private SearchGridAdapter resultAdapter;

    /**
     * Filled by LoadEmotionsTask in the background, together with hotWordAdapter.
     */
    private ArrayList<TagInfo> hotWordTags;
    /**
     * The list from the last successful SearchTask, also given to that task's adapter; the
     * card-change callbacks edit its items in place.
     */
    private ArrayList<com.pritevik.emotion.model.EmotionItem> matchedCards;
    /**
     * Query history with prefix duplicates removed by recordQuery; sent with the statistics in
     * onDestroy.
     */
    private ArrayList<String> history;

    /**
     * The handler and the watcher both take this activity, and they exist before initViews
     * attaches the watcher to the input.
     */
    public EmotionSearchActivity() {
        handler = new SearchHandler(this);
        textWatcher = new SearchTextWatcher(this);
    }

    /**
     * Keeps only the longest form of a typed query. With history ["ha"] and query "hap", "hap" is
     * new, so "ha" is removed and "hap" added. A later "ha" is then skipped because "hap" starts
     * with it.
     */
    final void recordQuery() {
        if (isNewQuery()) {
            removeSubQueries();
            history.add(query);
        }
    }

    /**
     * Returns false when any entry is null or starts with query, so a query already covered by a
     * longer entry is not added. With an empty query this is false whenever history has an entry.
     */
    private boolean isNewQuery() {
        for (String oldQuery : history) {
            if (oldQuery == null || oldQuery.indexOf(query) == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Drops each entry that query starts with; the i-- keeps the index on the element that shifted
     * into the removed slot, so no entry is skipped.
     */
    private void removeSubQueries() {
        for (int i = 0; i < history.size(); i++) {
            String oldQuery = history.get(i);
            if (query.indexOf(oldQuery) == 0) {
                history.remove(i--);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchState = MODE_NORMAL;
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_search);
        // The receiver is registered here and unregistered in onDestroy, so updates arrive for the
        // whole life of the screen.
        registerDataReceiver();

        dataStore = com.pritevik.emotion.sceneaccess.EmotionInteractive.getInstance(this);

        // history must exist before any search can end in recordQuery.
        history = new ArrayList<String>();

        // Needs dataStore set, because initViews starts LoadEmotionsTask through initHotWords.
        initViews();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); // 设置Activity启动和退出的动画
    }
    
    /**
     * Listens for the three card-data actions, with this activity as the receiver's listener.
     */
    private void registerDataReceiver() {
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.pritevik.emotion.headChange");
        receiverFilter.addAction("com.pritevik.emotion.cardTextChange");
        receiverFilter.addAction("com.pritevik.emotion.cardExpressionChange");
        
        dataReceiver = new DataChangedReceiver();
        dataReceiver.setListener(this);
        registerReceiver(dataReceiver, receiverFilter);
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.search_content);
        backButton = (ImageView) findViewById(R.id.search_back);
        voiceButton = (ImageView) findViewById(R.id.search_voice);
        cancelButton = (ImageView) findViewById(R.id.search_cancel);
        noDataView = (TextView) findViewById(R.id.search_noData);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        resultGrid = (GridView) findViewById(R.id.search_gridView);
        resultGrid.setOnTouchListener(this);
        resultGrid.setOnItemClickListener(new EmotionClickListener());
        resultGrid.setOnScrollListener(new ScrollListener());
        
        // Decides the voice button's visibility once, before any search; setViewVisibilities later
        // leaves it alone when no recognizer exists.
        updateVoiceButton();
        
        initHotWords();
    }
    
    private void initHotWords() {
        hotWordGrid = (GridView) findViewById(R.id.search_hotwords_gridView);
        hotWordGrid.setOnTouchListener(this);
        hotWordGrid.setOnItemClickListener(new HotWordClickListener());
        
        loadTask = new LoadEmotionsTask();
        // The hot-word grid stays empty until this task's onPostExecute sets its adapter.
        loadTask.execute();
    }
    
    /**
     * Looks up the shared preference store on each call instead of caching it in a field.
     */
    public EmotionPreferences getDataManager() {
        return EmotionPreferences.getInstance(this);
    }
    
    /**
     * The GN recognizer is checked first, and the system one only when GN is absent, so
     * systemVoiceAvailable stays false whenever GN is available. With neither, the button is
     * hidden.
     */
    private void updateVoiceButton() {
        gnVoiceAvailable = EmotionUtils.isVoiceRecognizerInstalled(this);
        Log.i(LOG_TAG, "initData --- mGNVoiceExist = " + gnVoiceAvailable);
        if (!gnVoiceAvailable) {
            systemVoiceAvailable = EmotionUtils.hasSpeechRecognizer(this);
            Log.i(LOG_TAG, "initData --- mVoiceExist = " + systemVoiceAvailable);
        }
        
        if (!gnVoiceAvailable && !systemVoiceAvailable) {
            voiceButton.setVisibility(View.INVISIBLE);
        } else {
            voiceButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches for params[0] off the UI thread and builds the grid adapter there too;
     * onPostExecute publishes the results only if the input still holds text.
     */
    class SearchTask extends AsyncTask<String, Integer, Integer> {
        private ArrayList<com.pritevik.emotion.model.EmotionItem> cards;
        private SearchGridAdapter adapter;

        @Override
        protected Integer doInBackground(String... params) {
            int ret = RESULT_OK;

            String target = params[0];
            // Empty or null text skips the search entirely and asks for the hot-word layout.
            if (TextUtils.isEmpty(target)) {
                ret = RESULT_EMPTY_QUERY;
            } else {
                // The results are kept on the task; onPostExecute hands them to the UI's
                // matchedCards and resultAdapter when it shows them.
                cards = com.pritevik.emotion.data2.CardSearcher.getInstance(EmotionSearchActivity.this).search(target);

                // A null or empty result list both count as no match, and no adapter is built.
                if (cards == null || cards.size() == 0) {
                    ret = RESULT_NO_MATCH;
                } else {
                    adapter = new SearchGridAdapter(EmotionSearchActivity.this, target, cards);
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Set for every result, including an empty query, so back after any finished search
            // resets first instead of closing.
            searchState = MODE_ACTIVE;

            // Error layouts are applied at once, whatever the input now holds.
            if (result != RESULT_OK) {
                setViewState(result);
            }

            // Results arriving after the user cleared the box are dropped, so a stale search
            // cannot cover the hot words.
            if (result == RESULT_OK && !TextUtils.isEmpty(searchInput.getText().toString())) {
                matchedCards = cards;
                resultAdapter = adapter;
                setViewState(result);
                resultGrid.setAdapter(resultAdapter);
            }
        }
    }

    /**
     * Argument order is voice, cancel, noData, result grid, hot words. An empty query shows voice
     * and hot words; no match shows cancel and noData; a match shows cancel and the result grid.
     */
    private void setViewState(int result) {
        switch (result) {
        case RESULT_EMPTY_QUERY:
            setViewVisibilities(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
            break;
        case RESULT_NO_MATCH:
            setViewVisibilities(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
            break;
        case RESULT_OK:
            setViewVisibilities(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
            break;
        default:
            break;
        }
    }

    private void setViewVisibilities(int voiceButtonState, int cancelButtonState, int noDataState, int gridViewState, int hotWordsGridState) {
        // Without a recognizer the voice button keeps the INVISIBLE set in updateVoiceButton.
        if (gnVoiceAvailable || systemVoiceAvailable) {
            voiceButton.setVisibility(voiceButtonState);
        }
        cancelButton.setVisibility(cancelButtonState);
        noDataView.setVisibility(noDataState);
        resultGrid.setVisibility(gridViewState);
        hotWordGrid.setVisibility(hotWordsGridState);
    }

    /**
     * Removes the characters over MAX_QUERY_LENGTH just before the cursor, or from the end when the
     * cursor stands nearer the start than that (text set as a whole leaves it at 0). For example,
     * 51 characters with the cursor at 51 gives delete(50, 51), leaving 50. setText fires this
     * watcher again, and the shorter text then passes the length check unchanged.
     */
    void enforceMaxLength(Editable s) {
        int excess = s.length() - MAX_QUERY_LENGTH;
        int selectionEnd = searchInput.getSelectionEnd();

        if (excess > 0) {
            // The tip is two string resources with the limit written between them.
            String maxTip = getResources().getString(R.string.emotion_search_edittextMax_1) + MAX_QUERY_LENGTH
                    + getResources().getString(R.string.emotion_search_edittextMax_2);
            Toast.makeText(this, maxTip, Toast.LENGTH_SHORT).show();
            int start = selectionEnd >= excess ? selectionEnd - excess : MAX_QUERY_LENGTH;
            searchInput.setText(s.delete(start, start + excess));
            // The trimmed text is exactly MAX_QUERY_LENGTH long, so the cursor goes to its end.
            searchInput.setSelection(MAX_QUERY_LENGTH);
        }
    }

    /**
     * Sends the text as a String taken now, so later edits to the Editable do not change the
     * message; only obj is set.
     */
    void postTextChange(Editable s) {
        Message msg = new Message();
        msg.obj = s.toString();
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_back:
            handleBack();
            break;
        // Switches views first, then clears the text; clearing also fires the text watcher.
        case R.id.search_cancel:
            resetToHotWords();
            clearInput();
            break;
        case R.id.search_content:
            showKeyboard(searchInput);
            break;
        case R.id.search_voice:
            // checkInterval returns -1 to refuse the start; any other value is saved as the time
            // of this start. GN is preferred over the system recognizer.
            long currentTime = EmotionUtils.checkInterval(lastVoiceTime);
            if (currentTime != -1) {
                lastVoiceTime = currentTime;
                if (gnVoiceAvailable) {
                    startGnVoice();
                } else if (systemVoiceAvailable) {
                    startSystemVoice();
                } else {
                    Toast.makeText(this, R.string.emotion_speech_error_toast, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Returns to the hot-word layout and opens the keyboard; the input text is left as it is.
     */
    final void resetToHotWords() {
        searchState = MODE_NORMAL;
        resultGrid.setVisibility(View.INVISIBLE);
        if (gnVoiceAvailable || systemVoiceAvailable) {
            voiceButton.setVisibility(View.VISIBLE);
        }
        cancelButton.setVisibility(View.INVISIBLE);
        hotWordGrid.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.INVISIBLE);

        showKeyboard(searchInput);
    }

    private void clearInput() {
        searchInput.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG, "onDestroy");
        // Records the last query before sending, so it is included in the statistics (event code
        // 7) with the rest of history.
        recordQuery();
        com.pritevik.emotion.statistics.StatisticsData.sendData(EmotionSearchActivity.this, 7, history);
        // Stops image loading still pending in the result adapter, when a search has produced one.
        if (resultAdapter != null) {
            resultAdapter.cancelLoading();
        }
        // Pairs with registerDataReceiver in onCreate.
        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
        }
    }

    private void showKeyboard(View textField) {
        // The view is made focusable and focused first, because the input method shows the soft
        // keyboard only for the focused view.
        textField.setFocusableInTouchMode(true);
        textField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textField, 0);
    }

    private void hideKeyboard(View textField) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
    }

    /**
     * Returns false so the grids still receive the touch for scrolling and item clicks; touching
     * either grid only hides the keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.search_gridView:
        case R.id.search_hotwords_gridView:
            hideKeyboard(searchInput);
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Free-form model with one result at most; onActivityResult reads it under
     * REQUEST_SYSTEM_VOICE.
     */
    public void startSystemVoice() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        startActivityForResult(intent, REQUEST_SYSTEM_VOICE);
    }

    /**
     * Any failure to start, such as no activity handling the action, is logged and reported as
     * false.
     */
    private boolean startGnVoice() {
        boolean started = true;
        try {
            Intent intent = new Intent(GN_VOICE_ACTION);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(SCENE_KEY, VALUE_WEBSITE);
            intent.putExtra(APP_ID_KEY, VALUE_WEBSITE);
            startActivityForResult(intent, REQUEST_GN_VOICE);
        } catch (Exception e) {
            started = false;
            Log.e(LOG_TAG, "startVoiceRecognizer error! ", e);
        }
        return started;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(LOG_TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        switch (requestCode) {
        case REQUEST_SYSTEM_VOICE:
            // The first recognized phrase becomes the input text. setText fires the text watcher,
            // and the cursor goes to the end.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results.size() >= 1) {
                    Log.i(LOG_TAG, "onActivityResult --- results.get(0) = " + results.get(0));
                    searchInput.setText(results.get(0));
                    searchInput.setSelection(searchInput.length());
                }
            }
            break;
        case REQUEST_GN_VOICE:
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results.size() >= 1) {
                    String xmlResult = results.get(0);
                    // The GN result is XML; its raw text is used, and a null parse or empty text
                    // leaves the input unchanged.
                    com.pritevik.emotion.result.TransformResult parsed = ResultXmlPullParser.parse(xmlResult);
                    String str = parsed == null ? null : parsed.getRawText();
                    if (str != null && !str.isEmpty()) {
                        int len = str.length();
                        // Only one trailing mark is removed: "好。" becomes "好", but "hi!!" becomes
                        // "hi!".
                        String lastSymbol = str.substring(len - 1);
                        for (String punctuation : PUNCTUATION) {
                            if (lastSymbol.equals(punctuation)) {
                                str = str.substring(0, len - 1);
                                break;
                            }
                        }
                        Log.i(LOG_TAG, "onActivityResult --- str = " + str);
                        searchInput.setText(str);
                        searchInput.setSelection(searchInput.length());
                    }
                }
            }
            break;
        default:
            // Request codes this screen does not own go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    protected void onPause() {
      super.onPause();
      // Pairs with trackPageStart in onResume so each visible period is tracked as one page view.
      ShareHelper.trackPageEnd(getClass().getName(), this);
    }

    @Override
    protected void onResume() {
      super.onResume();
      ShareHelper.trackPageStart(getClass().getName(), this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it can first leave the result state through handleBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
            handleBack();
            return true;
        }
        // Other keys, such as volume, keep their default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back from a finished search returns to the hot words; otherwise the activity closes.
     * clearInput already sets the text to "", so the second setText is a further empty set, and
     * the final assignment repeats what resetToHotWords did.
     */
    private void handleBack() {
        if (searchState == MODE_ACTIVE) {
            resetToHotWords();
            clearInput();
            searchInput.setText("");
            searchState = MODE_NORMAL;
        } else {
            finish();// 关闭activity
            // Called after finish, so it sets the exit transition: the closing screen fades out
            // while R.anim.keep is applied to the one underneath.
            overridePendingTransition(R.anim.keep, android.R.anim.fade_out); // 设置Activity退出的动画
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Fills the input with the tapped hot word; relies on the row's tag being a
     * HotWordsAdapter.ViewHolder.
     */
    class HotWordClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HotWordsAdapter.ViewHolder viewHolder = (HotWordsAdapter.ViewHolder) view.getTag();
            String keyword = viewHolder.text.getText().toString();
            // A visible remind icon marks a flagged hot word. Tapping it hides the icon and
            // removes the keyword text from the stored string; replace drops every occurrence of
            // that text.
            if (viewHolder.remindIcon.getVisibility() == View.VISIBLE) {
                viewHolder.remindIcon.setVisibility(View.GONE);
                EmotionPreferences dataManager = getDataManager();
                String differentHotWords = dataManager.getDifferentHotWords();
                if (differentHotWords != null) {
                    differentHotWords = differentHotWords.replace(keyword, "");
                    dataManager.setDifferentHotWords(differentHotWords);
                }
            }
            if (keyword != null) {
                // setText fires the text watcher, so a tap searches just like typing would.
                searchInput.setText(keyword);
                searchInput.setSelection(searchInput.length());
            }
        }
    }
    
    /**
     * Opens the card editor for a tapped result, after recording statistics for the tap.
     */
    class EmotionClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            com.pritevik.emotion.statistics.StatisticKeys.currentStatisticId = "Search";
            com.pritevik.emotion.statistics.StatisticsData.reportEvent(EmotionSearchActivity.this, "SearchToDetail", 1);
            try {
                // The card id comes from the row's ViewHolder tag; any exception here, such as a
                // failed cast, is logged and the tap is ignored.
                com.pritevik.emotion.adapter.SearchGridAdapter.ViewHolder holder = (com.pritevik.emotion.adapter.SearchGridAdapter.ViewHolder) view.getTag();
                int cardId = holder.cardId;
                Intent intent = new Intent(EmotionSearchActivity.this, EmotionCardEditAcivity.class);
                intent.putExtra("card_id", cardId);
                // Passes the card id and attribute "2" to the editor, and sends statistic code 10
                // with the card id before starting it.
                intent.putExtra("attribute", "2");
                com.pritevik.emotion.statistics.StatisticsData.sendData(EmotionSearchActivity.this, 10, Integer.valueOf(cardId));
                startActivity(intent);
            } catch (Exception e) {
                Log.e(LOG_TAG, "onItemClick exception:" + e);
            }
        }
    }
    
    /**
     * Loads hot words off the UI thread and builds their adapter there; the grid is only touched
     * in onPostExecute, on the UI thread.
     */
    private class LoadEmotionsTask extends AsyncTask<String, Integer, HotWordsAdapter> {
        
        @Override
        protected HotWordsAdapter doInBackground(String... arg0) {
            // Assigns the two fields from the background thread as well as returning the adapter.
            hotWordTags = dataStore.queryHotWords();
            hotWordAdapter = new HotWordsAdapter(EmotionSearchActivity.this, hotWordTags);

            return hotWordAdapter;
        }

        @Override
        protected void onPostExecute(HotWordsAdapter adapter) {
            super.onPostExecute(adapter);
            hotWordGrid.setAdapter(adapter);
        }

    }
    
    private boolean isFlinging = false;
    /**
     * Pauses image loading in the result adapter while the grid is dragged or flung, and reloads
     * every item once scrolling stops.
     */
    class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                Log.i(LOG_TAG, "onScrollStateChanged SCROLL_STATE_FLING");
                isFlinging = true;
                // Flinging and touch scrolling both pause loading; only the fling also sets
                // isFlinging.
                resultAdapter.pauseLoading();
                break;
                
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                Log.i(LOG_TAG, "onScrollStateChanged SCROLL_STATE_IDLE");
                // On idle the adapter reloads all items, including those skipped while paused.
                resultAdapter.reloadAll();
                break;
                
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                Log.i(LOG_TAG, "onScrollStateChanged SCROLL_STATE_TOUCH_SCROLL");
                resultAdapter.pauseLoading();
                break;
                
            default:
                break;

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    }
    
    /**
     * Redraws the current results, when a search has produced an adapter.
     */
    @Override
    public void onHeadChanged() {
        if (resultAdapter != null) {
            resultAdapter.refresh();
        }
    }
    
    /**
     * Updates every matched card whose getId() equals id, with no early exit, and refreshes only
     * if at least one changed.
     */
    @Override
    public void onCardTextChanged(int id, String newText) {
        boolean dataChanged = false;
        if (matchedCards != null) {
            for (int i = 0; i < matchedCards.size(); i++) {
                com.pritevik.emotion.model.EmotionItem card = matchedCards.get(i);
                if (card.getId() == id) {
                    // Edits the card object in place; it is also in the list given to
                    // resultAdapter's constructor, and refresh then redraws it.
                    card.getDetail().setText(newText);
                    dataChanged = true;
                }
            }
            if (dataChanged && resultAdapter != null) {
                resultAdapter.refresh();
            }
        }
    }

    /**
     * Same matching as onCardTextChanged, storing index through setExpressionId.
     */
    @Override
    public void onCardExpressionChanged(int id, int index) {
        boolean dataChanged = false;
        if (matchedCards != null) {
            for (int i = 0; i < matchedCards.size(); i++) {
                com.pritevik.emotion.model.EmotionItem card = matchedCards.get(i);
                if (card.getId() == id) {
                    card.setExpressionId(index);
                    dataChanged = true;
                }
            }
            if (dataChanged && resultAdapter != null) {
                resultAdapter.refresh();
            }
        }
    }
}
