package com.altelin.ignitor;

import android.content.Context;

import com.altelin.android.datamanagers.BadgesInfoManager;
import com.altelin.android.datamodels.BadgesInfo;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Awards badges from a rules JSON array. Each rule has a guid and a conditions array. Every
 * satisfied condition inserts a BadgesInfo row, and its awardBadge name is collected under the
 * rule's guid.
 */
public class BadgesParser extends BaseJSONparser
{
    private HashMap<String, ArrayList<String>> guidBadgeMap = new HashMap<String, ArrayList<String>>();

    public BadgesParser(String filePath, String bookId, Context context,
            HashMap<String, ContentItem> guidContentItemMap)
    {
        super(bookId, context, filePath, guidContentItemMap);
    }

    /**
     * @return the map of guid to the badges awarded for it
     */
    public HashMap<String, ArrayList<String>> getGuidBadgeMap()
    {
        // Every call re-reads the file, re-inserts the earned badges and adds them to the same
        // map.
        parseRulesJson(filePath);
        return guidBadgeMap;
    }

   
    /* Read the rules json and one by one get the prereq object in a JsonObject for evaluation */
    @Override
    void startEvaluating(JSONArray rulesJson)
    { /* iterate through the objects in rules json arrays */
        for (int currentRuleIndex = 0; currentRuleIndex < rulesJson.length(); currentRuleIndex++)
        {
            try
            {
                // A rule missing guid or conditions throws here. The catch below then skips only
                // that rule.
                String targetNodeGuid = rulesJson.getJSONObject(currentRuleIndex).getString(
                        GUID_JSON_KEY);
                JSONArray prereqArrayForTargetNodeAtCurrentRuleIndex = ((JSONObject) rulesJson
                        .get(currentRuleIndex)).getJSONArray(CONDITIONS_JSON_KEY);
                ArrayList<String> awardedBadges = new ArrayList<String>();
                /* Since doing get badge querry with book id, in case there are multiple prereqs set for a single node in a book and
                 in case there might be multiple badges set for a single node in a book, the code is prepared to handle same*/
                for (int i = 0; i < prereqArrayForTargetNodeAtCurrentRuleIndex.length(); i++)
                { /* all prereq objects (of a single target node)*/
                    JSONObject prereqForTargetNodeAtRuleIndex = prereqArrayForTargetNodeAtCurrentRuleIndex
                            .getJSONObject(i);
                    // Each condition is judged on its own and earns its own badge. It is checked
                    // against the rule's guid, not a guid inside the condition.
                    if (isConditionsSatisfied(prereqForTargetNodeAtRuleIndex, targetNodeGuid))
                    {
                        String award = ((JSONObject) prereqArrayForTargetNodeAtCurrentRuleIndex.get(i)).getString(AWARD_NAME_KEY);
                        saveNewBadgeInDataBase(targetNodeGuid,award);
                        awardedBadges.add(award);
                    }

                }
                // Guids that earned nothing are left out of the map.
                if (awardedBadges.size() > 0)
                {
                    guidBadgeMap.put(targetNodeGuid, awardedBadges);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void storeActionInMap(String... paramas)
    {

    }

   

    protected void saveNewBadgeInDataBase(String targetNodeGuid, String award)
    {
        BadgesInfo badgesInfo = new BadgesInfo();
        badgesInfo.userId = DeviceUtils.getAltelinID(mContext, "InsertBadge");
        badgesInfo.badge_name = award;
        badgesInfo.guid = targetNodeGuid;
        badgesInfo.bookId = currentBookId;
        // 0 marks the badge as not yet notified.
        badgesInfo.is_notified = 0;
        BadgesInfoManager badgesInfoManager = new BadgesInfoManager();
        badgesInfoManager.insert(badgesInfo);

    }

    @Override
    protected void prepareData()
    {
    }

}
