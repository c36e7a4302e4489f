/*
 * An activity that lists the user's redeemed item codes, merged from two sources. fetchHistory
 * shows a blocking progress dialog and posts the master id with a signed key; its outcomes go on
 * to fetchIncentiveCodes, which asks the SDK for incentive history. Both requests append to the
 * same items list, which is then sorted newest first. The adapter is kept in a static field so
 * refreshAdapter can be called without an instance, and onDestroy clears it only while it still
 * belongs to this activity.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.model.GameItemCode;
import com.welriria.android.SdkManager;
import com.welriria.network.Constants;
import com.welriria.network.WelriRia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncentiveHistoryFragment extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Static and shared across instances; it holds the adapter of the most recently created
     * instance.
     */
    private static IncentiveHistoryAdapter historyAdapter;
    /**
     * Replaced with an empty list at the start of each fetchHistory, then filled by both requests;
     * it has package visibility, and the adapter is given this activity.
     */
    List<GameItemCode> items;
    private ProgressDialog loadingDialog;
    private AsyncHttpClient httpClient;
    String itemCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.IncentiveHistoryFragment");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incentive_history_layout);

        itemCode = getIntent().getStringExtra("itemCode");
        // A missing "itemCode" extra becomes "".
        if (itemCode == null) itemCode = "";

        httpClient = new AsyncHttpClient();
        httpClient.addHeader("Cache-Control", "no-cache");

        setupRecycler();
        fetchHistory();
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler1);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        historyAdapter = new IncentiveHistoryAdapter(this, IncentiveHistoryFragment.this);
        recyclerView.setAdapter(historyAdapter);
    }

    public static void refreshAdapter() {
        if (historyAdapter != null)
            historyAdapter.notifyDataSetChanged();
    }

    private void fetchHistory() {
        items = new ArrayList<>();
        showLoading("Loading, please wait...");

        String url = "https://event.example/activity/v2/eventapp/show_history?";
        RequestParams getParams = new RequestParams();
        // master_id is sent as a parameter and is also the only entry in the signing map. The key
        // is createAccessKey applied to the joined values; a LinkedHashMap keeps insertion order,
        // so the joined string is built in a fixed order.
        getParams.add("master_id", SdkManager.getInstance().getMasterId());

        LinkedHashMap<String, String> signParams = new LinkedHashMap<>();
        signParams.put("master_id", SdkManager.getInstance().getMasterId());

        String str2Hash = WelriRia.getInstance().joinValuesWithKey(signParams);
        String hash = WelriRia.getInstance().createAccessKey(str2Hash);
        getParams.add("key", hash);

        // Every outcome continues with fetchIncentiveCodes, which is where the loading dialog is
        // hidden.
        httpClient.post(this, url, getParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // Items are added only when the code is 200 and a "data" array exists; each
                    // element is turned back into JSON text and parsed by Gson into a
                    // GameItemCode.
                    if (response.getInt("code") == 200) {
                        if (response.has("data")) {
                            JSONArray userCodes = response.getJSONArray("data"); // user redeem items

                            for (int i = 0; i < userCodes.length(); i++) {
                                String jsonData = userCodes.get(i).toString();

                                Gson gson = new Gson();
                                GameItemCode itemCodeHistory = gson.fromJson(jsonData, GameItemCode.class);

                                // add items to array
                                items.add(itemCodeHistory);
                            }

                            refreshAdapter();
                            fetchIncentiveCodes();
                        } else {
                            fetchIncentiveCodes();
                        }
                    } else {
                        fetchIncentiveCodes();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fetchIncentiveCodes();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                fetchIncentiveCodes();
            }
        });
    }

    private void fetchIncentiveCodes() {
        // A code of 0 means success; any other code is treated as failure or no data.
        SdkManager.getInstance().getIncentiveHistory(this, Constants.INCENTIVE_PROGRAM_ID, SdkManager.getInstance().getMasterId(), new WelriRia.ObjectCallback() {
            @Override
            public void onObject(int code, JsonObject jsonObject) {
                if (code == 0) {
                    // success; an empty history comes without "resultAll"
                    hideLoading();
                    // Each field falls back to "" when its key is missing, so items from this
                    // source always have non-null strings.
                    if (jsonObject.has("resultAll")) {
                        JsonArray resultAll = jsonObject.getAsJsonArray("resultAll");
                        for (int i = 0; i < resultAll.size(); i++) {
                            JsonObject historyItem = resultAll.get(i).getAsJsonObject();

                            GameItemCode eventItem = new GameItemCode();

                            eventItem.setEvent_Name(historyItem.has("Event_Name") ?
                                    historyItem.get("Event_Name").getAsString() : "");

                            eventItem.setItem_Name(historyItem.has("Item_Name") ?
                                    historyItem.get("Item_Name").getAsString() : "");

                            eventItem.setGameName_Download(historyItem.has("GameName_Download") ?
                                    historyItem.get("GameName_Download").getAsString() : "");

                            eventItem.setGameName_ItemCode(historyItem.has("GameName_ItemCode") ?
                                    historyItem.get("GameName_ItemCode").getAsString() : "");

                            eventItem.setItemcode(historyItem.has("Itemcode") ?
                                    historyItem.get("Itemcode").getAsString() : "");

                            eventItem.setGetCodeDate(historyItem.has("GetCodeDate") ?
                                    historyItem.get("GetCodeDate").getAsString() : "");

                            eventItem.setItem_Description(historyItem.has("Item_Description") ?
                                    historyItem.get("Item_Description").getAsString() : "");

                            items.add(eventItem);
                        }

                        refreshAdapter();

                        // sort by date
                        sortByDate(items);
                    }
                } else {
                    // fail or no data
                    hideLoading();
                    // The list is hidden only when neither request produced an item.
                    if (items.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // A failure only removes the dialog; items already added by fetchHistory stay
                // shown.
                hideLoading();
            }
        });
    }

    /**
     * Newest first. Dates use the US-locale pattern "M/d/yyyy h:mm:ss a"; if either date is
     * missing or fails to parse, the pair compares equal.
     */
    private void sortByDate(List<GameItemCode> items) {
        Collections.sort(items, new Comparator<GameItemCode>() {
            public int compare(GameItemCode obj1, GameItemCode obj2) {
                return compareCodeDates(obj1, obj2);
            }

            public int compareCodeDates(GameItemCode code1, GameItemCode code2) {
                SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);

                int sort = 0; // a=b
                try {
                    Date a = sdf.parse(code1.getGetCodeDate());
                    Date b = sdf.parse(code2.getGetCodeDate());

                    if (a != null && b != null) {
                        // A later code2 date returns 1, so code2 sorts before code1; an earlier
                        // one returns -1.
                        if (b.after(a)) {
                            // b > a
                            sort = 1;
                        } else if (b.before(a)) {
                            // a > b
                            sort = -1;
                        }
                    }
                } catch (ParseException e) {

                }

                return sort;
            }
        });
    }

    /**
     * hideLoading dismisses and nulls a dialog that is showing, so that case gets a new dialog;
     * one that exists but is not showing is reused. The dialog cannot be cancelled by the user.
     */
    private void showLoading(String text) {
        hideLoading();

        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage("");
            }

            loadingDialog.setMessage(text);
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        // Dismisses only a dialog that is showing, and not while the activity is finishing.
        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the dialog when the screen is left; a reply arriving later calls hideLoading,
        // which then finds nothing to dismiss.
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        // Clears the static adapter only if it still belongs to this activity's RecyclerView, so a
        // newer instance's adapter is kept.
        if (recyclerView != null && historyAdapter == recyclerView.getAdapter()) {
            historyAdapter = null;
        }
    }

    @Override
    protected void onResume() {
        // Records the resume time for Firebase Performance start tracing.
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.IncentiveHistoryFragment");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time for Firebase Performance start tracing.
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.IncentiveHistoryFragment");
        super.onStart();
    }
}
