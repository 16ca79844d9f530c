// Stand-in for the xUtils 2 library, written from the app's calls: a WHERE clause with bound values.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    // A null value becomes IS NULL for "=", IS NOT NULL otherwise.
    public WhereBuilder and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(column).append('"');
        if (value == null) {
            sql.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            if (value instanceof Date) {
                value = ((Date) value).getTime();
            } else if (value instanceof Boolean) {
                value = (Boolean) value ? 1 : 0;
            }
            args.add(String.valueOf(value));
        }
        return this;
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
