/*
 * Parses one recently updated channel entry from JSON, reading id, name and new-item count in that
 * order in the constructor and exposing them through getters.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

//频道最近更新列表项
public class ChannelUpdateInfo
{
    private int id;
    private String name;
    private int newNum;
    
    public ChannelUpdateInfo(JSONObject dataJson)
    {
        // Null input leaves id and newNum at 0 and name null, and a JSONException stops parsing at
        // the failing key.
        if (dataJson != null)
        {
            try
            {
                id = JsonHelper.getInt("id", dataJson);
                name = JsonHelper.getString("name", dataJson);
                newNum = JsonHelper.getInt("newnum", dataJson);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
  

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getNewNum() {
        return newNum;
    }
}
