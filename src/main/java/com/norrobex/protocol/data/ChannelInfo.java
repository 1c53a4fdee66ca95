/*
 * Parses a channel list entry from JSON, reading id, name and image source through JsonHelper once
 * in the constructor and exposing them through getters.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

//频道列表项
public class ChannelInfo
{
    private int id;
    private String name;
    private String imgSrc;
    
    public ChannelInfo(JSONObject dataJson)
    {
        // A null object leaves id at 0 and both strings null, and a failing read skips the reads
        // after it.
        if (dataJson != null)
        {
            try
            {
                id = JsonHelper.getInt("id", dataJson);
                name = JsonHelper.getString("name", dataJson);
                imgSrc = JsonHelper.getString("imgsrc", dataJson);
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

    public String getImgSrc() {
        return imgSrc;
    }
}
