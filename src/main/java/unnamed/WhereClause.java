/*
 * Builds SQL WHERE text step by step alongside a list of parameters. conditionCount decides
 * whether the next condition needs an AND or OR connector. Each condition appends the column and
 * the operator, followed by a " ? " placeholder unless the operator is a null test or " IN (".
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

public class WhereClause extends ComparableObject {
    public MutableText sql;
    public ItemList parameters;
    public int conditionCount;

    public WhereClause() {
        this((String) null, (ItemList) null);
    }

    public WhereClause(OtString fieldName, ItemList parameters) {
        this(fieldName.value, parameters);
    }

    /**
     * Pre-existing parameters count as conditions, so with a two-element list the first appended
     * condition is preceded by a connector.
     */
    public WhereClause(String fieldName, ItemList parameters) {
        this.sql = new MutableText(fieldName);
        if (parameters != null) {
            this.parameters = parameters;
            int len = parameters.Length();
            this.conditionCount = len;
        } else {
            ItemList list = new ItemList();
            this.parameters = list;
            this.conditionCount = 0;
        }
    }

    public WhereClause(MutableText fieldName, ItemList parameters) {
        this(fieldName.buffer.toString(), parameters);
    }

    /**
     * On an empty clause, addEqualsCondition(7, "id") appends "id ==  ? " and adds 7 to the
     * parameters.
     */
    public final void addEqualsCondition(long parameterId, String columnName) {
        String op = " == ";
        String column = columnName;
        boolean append = true;
        appendCondition(column, op, append);
        parameters.addId(parameterId);
    }

    public final void addParamCondition(String columnName, long parameterId, String operator) {
        boolean append = true;
        appendCondition(columnName, operator, append);
        parameters.addId(parameterId);
    }

    public final void appendCondition(String columnName, String operator, boolean useAnd) {
        OtString column = new OtString(columnName);

        if (conditionCount > 0) {
            if (useAnd) {
                sql.appendString(" AND ");
            } else {
                sql.appendString(" OR ");
            }
        }

        sql.appendOTString(column);
        sql.appendString(operator);

        // Operators are matched first by reference and then by content; " IN (" leaves the list
        // open for the caller to complete.
        if (operator != " IS null" && !StringUtils.equals(operator, " IS null")) {
            if (operator != " IS NOT null" && !StringUtils.equals(operator, " IS NOT null")) {
                if (operator != " IN (" && !StringUtils.equals(operator, " IN (")) {
                    sql.appendString(" ? ");
                }
            }
        }

        // Counts every appended condition, including those without a placeholder, so the next one
        // gets a connector.
        conditionCount++;
    }
}
