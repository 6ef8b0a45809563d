/*
 * Holds one banner entry from a JSON object: a missing image key throws JSONException, while a
 * missing link becomes an empty string via optString.
 */
package com.brivirio.view.banner;

import org.json.JSONException;
import org.json.JSONObject;

// 서버 banner_group 항목 {image, link}
public class BannerData {

    private String strImage;
    private String strLink;

    public BannerData(JSONObject obj) throws JSONException {
        strImage = obj.getString("image");
        strLink = obj.optString("link");
    }

    public String getImage() {
        return strImage;
    }

    public String getLink() {
        return strLink;
    }
}
