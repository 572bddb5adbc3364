-- Login and probe scope: users (login = password), probes and probe scope.
-- admin: unscoped super admin; operator: scoped to probe 1; intfuser: interface-group user;
-- scopednone: probe scoped with no probe.
DELETE FROM UserProbeMapping WHERE USER_ID < 100;
DELETE FROM ProbeDetails WHERE PROBEID < 100;
DELETE FROM AaaPassword WHERE LOGIN_ID < 100;
DELETE FROM AaaLogin WHERE LOGIN_ID < 100;
DELETE FROM AaaUser WHERE USER_ID < 100;
INSERT INTO AaaUser (USER_ID, PROBESCOPED, INTFGROUPUSER) VALUES (1, FALSE, FALSE), (2, TRUE, FALSE), (3, FALSE, TRUE), (4, TRUE, FALSE);
INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME, DOMAINNAME) VALUES (1, 1, 'admin', NULL), (2, 2, 'operator', NULL), (3, 3, 'intfuser', NULL), (4, 4, 'scopednone', NULL);
INSERT INTO AaaPassword (LOGIN_ID, SALT, PASSWORD)
    SELECT LOGIN_ID, 'salt' || LOGIN_ID, encode(sha256(convert_to('salt' || LOGIN_ID || NAME, 'UTF8')), 'hex') FROM AaaLogin WHERE LOGIN_ID < 100;
INSERT INTO ProbeDetails (PROBEID, PROBENAME) VALUES (1, 'probe-east'), (2, 'probe-west');
INSERT INTO UserProbeMapping (USER_ID, PROBEID) VALUES (2, 1);

-- Business-view devices widget: views Sales (widget 1) and Data Center (widget 2), each with
-- devices on probes 1 and 2, and the empty view Lab (widget 3). The server has no vendor.
DELETE FROM WidgetAssoc WHERE WIDGETASSOCID < 100;
DELETE FROM ReportDefaultBV WHERE REPORTID < 100;
DELETE FROM MapSymbol WHERE MAPNAME IN ('BusinessViews', 'bv-sales', 'bv-datacenter', 'bv-lab');
DELETE FROM MapDB WHERE NAME IN ('bv-sales', 'bv-datacenter', 'bv-lab');
DELETE FROM VENDORDETAILS WHERE VENDORID < 100;
DELETE FROM OpManagerObject WHERE NAME IN (SELECT NAME FROM ManagedObject WHERE MOID BETWEEN 60 AND 69);
DELETE FROM ManagedObject WHERE MOID BETWEEN 60 AND 69;
INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE, STATUS, PROBEID) VALUES
    (60, 'bv-sales', 'Sales', 'BusinessView', 5, NULL), (61, 'bv-datacenter', 'Data Center', 'BusinessView', 5, NULL),
    (62, 'bv-lab', 'Lab', 'BusinessView', 5, NULL),
    (63, 'edge-rtr.east', 'Edge router', 'Router', 1, 1), (64, 'access-sw.east', 'Access switch', 'Switch', 5, 1),
    (65, 'app-srv.west', 'App server', 'Server', 2, 2), (66, 'fw.west', 'Firewall west', 'Firewall', 3, 2);
INSERT INTO VENDORDETAILS (VENDORID, NAME) VALUES (1, 'Cisco'), (2, 'HP'), (3, 'Fortinet');
INSERT INTO OpManagerObject (NAME, VENDORID, CATEGORY) VALUES ('edge-rtr.east', 1, 'Router'),
    ('access-sw.east', 2, 'Switch'), ('app-srv.west', NULL, 'Server'), ('fw.west', 3, 'Firewall');
INSERT INTO MapDB (NAME, LABEL) VALUES ('bv-sales', 'Sales'), ('bv-datacenter', 'Data Center'), ('bv-lab', 'Lab');
INSERT INTO MapSymbol (NAME, MAPNAME, OBJNAME, LABEL) VALUES ('bv-sales', 'BusinessViews', 'bv-sales', 'Sales'),
    ('bv-datacenter', 'BusinessViews', 'bv-datacenter', 'Data Center'), ('bv-lab', 'BusinessViews', 'bv-lab', 'Lab'),
    ('edge-rtr.east', 'bv-sales', 'edge-rtr.east', 'Edge router'), ('app-srv.west', 'bv-sales', 'app-srv.west', 'App server'),
    ('access-sw.east', 'bv-datacenter', 'access-sw.east', 'Access switch'), ('app-srv.west', 'bv-datacenter', 'app-srv.west', 'App server'),
    ('fw.west', 'bv-datacenter', 'fw.west', 'Firewall west');
INSERT INTO ReportDefaultBV (REPORTID, BVNAME) VALUES (10, 'bv-sales'), (11, 'bv-datacenter'), (12, 'bv-lab');
INSERT INTO WidgetAssoc (WIDGETASSOCID, REPORTID, NAME, BVIEW) VALUES (1, 10, 'Sales devices', 'bv-sales'),
    (2, 11, 'Data center devices', 'bv-datacenter'), (3, 12, 'Lab devices', 'bv-lab');

-- Report archiving: two devices (MOIDs 81 and 82, probes 1 and 2), their polls 81-84 in two perf
-- groups, stat data of 1 and 2 January 2024 (UTC) in two stat tables, a business view, a device
-- group of operator's, the capacity-planning rules of 'Over-utilized' and the WAN types.
DELETE FROM STATSDATA1_1_2024 WHERE POLLID BETWEEN 80 AND 89;
DELETE FROM STATSDATA2_1_2024 WHERE POLLID BETWEEN 80 AND 89;
DELETE FROM StatsDataTables WHERE TABLENAME IN ('STATSDATA1_1_2024', 'STATSDATA2_1_2024');
DELETE FROM PolledData WHERE ID BETWEEN 80 AND 89;
DELETE FROM GraphDetails WHERE GRAPHID BETWEEN 80 AND 89;
DELETE FROM PERFGROUP WHERE PERFGROUPID BETWEEN 80 AND 89;
DELETE FROM PERFGROUPTOMONITOR WHERE PERFGROUPID BETWEEN 80 AND 89;
DELETE FROM GroupTable WHERE NAME = 'Datacenter';
DELETE FROM BusinessViewDetails WHERE ID BETWEEN 80 AND 89;
DELETE FROM USERTOBUSINESSVIEWMAPPINGS WHERE BV_ID BETWEEN 80 AND 89;
DELETE FROM DeviceGroupMembers WHERE GROUPID BETWEEN 80 AND 89;
DELETE FROM UserToDeviceGroup WHERE GROUPID BETWEEN 80 AND 89;
DELETE FROM CapacityPlanningRules WHERE RULEID BETWEEN 80 AND 89;
DELETE FROM IntfTemplates WHERE PHYSMEDIA IN ('ppp', 'ethernetCsmacd');
DELETE FROM OpManagerObject WHERE NAME IN (SELECT NAME FROM ManagedObject WHERE MOID BETWEEN 80 AND 89);
DELETE FROM ManagedObject WHERE MOID BETWEEN 80 AND 89;
INSERT INTO ManagedObject (MOID, NAME, DISPLAYNAME, TYPE, STATUS, PROBEID, SITEID) VALUES
    (81, 'archive-srv1', 'Archive server 1', 'Windows', 1, 1, 1), (82, 'archive-srv2', 'Archive server 2', 'Linux', 1, 2, 2);
INSERT INTO OpManagerObject (NAME, VENDORID, CATEGORY) VALUES ('archive-srv1', NULL, 'Server'), ('archive-srv2', NULL, 'Storage');
UPDATE ProbeDetails SET CUSTOMERID = PROBEID WHERE PROBEID IN (1, 2);
INSERT INTO GraphDetails (GRAPHID, GRAPHNAME) VALUES (81, 'CPUUtilization'), (82, 'DiskUtilization');
INSERT INTO PERFGROUP (PERFGROUPID, PERFGROUPNAME) VALUES (81, 'CPU Utilization'), (82, 'Disk Utilization');
INSERT INTO PERFGROUPTOMONITOR (PERFGROUPID, GRAPHID) VALUES (81, 81), (82, 82);
INSERT INTO PolledData (ID, NAME, AGENT, POLICYNAME, ISMULTIPLEPOLLEDDATA) VALUES (81, 'stat', 'archive-srv1', 'CPUUtilization', FALSE),
    (82, 'stat', 'archive-srv2', 'CPUUtilization', FALSE), (83, 'stat', 'archive-srv1', 'DiskUtilization', FALSE),
    (84, 'stat', 'archive-srv2', 'DiskUtilization', FALSE);
INSERT INTO StatsDataTables (TABLENAME, STARTTIME, ENDTIME) VALUES
    ('STATSDATA1_1_2024', 1704067200000, 1704153599999), ('STATSDATA2_1_2024', 1704153600000, 1704239999999);
-- (poll, value, min, max) on 1 January at 00:00 and 12:00, and on 2 January at 00:00 and 12:00:
-- 81: (10,5,15) (20,15,25) | (30,25,35) -- 82: (50,40,60) | (70,60,80) (90,85,95) -- 83: 100 | 200 -- 84: 300 |
INSERT INTO STATSDATA1_1_2024 (POLLID, INSTANCE, TTIME, VAL, MINVALUE, MAXVALUE) VALUES (81, 'CPU', 1704067200000, 10, 5, 15),
    (81, 'CPU', 1704110400000, 20, 15, 25), (82, 'CPU', 1704067200000, 50, 40, 60), (83, 'C:', 1704067200000, 100, 100, 100),
    (84, '/', 1704067200000, 300, 300, 300);
INSERT INTO STATSDATA2_1_2024 (POLLID, INSTANCE, TTIME, VAL, MINVALUE, MAXVALUE) VALUES (81, 'CPU', 1704153600000, 30, 25, 35),
    (82, 'CPU', 1704153600000, 70, 60, 80), (82, 'CPU', 1704196800000, 90, 85, 95), (83, 'C:', 1704153600000, 200, 200, 200);
INSERT INTO GroupTable (NAME, MEMBERNAME) VALUES ('Datacenter', 'archive-srv1'), ('Datacenter', 'archive-srv2');
INSERT INTO BusinessViewDetails (ID, GROUPNAME) VALUES (81, 'Datacenter');
INSERT INTO USERTOBUSINESSVIEWMAPPINGS (LOGIN_ID, BV_ID) VALUES (2, 81);
INSERT INTO DeviceGroupMembers (GROUPID, MOID) VALUES (81, 81), (81, 82);
INSERT INTO UserToDeviceGroup (USER_ID, GROUPID) VALUES (2, 81);
INSERT INTO CapacityPlanningRules (RULEID, REPORTTYPE, PERFGROUPNAME, CONDITION, THRESHOLD) VALUES
    (81, 'Over-utilized', 'CPU Utilization', 'GT', 60), (82, 'Over-utilized', 'Disk Utilization', 'GT', 150);
INSERT INTO IntfTemplates (PHYSMEDIA, ISWAN) VALUES ('ppp', TRUE), ('ethernetCsmacd', FALSE);

-- Menu handler: the saved list views of admin (monitoring on Routers, inventory on Interfaces)
-- and of operator (configuration management on Compliance).
DELETE FROM NCMClientProps WHERE USER_ID < 100;
INSERT INTO NCMClientProps (USER_ID, PROPKEY, PROPVALUE) VALUES (1, 'opm_mapView', '{"oldSelSub":"Routers"}'),
    (1, 'opmInv_mapView', '{"selSub":"Interfaces"}'), (2, 'ncm_mapView', '{"selSub":"Compliance"}');
