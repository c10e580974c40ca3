package com.pritevik.emotion;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final EmotionSearchActivity activity;

    SearchTextWatcher(EmotionSearchActivity a) {
        activity = a;
    }

    public void afterTextChanged(Editable s) {
        // Every non-empty change starts a new search task. Empty text sets the search state to 0
        // and shows the hot words. Every change, empty too, goes to the query history.
        if (!TextUtils.isEmpty(s.toString())) {
            activity.searchTask = activity.new SearchTask();
            activity.searchTask.execute(new String[] { s.toString() });
            activity.enforceMaxLength(s);
        } else {
            activity.searchState = 0;
            activity.resetToHotWords();
        }
        activity.postTextChange(s);
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Stores the text before the edit; SearchHandler compares results against it.
        activity.pendingQuery = s.toString();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
