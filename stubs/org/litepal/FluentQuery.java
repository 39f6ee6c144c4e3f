package org.litepal;

import java.util.List;

/**
 * Stands in for LitePal's query chain (org.litepal.FluentQuery), which no registry the build uses
 * serves: it gathers what LitePal.where, order and select were given and runs it in find.
 */
public final class FluentQuery {
    private final String[] columns;
    private final String[] conditions;
    private final String orderBy;

    FluentQuery(String[] columns, String[] conditions, String orderBy) {
        this.columns = columns;
        this.conditions = conditions;
        this.orderBy = orderBy;
    }

    /**
     * Orders by a column, optionally followed by asc or desc.
     */
    public FluentQuery order(String column) {
        return new FluentQuery(columns, conditions, column);
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, columns, conditions, orderBy, false);
    }
}
