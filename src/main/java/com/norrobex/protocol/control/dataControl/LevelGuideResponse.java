/*
 * Parses a level-up guide reply: score fields, the level name, reward text, and a "rewards" array
 * of LevelAward objects. Scalars are read through JsonHelper, so missing keys give 0 or an empty
 * string. Any JSON failure is rethrown as one JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norrobex.protocol.control.Control;
import com.norrobex.protocol.data.LevelAward;

/**
 * <p>Description: 等级升级引导返回协议</p>
 */
public class LevelGuideResponse implements Control
{

    private String href;
    private String gameId;
    private int levelId;
    private int score;
    private int oldScore;
    private int upScore;
    private int maxScore;
    private String levelName;
    private String rewardsDetail;
    private List<LevelAward> rewards;

    public LevelGuideResponse(byte[] data) throws JSONException
    {
	String jsonStr = new String(data);
	JSONObject json = null;
	try {
	    json = new JSONObject(jsonStr);
	    if (json != null) {
		this.href = JsonHelper.getString("href", json);
		// The game id is read from the key "gg".
		this.gameId = JsonHelper.getString("gg", json);
		this.levelId = JsonHelper.getInt("levelid", json);
		this.score = JsonHelper.getInt("score", json);
		this.oldScore = JsonHelper.getInt("oldscore", json);
		this.upScore = JsonHelper.getInt("upscore", json);
		this.maxScore = JsonHelper.getInt("maxscore", json);
		this.levelName = JsonHelper.getString("levelname", json);
		this.rewardsDetail = JsonHelper.getString("rewardsdetail", json);
	    }
	    // This check sits outside the null test above, but a Java constructor never yields null,
	    // so it always runs. A missing or JSON-null "rewards" leaves rewards null rather than
	    // empty.
	    if (false == json.isNull("rewards")) {
		JSONArray arrayRewards = json.getJSONArray("rewards");
		// The list is assigned before it is filled. If an entry throws, the constructor fails and
		// no instance holding the partial list is returned.
		rewards = new ArrayList<LevelAward>();
		int length = arrayRewards.length();
		for (int i = 0; i < length; i++) {
		    JSONObject item = arrayRewards.getJSONObject(i);
		    rewards.add(new LevelAward(item));
		}
	    }
	} catch (JSONException e) {
	    throw new JSONException("!!!!!DCLevelGuide解释JSON数据异常!!!!!");
	} finally {
	    json = null;
	    jsonStr = null;
	}
    }

    @Override
    public int getType()
    {
	return 20034;
    }

    public int getScore()
    {
	return score;
    }

    public int getUpScore()
    {
	return upScore;
    }

    public String getLevelName()
    {
	return levelName;
    }

    public String getRewardsDetail()
    {
	return rewardsDetail;
    }

    public int getMaxScore()
    {
	return maxScore;
    }

    public List<LevelAward> getRewards()
    {
	return rewards;
    }

    public int getOldScore() {
        return oldScore;
    }
}
