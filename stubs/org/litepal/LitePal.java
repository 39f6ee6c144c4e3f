package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for LitePal's entry point (org.litepal.LitePal). LitePal is not served by any
 * registry the build uses, so this is a small replacement over Android's SQLite holding only the
 * calls the app makes. All models live in one database file. Each model class gets a table, made
 * on first use, with a column per field (long, int and boolean as INTEGER, booleans as 0/1, String
 * as TEXT; static and transient fields skipped) and its @Column default; the field {@code id} is
 * the autoincrement primary key. Column names are quoted in the SQL built here, and words naming a
 * field in a where or order clause are quoted too, so a field named like an SQL keyword (desc)
 * works.
 */
public final class LitePal {
    private static final String WORDS = "\\b([A-Za-z_]\\w*)";
    private static final String FIRST_WORDS = "(?:^|,)\\s*([A-Za-z_]\\w*)";
    private static final Set<Class<?>> createdTables = new HashSet<>();
    private static SQLiteDatabase db;

    private LitePal() {}

    public static synchronized void initialize(Context context) {
        // The file name is fixed here; LitePal takes it, and the version, from litepal.xml.
        db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        createdTables.clear();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(null, conditions, null);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery(null, null, column);
    }

    public static FluentQuery select(String... columns) {
        return new FluentQuery(columns, null, null);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null, false);
    }

    /**
     * The first row of the table, or null when it is empty.
     */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> rows = query(modelClass, null, null, null, true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static <T extends LitePalSupport> void saveAll(Collection<T> models) {
        // Saved one at a time with no transaction, unlike LitePal's saveAll, which runs in one.
        for (T model : models) {
            model.save();
        }
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return updateAll(modelClass, values, "id = ?", String.valueOf(id));
    }

    /**
     * Updates the rows matching conditions (a where clause, then its ? args); none updates all.
     */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        Map<String, Object> columns = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            columns.put(entry.getKey(), entry.getValue());
        }
        return (int) write(modelClass, columns, conditions);
    }

    public static int delete(Class<?> modelClass, long id) {
        SQLiteStatement statement = db.compileStatement("DELETE FROM " + table(modelClass) + " WHERE \"id\" = ?");
        try {
            statement.bindLong(1, id);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Backs LitePalSupport.save: inserts the model (setting its id) while its id is 0, otherwise
     * updates its row. Null fields are left out, so an inserted row takes the column default.
     */
    public static boolean save(LitePalSupport model) {
        try {
            Map<String, Object> columns = new LinkedHashMap<>();
            Field idField = null;
            for (Field field : fields(model.getClass())) {
                if (field.getName().equals("id")) {
                    idField = field;
                } else if (field.get(model) != null) {
                    columns.put(field.getName(), field.get(model));
                }
            }
            long id = idField.getLong(model);
            if (id != 0) {
                return write(model.getClass(), columns, new String[]{"id = ?", String.valueOf(id)}) > 0;
            }
            id = write(model.getClass(), columns, null);
            if (id > 0) {
                idField.setLong(model, id);
            }
            return id > 0;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inserts columns as a new row when conditions is null (returning the row id), otherwise
     * updates the rows they match (returning the count).
     */
    private static long write(Class<?> modelClass, Map<String, Object> columns, String[] conditions) {
        List<String> names = new ArrayList<>();
        for (String name : columns.keySet()) {
            names.add("\"" + name + "\"");
        }
        List<Object> args = new ArrayList<>(columns.values());
        String sql;
        if (conditions == null) {
            sql = "INSERT INTO " + table(modelClass) + " (" + String.join(", ", names) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(names.size(), "?")) + ")";
        } else {
            sql = "UPDATE " + table(modelClass) + " SET " + String.join(" = ?, ", names) + " = ?";
            if (conditions.length > 0) {
                sql += " WHERE " + quoteNames(modelClass, conditions[0], WORDS);
                args.addAll(Arrays.asList(conditions).subList(1, conditions.length));
            }
        }
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (int i = 0; i < args.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
            }
            return conditions == null ? statement.executeInsert() : statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Reads rows back into new model objects. columns null reads every column; otherwise only the
     * id and the given columns, and the other fields keep the values the constructor gave them.
     */
    static <T> List<T> query(Class<T> modelClass, String[] columns, String[] conditions, String orderBy, boolean first) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (columns == null) {
            sql.append('*');
        } else {
            sql.append("\"id\"");
            for (String column : columns) {
                sql.append(", \"").append(column).append('"');
            }
        }
        sql.append(" FROM ").append(table(modelClass));
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            sql.append(" WHERE ").append(quoteNames(modelClass, conditions[0], WORDS));
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(quoteNames(modelClass, orderBy, FIRST_WORDS));
        }
        // No ORDER BY goes with LIMIT 1, so findFirst gets whichever row SQLite returns first;
        // LitePal orders by id.
        if (first) {
            sql.append(" LIMIT 1");
        }
        List<T> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql.toString(), args);
        try {
            while (cursor.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(row, cursor.getString(index));
                    } else if (type == boolean.class) {
                        field.setBoolean(row, cursor.getInt(index) != 0);
                    } else if (type == int.class) {
                        field.setInt(row, cursor.getInt(index));
                    } else {
                        // Every other field type is read as a long here; LitePal also maps float,
                        // double, Date and more.
                        field.setLong(row, cursor.getLong(index));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * The quoted table name of a model class, creating the table on its first use.
     */
    private static synchronized String table(Class<?> modelClass) {
        String name = "\"" + modelClass.getSimpleName() + "\"";
        if (createdTables.add(modelClass)) {
            // IF NOT EXISTS keeps an existing table as it is, so a field added later gets no
            // column; LitePal adds it when the version rises.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                if (field.getName().equals("id")) {
                    continue;
                }
                sql.append(", \"").append(field.getName()).append(field.getType() == String.class ? "\" TEXT" : "\" INTEGER");
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    // DDL takes no parameters, so the default is written as a quoted literal.
                    sql.append(" DEFAULT '").append(column.defaultValue().replace("'", "''")).append('\'');
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Quotes the words of a clause that pattern's group 1 finds and that name a field of the model.
     */
    private static String quoteNames(Class<?> modelClass, String clause, String pattern) {
        Set<String> names = new HashSet<>();
        for (Field field : fields(modelClass)) {
            names.add(field.getName().toLowerCase(Locale.ROOT));
        }
        Matcher matcher = Pattern.compile(pattern).matcher(clause);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String word = matcher.group(1);
            String found = matcher.group();
            if (names.contains(word.toLowerCase(Locale.ROOT))) {
                found = found.substring(0, matcher.start(1) - matcher.start()) + "\"" + word + "\"";
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(found));
        }
        return matcher.appendTail(out).toString();
    }
}
