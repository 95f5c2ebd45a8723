package com.altelin.ignitor;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses the rules json of a book and maps the guid of each activity to the
 * visibility action that applies to it.
 */


public class RulesParser extends BaseJSONparser {

    /**
     * This map is keyed by guid, so a later rule for the same guid overwrites an earlier one.
     */
    private HashMap<String, String> guidActionMap = new HashMap<>();

    private HashMap<String, ArrayList<Integer>> uriTestResMap;

    public RulesParser(String filePath, String bookId, Context context, HashMap<String, ContentItem> guidContentItemMap){
        super(bookId,context,filePath,guidContentItemMap);
    }

    /**
     * Parses the rules json and returns the map in which each key is a guid and the
     * corresponding "action" is stored against it.
     */
    HashMap<String, String> getGuidActionMap() {
        // Each call parses the file again into the same map. The map is not cleared between calls,
        // so entries from earlier parses stay unless they are overwritten.
        parseRulesJson(filePath);
        return guidActionMap;
    }

    /**
     * Stores a guid-action pair into 'guidActionMap'.
     *
     * @param kv - the guid at index 0 and the action at index 1.
     */
    @Override
    protected void storeActionInMap(String ... kv){
        // kv must hold at least two elements: the guid first and the action second.
        guidActionMap.put(kv[0], kv[1]);
    }

    @Override
    protected void prepareData(){

        // The database read runs asynchronously, and the uriTestResMap field stays null until
        // onPostExecute assigns it on the UI thread.
        ReadTestResultsDb readAsyncTask = new ReadTestResultsDb();
        readAsyncTask.execute(userId, currentBookId);
    }


    /**
     * Reads the stored percentages of every activity from the database and prepares a
     * uri-percentage(s) map out of them.
     */
    class ReadTestResultsDb extends AsyncTask<String, Void, HashMap<String, ArrayList<Integer>>> {

        @Override
        protected HashMap<String, ArrayList<Integer>> doInBackground(final String ... ids) {
            final String uId = ids[0];
            final String bId = ids[1];
            // This local map shadows the field. It reaches the field only through onPostExecute.
            HashMap<String, ArrayList<Integer>> uriTestResMap = new HashMap<>();

            // The ids are used as LIKE patterns. Rows come oldest first, so each uri's list is in
            // chronological order.
            Cursor cr = mContext.getContentResolver().
                    query(TestResultEntry.CONTENT_URI, new String[] {"uri", "percentage"}, "user_id LIKE ? and bookid LIKE ?", new String[]{uId, bId}, "last_modified ASC");

            // A null or empty cursor gives an empty map.
            try {
            if(cr != null && cr.getCount() > 0) {
                cr.moveToFirst();
                do{
                    String uri = cr.getString(0);
                    String percentage = cr.getString(1);
                    // the stored percentage is truncated to a whole number
                    Integer pcntg = (int)Float.parseFloat(percentage.trim());
                    if(uriTestResMap.containsKey(uri)){
                        uriTestResMap.get(uri).add(pcntg);
                    }
                    else{
                        ArrayList<Integer> list = new ArrayList<>(1);
                        list.add(pcntg);
                        uriTestResMap.put(uri, list);
                    }
                }while(cr.moveToNext());
            }
            } finally {
                if(cr != null) {
                    cr.close();
                }
            }
            return uriTestResMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<Integer>> resMap){
            super.onPostExecute(resMap);
            uriTestResMap = resMap;
        }
    }

    @Override
    void startEvaluating(JSONArray rulesJson){
        // A rule whose conditions pass stores its own action, and any other rule stores "hide". A
        // JSONException skips only that rule.
        for(int i = 0; i<rulesJson.length(); i++){
            try {
                if(isConditionsSatisfied(rulesJson.getJSONObject(i)))
                {
                    String action = rulesJson.getJSONObject(i).getString("action");
                    String guid = rulesJson.getJSONObject(i).getString("guid");
                    storeActionInMap(guid, action);
                }
                else {
                    String guid = rulesJson.getJSONObject(i).getString("guid");
                    storeActionInMap(guid, "hide");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
