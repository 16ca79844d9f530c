// Stand-in for the xUtils 2 library, written from the app's calls: a query DbUtils runs.
package com.lidroid.xutils.db.sqlite;

/**
 * Builds a query for one entity class: conditions go into a WhereBuilder with ? placeholders,
 * toSql renders the SELECT text and getArgs gives the bound values.
 */
public class Selector {
    private final Class<?> type;
    private WhereBuilder where;
    private String orderBy;
    private int limit = -1;
    private int offset;

    private Selector(Class<?> type) {
        this.type = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector expr(String column, String op, Object value) {
        where = where == null ? WhereBuilder.b(column, op, value) : where.and(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = '"' + column + '"' + (desc ? " DESC" : "");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return type;
    }

    public String toSql(String table) {
        StringBuilder s = new StringBuilder("SELECT * FROM ").append(table);
        if (where != null) {
            s.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            s.append(" ORDER BY ").append(orderBy);
        }
        if (limit >= 0 || offset > 0) {
            s.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        return s.toString();
    }

    public String[] getArgs() {
        return where == null ? null : where.getArgs();
    }
}
