/*
 * Stand-in for ironSource's AdInfo (the SDK is on no registry): what an ad event tells of the ad. Its text is a
 * JSON object, which SDKIaa hands on to the script.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdInfo {

    private final String adUnit;
    private final String adNetwork;

    public AdInfo(String adUnit, String adNetwork) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
    }

    @Override
    public String toString() {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("adUnit", adUnit);
        fields.put("adNetwork", adNetwork);
        return new JSONObject(fields).toString();
    }
}
