package com.altelin.ignitor;

import android.content.Context;
import android.database.Cursor;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.ContentItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 
 * Base for parsers that evaluate the conditions of a rules JSON file.
 *
**/
public abstract class BaseJSONparser
{
    final Context mContext;
    String filePath;
    HashMap<String, ContentItem> guidContentItemMap;
    String currentBookId;
    JSONArray rulesJson;

    /* Keys for Condition Json*/
    static final String MIN_PERCENT_COMPLETION_JSON_KEY = "minPercentCompletion";
    static final String MAX_ATTEMPT_JSON_KEY = "maxAttempt";
    static final String MIN_SCORE_JSON_KEY = "minScore";
    static final String GUID_JSON_KEY = "guid";
    static final String CONDITIONS_JSON_KEY = "conditions";
    static final String ACTION_JSON_KEY = "action";
    static final String AWARD_NAME_KEY = "awardBadge";
    String userId;

    public BaseJSONparser(String currentBookId, Context mContext, String filePath,
            HashMap<String, ContentItem> guidContentMap)
    {
        this.currentBookId = currentBookId;
        this.mContext = mContext;
        this.filePath = filePath;
        this.guidContentItemMap = guidContentMap;
        // Kept as a string for the test result query.
        userId = DeviceUtils.getUserID(mContext, "RulesJson") + "";
    }

    String getFileContent(File file)
    {
        // The buffer is one byte longer than the file, and the file is read with a single call. If
        // opening fails, a one-byte buffer is returned.
        byte[] readData = new byte[1];
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
            long fileLength = file.length();
            readData = new byte[(int) file.length() + 1];
            fis.read(readData, 0, (int) fileLength);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return new String(readData);
    }

    boolean isFileExists(String filePath)
    {
        File tempFile = new File(filePath);
        return tempFile.exists();
    }

    /* Evaluate the Json pre-requisite array ("prereq") that corresponds to a single reward or notification */
    boolean isAnyPrereqsSatisfied(JSONArray jsonArrayForPrereq) throws JSONException
    {
        // Uses OR logic: the first satisfied entry is enough. An empty array counts as satisfied.
        boolean isPrereqSattisfied = true;
        // If no prereqs are set that means this is to be implemented mandatorily
        if (jsonArrayForPrereq.length() == 0)
        {
            return true;
        }
        else
        {
            // Even if any one of the prereqs are satisfied consider the action should be done
            for (int prereqIndex = 0; prereqIndex < jsonArrayForPrereq.length(); prereqIndex++)
            {
                JSONObject prereqJsonObj = jsonArrayForPrereq.getJSONObject(prereqIndex);
                // Each nested entry is checked against its own guid through the one-argument
                // overload.
                if (isConditionsSatisfied(prereqJsonObj))
                {
                    return true;
                }
            }
        }
        return false;
    }

    
    /* Evaluate single prereq json object inside the target node json object */
    protected boolean isConditionsSatisfied(JSONObject conditionsJsonObj, String guid)
            throws JSONException
    {
        // Uses AND logic over the keys that are present; an absent key counts as met, so {}
        // passes. A maxAttempt key also requires minScore, otherwise the JSONException reaches the
        // caller.
        boolean isSattisfied = true;
        if (conditionsJsonObj.has(MIN_PERCENT_COMPLETION_JSON_KEY))
        {
            try
            {
                int minPercentCompletionValue = conditionsJsonObj
                        .getInt(MIN_PERCENT_COMPLETION_JSON_KEY);
                if (!isMinPcntComp(guid, minPercentCompletionValue))
                {
                    return false;
                }
            }
            catch (JSONException e)
            {
                // An unreadable minPercentCompletion value is logged and that check is treated as
                // passed.
                e.printStackTrace();
            }
        }
        if (conditionsJsonObj.has(MAX_ATTEMPT_JSON_KEY))
        {
            int maxAttempt = conditionsJsonObj.getInt(MAX_ATTEMPT_JSON_KEY);
            int minScore = conditionsJsonObj.getInt(MIN_SCORE_JSON_KEY);
            if (!isMinScoreSecured(guid, maxAttempt, minScore))
            {
                return false;
            }
        }
        if (conditionsJsonObj.has(CONDITIONS_JSON_KEY))
        {
            // Nested prereq check
            JSONArray jsonArrayForNestedPrereq = conditionsJsonObj
                    .getJSONArray(CONDITIONS_JSON_KEY);
            if (!isAnyPrereqsSatisfied(jsonArrayForNestedPrereq))
            {
                return false;
            }
        }
        return isSattisfied;
    }

    /* As soon as any pre-requirement key is found , corresponding method which deals the same is called */
    protected boolean isConditionsSatisfied(JSONObject conditionsJsonObject)
    {
        // If the guid is missing, the error is logged and the entry counts as satisfied.
        String contentGuidAtRuleIndex = null;
        boolean isSattisfied = true;
        try
        {
            contentGuidAtRuleIndex = conditionsJsonObject.getString(GUID_JSON_KEY).trim();
            isSattisfied = isConditionsSatisfied(conditionsJsonObject, contentGuidAtRuleIndex);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        return isSattisfied;
    }

    /**
     * Read the file content in JSON object and then start evaluating prereqs for each node found in that file.
     * 
     * @param rulesFilePath
     */
    void parseRulesJson(String rulesFilePath)
    {
        // A JSON parse error is logged, and then no rule is evaluated.
        try
        {
            if (!isFileExists(rulesFilePath))
            {
            }
            File rulesFile = new File(rulesFilePath);
            String fileContent = getFileContent(rulesFile);
            JSONArray rulesJSONArray = new JSONArray(fileContent);
            startEvaluating(rulesJSONArray);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /* Evaluates the rules array and applies the resulting actions. */
    abstract void startEvaluating(JSONArray rulesArray);

    /* Stores a post action in a map. */
    abstract protected void storeActionInMap(String... paramas);

    /* Prepares the data to be evaluated. */
    abstract protected void prepareData();

    /* Obtains current state of the percent completion of this content given by progressValue */
    boolean isMinPcntComp(String guid, int progressValue)
    {
        // A required percentage of 0 passes without looking up the content.
        boolean isMinPcntComp = true;
        if (progressValue == 0)
        {
            return isMinPcntComp;
        }
        else
        {
            // Get the content for the mentioned guid
            ContentItem contentItem = guidContentItemMap.get(guid);
            if (contentItem != null && getProductiveUsage(contentItem) < progressValue)
            {
                isMinPcntComp = false;
            }
            return isMinPcntComp;
        }
    }

    /* Get the value of prod usage for the content and all its children artifacts including tests */
    int getProductiveUsage(ContentItem contentItem)
    {
        // Recursive average. The content's own status plus its children's and assets' values is
        // divided by the number of children plus the number of test-like assets. Example: own 40,
        // children 60 and 80, one quiz asset 100 gives 280 / 3 = 93 (integer division). Other
        // assets add to the sum but not to the divisor.
        int prodUsageValue, testAssetCount = 0, divisor;
        ProductiveUsageEntry prodUsageEntry = ProductiveUsageEntry.getProductiveUsage(mContext,
                contentItem.getUri(), AltelinCatalog.getinstance().getCurrentBook().getBookId());
        if (prodUsageEntry == null)
        {
            prodUsageValue = 0;
        }
        else
        {
            prodUsageValue = (int) prodUsageEntry.status;
        }
        ArrayList<ContentItem> childrenContentItems = contentItem.getChildrenArrayList();
        for (ContentItem contentItem2 : childrenContentItems)
        {
            prodUsageValue = prodUsageValue + getProductiveUsage(contentItem2);
        }
        ArrayList<ContentItem> assetList = contentItem.getAssetArrayList();
        for (ContentItem contentItem2 : assetList)
        {
            prodUsageValue = prodUsageValue + getProductiveUsage(contentItem2);
            // For averaging scores, calculate the number of test artifacts there are
            if (contentItem2.getType().equalsIgnoreCase("live-page")
                    || contentItem2.getType().equalsIgnoreCase("header")
                    || contentItem2.getType().equalsIgnoreCase("assessment-insti-tests")
                    || contentItem2.getType().equalsIgnoreCase("assessment-quiz")
                    || contentItem2.getType().equalsIgnoreCase("assessment-iit")
                    || contentItem2.getType().equalsIgnoreCase("assessment-practice-tests")
                    || contentItem2.getType().equalsIgnoreCase("assessment-mock"))
            {
                testAssetCount++;
            }
        }
        // Divide the prodUsageValue by the number of children artifacts including tests.
        divisor = contentItem.getChildrenArrayList().size() + testAssetCount;
        if (divisor > 0)
        {
            prodUsageValue = prodUsageValue / divisor;
        }
        return prodUsageValue;
    }

    /* Obtains current state of the score secured in this content item */
    boolean isMinScoreSecured(String guid, int maxAttempt, int minScore)
    {
        // Passes when the guid is unknown or minScore is 0. Otherwise only the first maxAttempt
        // scores, oldest first, count. Example: maxAttempt 2, scores [40, 70, 90], minScore 80
        // fails, because 90 was the third attempt. maxAttempt 0 always fails.
        boolean isMinScoreSecured = true;
        if (!guidContentItemMap.containsKey(guid))
        {
            return isMinScoreSecured; // A guid not present in the map is allowed.
        }
        String contentUri = guidContentItemMap.get(guid).getUri();
        if (minScore == 0) // For 0 marks explicitly consider condition to be satisfied
        {
            return true;
        }
        ArrayList<Integer> scores = getTestPercentages(contentUri);
        if (scores == null)
        {
            return false;
        }
        
        for(int x = 0;x < maxAttempt;x++)
        {
        	if(x < scores.size())
        	{
        		if(scores.get(x) >= minScore)
        		{
        			return true;
        		}
        	}
        	else
        	{
        		return false;
        	}
        }
        return false;
    }

    /* Get all the score secured in all the artifacts of a single content */
    private ArrayList<Integer> getTestPercentages(String contentUri)
    {
        // Collects marks for this user, content and book, excluding rows whose edit is "Paused",
        // oldest first. Decimal marks are truncated, so "72.9" becomes 72. Returns an empty list
        // when there are no rows.
        ArrayList<Integer> scoreArrayList = new ArrayList<Integer>();
        int currentScore;
        Cursor testResultCursor = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI,
                new String[] { "marks" }, "user_id = ? and uri=? and bookid=? and edit <> ?",
                new String[] { userId + "", contentUri, currentBookId, "Paused" },
                "last_modified ASC");
        if (testResultCursor != null && testResultCursor.getCount() > 0)
        {
            testResultCursor.moveToFirst();
            do
            {
                currentScore = (int) Float.parseFloat(testResultCursor.getString(0));

                scoreArrayList.add(currentScore);

            }
            while (testResultCursor.moveToNext());
        }
        if (testResultCursor != null)
        {
            testResultCursor.close();
        }
        return scoreArrayList;
    }

}
