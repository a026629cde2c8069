/*
 * Runs parameterised SQL on connections from PostgresUtil and maps each result row through a Row
 * callback. query opens and closes its own connection on every call, so no state carries between
 * statements. queryFirst and the lookups are built on query. getAccountUsers assembles a filtered,
 * sorted and paged user query from optional arguments.
 */
package com.esri.gw.db;

import com.esri.arcgis.portal.util.PostgresUtil;
import com.esri.gw.data.GWItemOrgEntitlementSignature;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.data.GWUserRole;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** The web app's database, the PostgreSQL that the node agent runs. */
public class GWDatabase {

    /**
     * Maps the row the cursor is currently on to one value. It is called once per row, and calling
     * next inside it would skip rows.
     */
    public interface Row<T> {
        T read(ResultSet row) throws SQLException;
    }

    /** Runs a statement with its parameters; the rows it returns, each read by row. */
    public <T> List<T> query(String sql, Row<T> row, Object... params) {
        // try-with-resources closes the statement and then the connection, even on failure.
        // Closing the statement also closes its ResultSet.
        try (Connection db = PostgresUtil.connect(); PreparedStatement statement = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are 1-based, hence i + 1. Two ? marks take params[0] and then
                // params[1].
                statement.setObject(i + 1, params[i]);
            }
            List<T> rows = new ArrayList<T>();
            // execute returns false for inserts and updates. Those calls give an empty list and
            // never call row, which is why callers pass null for it.
            if (statement.execute()) {
                ResultSet result = statement.getResultSet();
                while (result.next()) {
                    rows.add(row.read(result));
                }
            }
            return rows;
        } catch (SQLException e) {
            // Any SQLException, including one thrown by a row mapper, surfaces unchecked as an
            // IllegalStateException with the cause kept.
            throw new IllegalStateException(e);
        }
    }

    /** The first row of a query; null when there is none. */
    public <T> T queryFirst(String sql, Row<T> row, Object... params) {
        List<T> rows = query(sql, row, params);
        // Every row is still read and mapped; only the first is returned.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public GWItemOrgEntitlementSignature getItemOrgEntitlementsSignature(String itemId, String purchaserAccountId) {
        return queryFirst("select entitlements, signature from item_org_entitlements where item_id = ? and purchaser_account_id = ?",
                row -> new GWItemOrgEntitlementSignature(row.getString(1), row.getString(2)), itemId, purchaserAccountId);
    }

    /** A page of the users of an org in the order of sortField, with the filters that are not null. */
    public List<GWUser> getAccountUsers(String accountId, int start, int num, String sortField, boolean descending,
            String username, String fullName, String email, String fullNameLike, GWUserRole role, GWUserLevel level,
            Timestamp createdAfter, Timestamp createdBefore) {
        // The conditions and values arrays line up by index. Each non-null value adds its
        // condition and one parameter, and enums are sent by name.
        String[] conditions = {"account_id = ?", "username = ?", "full_name = ?", "email = ?", "full_name ilike ?",
            "role = ?", "level = ?", "created > ?", "created < ?"};
        Object[] values = {accountId, username, fullName, email, fullNameLike, role == null ? null : role.name(),
            level == null ? null : level.name(), createdAfter, createdBefore};
        // where true lets every condition begin with and, whether or not any are added.
        StringBuilder sql = new StringBuilder("select username, full_name, email, role, level from users where true");
        List<Object> params = new ArrayList<Object>();
        // Example: with only accountId a1 and role account_admin set, the SQL gets "and account_id
        // = ? and role = ?" and the params are a1, account_admin.
        for (int i = 0; i < conditions.length; i++) {
            if (values[i] != null) {
                sql.append(" and ").append(conditions[i]);
                params.add(values[i]);
            }
        }
        // The sort field is spliced into the SQL text rather than bound, so only letters, digits
        // and underscores are accepted. A null sortField throws a NullPointerException here.
        if (!sortField.matches("\\w+")) {
            throw new IllegalArgumentException("Invalid sort field: " + sortField);
        }
        // offset and limit bind after the filter parameters. Example: start 20 and num 10 return
        // the 21st to 30th rows.
        sql.append(" order by ").append(sortField).append(descending ? " desc" : "").append(" offset ? limit ?");
        params.add(start);
        params.add(num);
        return query(sql.toString(), row -> new GWUser(row.getString(1), row.getString(2), row.getString(3),
                row.getString(4) == null ? null : GWUserRole.valueOf(row.getString(4)),
                row.getString(5) == null ? null : GWUserLevel.valueOf(row.getString(5))), params.toArray());
    }
}
