/*
 * Declares what a menu handler answers for one request: which tabs and header tabs to hide, the
 * routes for tabs and header tabs, the four menu levels and the header, extra client data per tab,
 * and each second-level tab's applicability, link and route rewriting. The level maps are fixed
 * per handler, while every call that takes a requestDataMap may answer per user.
 */
package com.adventnet.me.itom.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product's menu handler, called by the web client's menu framework to build the menus of one
 * request. Each requestDataMap carries "productMeta", "userMeta" (holding "permissions") and
 * "reqData". The menu maps are keyed by parent tab, then by tab, then give the tab's attributes.
 */
public interface ClientHandlerInterface {

    /**
     * The tab ids to hide; the level maps still contain them, so callers filter with this set.
     */
    Set<String> getNotApplicableTabIdentifiers(HashMap requestDataMap);

    HashMap<String, String> handleURLConfiguration(HashMap requestDataMap);

    void appendAdditionalClientData(String tabIdentifier, JSONObject clientResultData, HashMap requestDataMap);

    LinkedHashMap<String, LinkedHashMap<String, String>> getHeaderMap();

    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getClientDataMap();

    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getSecondaryLevelClientDataMap();

    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getThirdLevelClientDataMap();

    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getFourthLevelClientDataMap();

    /**
     * thirdLevelArray holds the attributes of the tab's third-level children that are not hidden.
     */
    boolean isSecondLevelTabApplicable(String tabIdentifier, JSONArray thirdLevelArray, HashMap requestDataMap);

    String getSecondLevelLink(String tabIdentifier, JSONArray thirdLevelArray, HashMap requestDataMap);

    Set<String> getNotApplicableHeaderTab(HashMap requestDataMap);

    HashMap<String, String> handleHeaderURLConfiguration(HashMap requestDataMap);

    String getLocalStorageValues(String tabIdentifier, HashMap requestDataMap);

    JSONObject processRouteLinkModel(String tabIdentifier, JSONObject menuTabJson, HashMap requestData);
}
