// Plain stand-in for the host game framework: one ad request's parameters and the statuses the
// agent reports on it.
package com.norneVio;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a request's id, code and string values, with an empty string for an unset key, and logs
 * and records each status call in order.
 */
public class ADParam {
    private static final String TAG = "ADParam";
    private final int id;
    private final String code;
    private final Map<String, String> values = new HashMap<>();
    private final List<String> statuses = new ArrayList<>();

    public ADParam(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public void setStatusLoadSuccess() {
        addStatus("LoadSuccess");
    }

    public void setStatusLoadFail() {
        addStatus("LoadFail");
    }

    public void openSuccess() {
        addStatus("OpenSuccess");
    }

    public void openFail() {
        addStatus("OpenFail");
    }

    public void onClicked() {
        addStatus("Clicked");
    }

    public void setStatusClosed() {
        addStatus("Closed");
    }

    /** Test hook: the statuses reported so far, oldest first. */
    public List<String> getStatuses() {
        return new ArrayList<>(statuses);
    }

    private void addStatus(String status) {
        Log.i(TAG, "id=" + id + " code=" + code + " status=" + status);
        statuses.add(status);
    }
}
