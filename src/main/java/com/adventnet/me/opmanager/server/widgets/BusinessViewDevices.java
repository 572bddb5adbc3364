/*
 * Supplies a dashboard widget listing the devices placed on the business view that is linked to
 * the widget's report id, and handles the widget's edit form. generateWidget runs one SQL query
 * that joins map symbols, managed objects and vendor details. It turns each row into a Properties
 * entry, stored both in the request and in the response, then adds the view's label for the page.
 * showEdit and saveEdit load and persist widget settings through WidgetUtil and wrap data-access
 * failures in WidgetException.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.server.util.UserScopeUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BusinessViewDevices extends DefaultWidgetDataSource {
        
    @Override
	public WidgetResponse generateWidget(final WidgetParams params)
        throws DataNotFoundException {
        WidgetResponse response=new WidgetResponse();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            String probeScopeFilter = "";
            // For scoped users the filter is appended to the mo1 join as " AND mo1.PROBEID IN
            // (...)", so the inner join drops devices on other probes; unscoped users get "".
            if(params.isProbeScopedUser) {
            	probeScopeFilter = UserScopeUtil.getInstance().getProbeScopeFilter(UserScopeUtil.AND_CRITERIA, "mo1");
            }
            Properties devProps=null;
            Vector devList=new Vector();
            // The nested subqueries map the report id to its default business view in
            // ReportDefaultBV, then to that view's display name, then to the MapDB map with that
            // label, then to its symbols. The left join keeps devices that have no vendor row,
            // with a null vendor name.
            String query = "select mo1.DISPLAYNAME,mo1.STATUS,mo1.NAME,mo1.TYPE,vd.NAME" +
                    " from MapSymbol ms" +
                    " inner join ManagedObject mo1 on ms.NAME=mo1.NAME"+ probeScopeFilter +
                    " inner join OpManagerObject oo ON mo1.NAME=oo.NAME left join VENDORDETAILS vd on oo.VENDORID=vd.VENDORID"+
                    " where ms.MAPNAME=(select NAME from MapDB where MapDB.LABEL = (select DISPLAYNAME from ManagedObject mo,ReportDefaultBV rdv where mo.NAME=rdv.BVNAME and rdv.REPORTID=?))"+
                    " order by mo1.DISPLAYNAME";
             NmsUtil.relapi.getConnectionPool();
            	 // The report id is the only bound parameter.
            	 ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
                 ps.setLong(1, params.reportID);
                 rs = NmsUtil.relapi.executeQuery(ps);
            OpManagerLogger.printLog(4, "WidgetID : " +  params.reportID+ " : " + params.name + " Widget Query : \n" + ps);

            while(rs.next()){
                devProps=new Properties();
                devProps.setProperty("displayname", rs.getString(1));
                final int status = rs.getInt(2);
                // One status value fills several keys; for example status 1 gives the image
                // "/webclient/devices/images/status1.gif".
                final String severityName = EventMgr.emgr.getSeverityName(status);
                devProps.setProperty("status", severityName);
                devProps.setProperty("statusNum", String.valueOf(status));
                devProps.setProperty("statusStr", severityName);
                devProps.setProperty("statusimage", "/webclient/devices/images/status" + status + ".gif");
                devProps.setProperty("name", rs.getString(3));
                final String type=rs.getString(4);
                devProps.setProperty("type", type);
                // The small icon depends on both the device type and the vendor name from column
                // 5.
                devProps.setProperty("typeimage", "webclient/common/images/" + OpManagerUtil.getInstance().getTypeSmallIcon(type,rs.getString(5)));
                devList.add(devProps);
            }
            if(devList.isEmpty()){
                // No rows raises this, and the catch below wraps it in another
                // DataNotFoundException.
                throw new DataNotFoundException("Empty vector.");
            }

            params.request.setAttribute("devList", devList);
            response.reportData=devList;
        
        ArrayList values = new ArrayList();
        values.add(params.bview);
        ArrayList types = new ArrayList();
        types.add(TopoDBUtil.STRING);
        // The label is looked up by the params.bview object name, not by the report id.
        String bvLabel = TopoDBUtil.getInstance().getDataAsString("SELECT LABEL FROM MapSymbol WHERE OBJNAME=?", values, types);
        response.additionalRespData=new HashMap<String, String>();
        response.additionalRespData.put("mapName", params.bview);
        response.additionalRespData.put("displayName", bvLabel);
        response.additionalRespData.put("type", "BV");
        
        }catch(Exception e){
            // Every failure, including SQL errors, reaches the caller as DataNotFoundException.
            throw new DataNotFoundException(e);
        }
        finally{
   		  // Runs on every path, so the result set and statement are closed even after an
   		  // exception.
   		  OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        
        // Set only when no exception was thrown.
        response.forward="BusinessViewDevices";
        
        return response;
    }
    
    @Override
	public EditWidgetResponse showEdit(final Long widgetAssocID, final HttpServletRequest request,
        final HttpServletResponse response, final EditWidgetResponse widgetResponse)
        throws WidgetException {
        try {
            // Loads the widget's saved values into the request for the edit page.
            WidgetUtil.setValuesInRequest(widgetAssocID, request, widgetResponse);
            widgetResponse.setPage("editBusiness");
        } catch (DataAccessException e) {
            throw new WidgetException(e);
        }
        return widgetResponse;
    }
    
    @Override
	public void saveEdit(final Long widgetAssocID, final HttpServletRequest request,
        final HttpServletResponse response)
        throws WidgetException {
        try {
            // Reads the widget's stored row, overwrites it with the request values, then writes it
            // back.
            final DataObject toUpdate=DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));
            WidgetUtil.setValuesinDO(toUpdate, request);
            DataAccess.update(toUpdate);
        } catch (DataAccessException e) {
            throw new WidgetException(e);
        }
    }
}
