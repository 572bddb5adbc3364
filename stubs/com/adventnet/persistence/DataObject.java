// Stand-in for the persistence framework's DataObject: the rows that one query loaded from one
// table, each a map of column name (upper case) to value, with the SQL type of each column.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataObject {

    final String tableName;

    final Map<String, Integer> columnTypes = new LinkedHashMap<>();

    private final List<Map<String, Object>> rows = new ArrayList<>();

    DataObject(String tableName) {
        this.tableName = tableName;
    }

    /** The loaded rows; a change to a row's map is written back by DataAccess.update. */
    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
