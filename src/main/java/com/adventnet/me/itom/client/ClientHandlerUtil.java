/*
 * Parses the menu XML files into ordered maps, merges plug-in level maps into a product level, and
 * turns the settings and the request's user data into APM facts as strings. Parsing and merging
 * keep file order because every map is a LinkedHashMap. A file that is missing or does not parse
 * is logged and yields null instead of an exception, so callers must handle null before merging.
 */
package com.adventnet.me.itom.client;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Shared by the client handlers: reads the menu files, merges plug-in menus into a level and gives
 * the APM facts of a request.
 *
 * A header file is {@code <menu><tab id=".." name=".."/>...</menu>}; a level file groups its tabs by
 * parent tab: {@code <menu><parent id=".."><tab id=".." name=".." link=".."/>...</parent>...</menu>}.
 * Each tab's attributes other than its id become its map.
 */
public class ClientHandlerUtil {

    /** The install facts of APM, read from the server settings. */
    private static final String[] APM_INSTALL_FACTS = {"apmInstalled", "apmBuildNumber", "apmInstalledTime", "isAPMCentralEdition", "isAPMProfInProbe"};

    /**
     * Created lazily on the first getInstance call.
     */
    private static ClientHandlerUtil clientHandlerUtil = null;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized ClientHandlerUtil getInstance() {
        if (clientHandlerUtil == null) {
            clientHandlerUtil = new ClientHandlerUtil();
        }
        return clientHandlerUtil;
    }

    /** The tabs of a header file, or null when the file is missing or does not parse. */
    public LinkedHashMap<String, LinkedHashMap<String, String>> parseHeaderXml(String path) {
        Element menu = readMenu(path);
        // A null root element, from a missing or unreadable file, passes through as null.
        return menu == null ? null : getTabs(menu);
    }

    /** The tabs of a level file by parent tab, or null when the file is missing or does not parse. */
    public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> clientXMLParser(String path) {
        Element menu = readMenu(path);
        if (menu == null) {
            return null;
        }
        LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> levelMap = new LinkedHashMap<>();
        // Every parent element in the document counts, in document order; a repeated parent id
        // replaces the tabs read earlier for that id.
        NodeList parents = menu.getElementsByTagName("parent");
        for (int i = 0; i < parents.getLength(); i++) {
            Element parent = (Element) parents.item(i);
            levelMap.put(parent.getAttribute("id"), getTabs(parent));
        }
        return levelMap;
    }

    /** Adds the source's tabs to the target, parent by parent; a parent new to the target is added whole. */
    public void mergeMap(LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> target,
            LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> source) {
        // The source's tab maps are put into the target as they are, not copied, so the two share
        // them afterwards.
        source.forEach((parent, tabs) -> {
            LinkedHashMap<String, LinkedHashMap<String, String>> targetTabs = target.get(parent);
            if (targetTabs == null) {
                target.put(parent, tabs);
            } else {
                // A tab id present in both takes the source's attributes but keeps its place in
                // the target's order, as LinkedHashMap does on reinsertion.
                targetTabs.putAll(tabs);
            }
        });
    }

    /**
     * The APM facts as text: the install facts from the settings and the user's APM role, which the
     * request's userMeta gives as "apmRole" (FullAdmin, Admin or Operator; a full admin is an admin
     * too). Empty when APM is not installed.
     */
    public HashMap<String, String> getAPMDetails(HashMap requestDataMap) {
        HashMap<String, String> apmDetails = new HashMap<>();
        // An unset apmInstalled parses as false, so the map stays empty.
        if (!Boolean.parseBoolean(NmsUtil.getParameter("apmInstalled"))) {
            return apmDetails;
        }
        for (String fact : APM_INSTALL_FACTS) {
            apmDetails.put(fact, NmsUtil.getParameter(fact));
        }
        // Requires "userMeta" in the request map; without it this line throws
        // NullPointerException.
        Object apmRole = ((HashMap) requestDataMap.get("userMeta")).get("apmRole");
        apmDetails.put("isAPMFullAdmin", String.valueOf("FullAdmin".equals(apmRole)));
        // With apmRole "FullAdmin" the map gets isAPMFullAdmin true, isAPMAdmin true and
        // isAPMOperator false; with no role all three are false.
        apmDetails.put("isAPMAdmin", String.valueOf("FullAdmin".equals(apmRole) || "Admin".equals(apmRole)));
        apmDetails.put("isAPMOperator", String.valueOf("Operator".equals(apmRole)));
        return apmDetails;
    }

    private Element readMenu(String path) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
        } catch (Exception e) {
            OpManagerLogger.printLog(2, "Menu file " + path + " not read: " + e);
            return null;
        }
    }

    private LinkedHashMap<String, LinkedHashMap<String, String>> getTabs(Element element) {
        LinkedHashMap<String, LinkedHashMap<String, String>> tabMap = new LinkedHashMap<>();
        // Matches tab elements at any depth below the element, so nested tabs are flattened into
        // one map.
        NodeList tabs = element.getElementsByTagName("tab");
        for (int i = 0; i < tabs.getLength(); i++) {
            NamedNodeMap attributes = tabs.item(i).getAttributes();
            LinkedHashMap<String, String> tabData = new LinkedHashMap<>();
            for (int j = 0; j < attributes.getLength(); j++) {
                // The id is left out because it becomes the key.
                if (!"id".equals(attributes.item(j).getNodeName())) {
                    tabData.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
            }
            // A repeated tab id overwrites the earlier attributes but keeps the first one's
            // position.
            tabMap.put(((Element) tabs.item(i)).getAttribute("id"), tabData);
        }
        return tabMap;
    }
}
