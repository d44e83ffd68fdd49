// Stand-in for the host platform's KSQL parser, built on JSqlParser; KSQL's IF [NOT] EXISTS (...) stmt [ELSE stmt]
// form is split here, the rest is parsed by JSqlParser. '?' in an INSERT's values is bound to its parameter;
// JSqlParser gives a one-value VALUES list as one parenthesised expression, which is unwrapped.
package kd.bos.ksql.parser;

import java.math.BigDecimal;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.ksql.dom.SqlDelete;
import kd.bos.ksql.dom.SqlSelect;
import kd.bos.ksql.dom.SqlTableSource;
import kd.bos.ksql.dom.expr.SqlBinaryOpExpr;
import kd.bos.ksql.dom.expr.SqlCharExpr;
import kd.bos.ksql.dom.expr.SqlDateTimeExpr;
import kd.bos.ksql.dom.expr.SqlDoubleExpr;
import kd.bos.ksql.dom.expr.SqlExistsExpr;
import kd.bos.ksql.dom.expr.SqlExpr;
import kd.bos.ksql.dom.expr.SqlIntExpr;
import kd.bos.ksql.dom.expr.SqlLongExpr;
import kd.bos.ksql.dom.expr.SqlNCharExpr;
import kd.bos.ksql.dom.expr.SqlVarRefExpr;
import kd.bos.ksql.dom.stmt.SqlAlterTableStmt;
import kd.bos.ksql.dom.stmt.SqlCreateIndexStmt;
import kd.bos.ksql.dom.stmt.SqlDeleteStmt;
import kd.bos.ksql.dom.stmt.SqlDropIndexStmt;
import kd.bos.ksql.dom.stmt.SqlDropTableStmt;
import kd.bos.ksql.dom.stmt.SqlExecStmt;
import kd.bos.ksql.dom.stmt.SqlIfStmt;
import kd.bos.ksql.dom.stmt.SqlInsertStmt;
import kd.bos.ksql.dom.stmt.SqlStmt;
import kd.bos.ksql.dom.stmt.SqlUpdateStmt;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.update.Update;

public class KSqlParser {

    private static final Pattern IF = Pattern.compile("(?is)^\\s*IF\\s+(NOT\\s+)?EXISTS\\s*\\(");

    /**
     * Splits KSQL's IF form into {"NOT " or "", subquery, true statement, else statement or null}; null for any other
     * statement.
     */
    public static String[] splitIf(String sql) {
        Matcher m = IF.matcher(sql);
        if (!m.find()) {
            return null;
        }
        int depth = 1;
        int i = m.end();
        boolean quoted = false;
        int elseAt = -1;
        int close = -1;
        for (; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')' && --depth == 0 && close < 0) {
                close = i;
                depth = 0;
            } else if (!quoted && close > 0 && depth == 0 && sql.regionMatches(true, i, " ELSE ", 0, 6)) {
                elseAt = i;
                break;
            }
        }
        String notPart = m.group(1) == null ? "" : "NOT ";
        String trueStmt = elseAt < 0 ? sql.substring(close + 1) : sql.substring(close + 1, elseAt);
        String elseStmt = elseAt < 0 ? null : strip(sql.substring(elseAt + 6));
        return new String[] {notPart, sql.substring(m.end(), close), strip(trueStmt), elseStmt};
    }

    private static String strip(String sql) {
        String s = sql.trim();
        return s.endsWith(";") ? s.substring(0, s.length() - 1).trim() : s;
    }

    public static SqlStmt parse(String ksql, Object... params) throws Exception {
        String sql = strip(ksql);
        String[] ifParts = splitIf(sql);
        if (ifParts != null) {
            PlainSelect select = (PlainSelect) CCJSqlParserUtil.parse(ifParts[1]);
            SqlSelect subQuery = new SqlSelect(new SqlTableSource(select.getFromItem().toString()), expr(select.getWhere()));
            SqlIfStmt ifStmt = new SqlIfStmt(sql, new SqlExistsExpr(ifParts[0] + "EXISTS (" + ifParts[1] + ")", subQuery,
                    !ifParts[0].isEmpty()));
            ifStmt.trueStmtList.add(parse(ifParts[2], params));
            if (ifParts[3] != null) {
                ifStmt.falseStmtList.add(parse(ifParts[3], params));
            }
            return ifStmt;
        }
        Statement st = CCJSqlParserUtil.parse(sql);
        if (st instanceof Insert) {
            Insert insert = (Insert) st;
            SqlInsertStmt stmt = new SqlInsertStmt(sql);
            stmt.insert.tableName = insert.getTable().getName();
            insert.getColumns().forEach(column -> stmt.insert.columnList.add(column.getColumnName()));
            int param = 0;
            for (Expression item : insert.getValues().getExpressions()) {
                Expression e = item instanceof Parenthesis ? ((Parenthesis) item).getExpression() : item;
                stmt.insert.valueList.add(e instanceof JdbcParameter && params != null && param < params.length
                        ? value(params[param++]) : expr(e));
            }
            return stmt;
        } else if (st instanceof Delete) {
            Delete delete = (Delete) st;
            return new SqlDeleteStmt(sql, new SqlDelete(delete.getTable().getName(), expr(delete.getWhere())));
        } else if (st instanceof Update) {
            Update update = (Update) st;
            return new SqlUpdateStmt(sql, new SqlDelete(update.getTable().getName(), expr(update.getWhere())));
        } else if (st instanceof Execute) {
            Execute exec = (Execute) st;
            SqlExecStmt stmt = new SqlExecStmt(sql, exec.getName());
            if (exec.getExprList() != null) {
                exec.getExprList().forEach(e -> stmt.paramList.add(expr((Expression) e)));
            }
            return stmt;
        } else if (st instanceof Alter) {
            return new SqlAlterTableStmt(sql, ((Alter) st).getTable().getName());
        } else if (st instanceof CreateIndex) {
            return new SqlCreateIndexStmt(sql, ((CreateIndex) st).getTable().getName());
        } else if (st instanceof Drop) {
            Drop drop = (Drop) st;
            if ("INDEX".equalsIgnoreCase(drop.getType())) {
                String table = drop.getName().getSchemaName();
                return new SqlDropIndexStmt(sql, table != null ? table : drop.getParameters().get(drop.getParameters().size() - 1));
            }
            return new SqlDropTableStmt(sql, drop.getName().getName());
        }
        return new SqlStmt(sql);
    }

    private static SqlExpr value(Object v) {
        if (v instanceof Integer) {
            return new SqlIntExpr((Integer) v);
        } else if (v instanceof Long) {
            return new SqlLongExpr((Long) v);
        } else if (v instanceof Double || v instanceof BigDecimal) {
            return new SqlDoubleExpr(((Number) v).doubleValue());
        } else if (v instanceof Date) {
            return new SqlDateTimeExpr("?", (Date) v);
        }
        return v == null ? new SqlExpr("null") : new SqlCharExpr("?", v.toString());
    }

    private static SqlExpr expr(Expression e) {
        if (e == null) {
            return null;
        } else if (e instanceof LongValue) {
            long v = ((LongValue) e).getValue();
            return v == (int) v ? new SqlIntExpr((int) v) : new SqlLongExpr(v);
        } else if (e instanceof DoubleValue) {
            return new SqlDoubleExpr(((DoubleValue) e).getValue());
        } else if (e instanceof StringValue) {
            StringValue s = (StringValue) e;
            return "N".equalsIgnoreCase(s.getPrefix()) ? new SqlNCharExpr(e.toString(), s.getValue())
                    : new SqlCharExpr(e.toString(), s.getValue());
        } else if (e instanceof DateTimeLiteralExpression) {
            String text = ((DateTimeLiteralExpression) e).getValue().replace("'", "");
            return new SqlDateTimeExpr(e.toString(), java.sql.Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text));
        } else if (e instanceof Column) {
            return new SqlVarRefExpr(e.toString());
        } else if (e instanceof BinaryExpression) {
            return new SqlBinaryOpExpr(e.toString());
        }
        return new SqlExpr(e.toString());
    }
}
