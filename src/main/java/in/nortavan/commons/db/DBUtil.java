/*
 * Maps entity classes onto SQLite tables on Android by reflection. It builds CREATE TABLE
 * statements from declared fields, turns entity objects into ContentValues for inserts and
 * updates, and reads cursor rows back into new entity instances. Reads, updates and deletes are
 * filtered either by a map of column-to-value equality pairs or by a Criteria tree. For a Criteria
 * tree, toCriteriaString renders SQL text with ? placeholders and populateCriteriaValues walks the
 * same tree in the same order to fill the bind list, so the two walks must stay in step. Every
 * operation gets its database from DBHelper for the given Context, and the only state held here is
 * a lazily created shared instance.
 */
package in.nortavan.commons.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import in.nortavan.commons.db.annotation.ClientId;
import in.nortavan.commons.db.annotation.Id;
import in.nortavan.commons.db.annotation.Transient;
import in.nortavan.commons.db.bean.CommonsEntity;
import in.nortavan.commons.db.bean.ExtraPropertyData;
import in.nortavan.commons.db.criteria.Criteria;
import in.nortavan.commons.db.criteria.Criterion;
import in.nortavan.commons.db.criteria.Junction;
import in.nortavan.commons.db.criteria.LogicalExpression;
import in.nortavan.commons.db.criteria.Order;
import in.nortavan.commons.db.criteria.PropertyExpression;
import in.nortavan.commons.db.exception.DaoException;
import in.nortavan.commons.util.Collections;
import in.nortavan.commons.util.Reflection;
import in.nortavan.commons.util.Strings;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBUtil {
	/**
	 * Shared instance, created on the first getInstance call and then reused.
	 */
	private static DBUtil instance;

	private DBUtil() {
	};

	/**
	 * The Context argument is not used here; every call after the first returns the same object.
	 */
	public static DBUtil getInstance(Context context) {

		if (instance == null) {
			instance = new DBUtil();
		}
		return instance;
	}

	public long add(Context context, Object entity, Class<?> clazz)
			throws IllegalAccessException, IllegalArgumentException {
		String tableName = CommonsEntity.getEntityName(clazz);
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		ContentValues values = getContentValues(entity);
		return db.insert(tableName, null, values);
	}

	/**
	 * Reads a single entity, either by primary key when criteria is null or by the rendered
	 * criteria. Only the first matching row is mapped; null comes back when nothing matches.
	 */
	public CommonsEntity select(Context context, Class<?> entityClazz,
			Criteria criteria, long id) throws SQLException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException,
			NoSuchFieldException {
		String tableName = CommonsEntity.getEntityName(entityClazz);
		String idColumnName = CommonsEntity.getIdColumnName(entityClazz);
		List<String> columnNames = CommonsEntity.getColumnNames(entityClazz,
				false, false);
		List<String> args = new ArrayList<>();
		Cursor cursor = getCursor(context, tableName, args, columnNames,
				idColumnName, criteria, entityClazz, id);
		// The return inside the loop means at most one row is ever read.
		while (cursor.moveToNext()) {
			Object obj = setValueToObject(cursor, columnNames, entityClazz);
			return (CommonsEntity) obj;
		}
		return null;
	}

	/**
	 * Runs a caller-configured SQLiteQueryBuilder, so the tables and joins come from the builder.
	 * idColumnName is passed in the selection position of SQLiteQueryBuilder.query, so it becomes
	 * the WHERE expression. The columns argument controls the projection, but the mapping below
	 * uses the entity class's own column list.
	 */
	public List<? extends CommonsEntity> select(Context context,
			Class<?> entityClazz, SQLiteQueryBuilder builder,
			List<String> columns, String idColumnName)
			throws InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException,
			NoSuchFieldException {
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		Cursor cursor = builder.query(
				db,
				columns.toArray(new String[columns.size()]),
				idColumnName,
				null,
				null,
				null,
				null);
		List<CommonsEntity> list = new ArrayList<>();
		// Each mapped column must be present in the projection, because getValueFromCursor looks
		// it up by name in the cursor.
		List<String> columnNames = CommonsEntity.getColumnNames(entityClazz,
				false, false);
		while (cursor.moveToNext()) {
			Object obj = setValueToObject(cursor, columnNames, entityClazz);
			list.add((CommonsEntity) obj);
		}
		return (List<? extends CommonsEntity>) list;
	}

	/**
	 * Builds the selection and fills the caller's args list in place, then runs the query. With no
	 * criteria the row is picked by id. With criteria, the placeholders are bound from the tree.
	 * Example: criteria holding only an is_null expression binds nothing, so args stays empty and
	 * the selection is dropped.
	 */
	private Cursor getCursor(Context context, String tableName,
			List<String> args, List<String> columnNames, String idColumnName,
			Criteria criteria, Class<?> entityClazz, long id)
			throws SQLException {
		// Default filter used when no criteria is given; the id fills its single placeholder.
		String criteriaString = idColumnName + " = ?";
		if (criteria != null) {
			criteriaString = toCriteriaString(entityClazz, criteria);
			// A tree that renders to nothing becomes 1=1, which matches every row.
			if (Strings.isEmpty(criteriaString))
				criteriaString = "1=1";
		}
		if (criteria == null) {
			args.add(0, id + "");
		} else {
			populateCriteriaValues(args, entityClazz, criteria, 0);
		}
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		// The rendered string is used as the selection only when there are bind values. Otherwise
		// it is passed as groupBy when the criteria has group-bys, and as nothing when it has
		// none. With criteria null, args always holds the id, so the criteria branch of the
		// groupBy expression is not evaluated.
		Cursor cursor = db.query(tableName,
				columnNames.toArray(new String[columnNames.size()]),
				args.isEmpty() ? null : criteriaString,
				args.toArray(new String[args.size()]),
				!args.isEmpty() ? null : criteria.getGroupBys() == null
						|| criteria.getGroupBys().isEmpty() ? null
						: criteriaString, null,
				null);

		return cursor;
	}

	/**
	 * Same filtering as select, but every matching row is mapped and collected in cursor order.
	 */
	public List<? extends CommonsEntity> selectAll(Context context,
			Class<?> entityClazz, Criteria criteria, long id)
			throws SQLException, InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException,
			NoSuchFieldException {
		String tableName = CommonsEntity.getEntityName(entityClazz);
		String idColumnName = CommonsEntity.getIdColumnName(entityClazz);
		List<String> columnNames = CommonsEntity.getColumnNames(entityClazz,
				false, false);
		List<String> args = new ArrayList<>();
		Cursor cursor = getCursor(context, tableName, args, columnNames,
				idColumnName, criteria, entityClazz, id);

		List<CommonsEntity> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			Object obj = setValueToObject(cursor, columnNames, entityClazz);
			list.add((CommonsEntity) obj);
		}
		return (List<? extends CommonsEntity>) list;
	}

	/**
	 * Returns only primary-key values as Longs. With criteria null the selection stays null and
	 * the bind array is empty, so every row's id is returned.
	 */
	public List<? extends Object> selectAllId(Context context,
			Class<?> entityClazz, Criteria criteria) throws SQLException {
		String tableName = CommonsEntity.getEntityName(entityClazz);
		String idColumnName = CommonsEntity.getIdColumnName(entityClazz);
		Cursor cursor = null;
		List<String> args = new ArrayList<>();
		String criteriaString = null;
		if (criteria != null) {
			criteriaString = toCriteriaString(entityClazz, criteria);
			if (Strings.isEmpty(criteriaString))
				criteriaString = "1=1";
			populateCriteriaValues(args, entityClazz, criteria, 0);
		}
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		cursor = db.query(tableName,
				new String[] { idColumnName },
				criteriaString, // selection
				args.toArray(new String[args.size()]), // selectionArgs
				null, // groupBy
				null, // having
				null // orderBy
				);

		List<Object> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			// The id column is read with getLong whatever its declared Java type.
			list.add(cursor.getLong(cursor.getColumnIndex(idColumnName)));
		}
		return (List<? extends Object>) list;
	}

	/**
	 * Creates a fresh instance and fills one property per column from the cursor's current row.
	 * The caller must already have moved the cursor onto a row.
	 */
	public Object setValueToObject(Cursor cursor, List<String> columnNames,
			Class<?> entityClazz) throws InstantiationException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, NoSuchFieldException {
		Object obj = Reflection.getNewInstance(entityClazz);
		for (String colName : columnNames) {
			Object value = getValueFromCursor(obj, colName, cursor);
			Reflection.setProperty(obj, colName, value);
		}
		return obj;
	}

	/**
	 * The Java type of the target property picks the Cursor getter. When Reflection reports no
	 * type, null is returned and the property is set to null.
	 */
	private Object getValueFromCursor(Object obj, String colName, Cursor cursor)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, NoSuchFieldException {
		Class<?> fieldClazz = Reflection.getPropertyType(obj, colName);
		if (fieldClazz == null) {
			return null;
		}
		if (fieldClazz.equals(String.class)) {
			return cursor.getString(cursor.getColumnIndex(colName));
		} else if (fieldClazz.equals(int.class)
				|| fieldClazz.equals(Integer.class)) {
			return cursor.getInt(cursor.getColumnIndex(colName));
		} else if (fieldClazz.equals(long.class)
				|| fieldClazz.equals(Long.class)) {
			return cursor.getLong(cursor.getColumnIndex(colName));
		} else if (fieldClazz.equals(float.class)
				|| fieldClazz.equals(Float.class)) {
			return cursor.getFloat(cursor.getColumnIndex(colName));
		} else if (fieldClazz.equals(double.class)
				|| fieldClazz.equals(Double.class)) {
			return cursor.getDouble(cursor.getColumnIndex(colName));
		} else if (fieldClazz.equals(boolean.class)
				|| fieldClazz.equals(Boolean.class)) {
			// Booleans are read back as text. A stored "true" (any case) gives true; anything
			// else, including "1" or NULL, gives false. This matches the toString form written by
			// getContentValues.
			return Boolean.parseBoolean(cursor.getString(cursor
					.getColumnIndex(colName)));
		} else {
			// Any other property type, such as dates, is read as its stored string.
			return cursor.getString(cursor.getColumnIndex(colName));
		}
	}

	public int modify(Context context, Object entity,
			Map<String, String> whereConditions)
			throws IllegalAccessException, IllegalArgumentException {
		String whereClause = getWhereClause(whereConditions);
		String[] whereArgs = getWhereArgs(whereConditions);
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		ContentValues values = getContentValues(entity);
		// The table is derived from the entity's runtime class.
		return db.update(getTableName(entity.getClass()), values, whereClause,
				whereArgs);
	}

	/**
	 * The clause is used verbatim with no bind arguments, so it must carry literal values.
	 */
	public int modify(Context context, Object entity, String whereClause)
			throws IllegalAccessException, IllegalArgumentException {
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		ContentValues values = getContentValues(entity);
		return db.update(getTableName(entity.getClass()), values, whereClause,
				null);
	}

	/**
	 * Delegates with no extra columns, so only the class's own column list is written.
	 */
	public int modify(Context context, CommonsEntity entity,
			Criteria criteria, Class<? extends CommonsEntity> entityClazz)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, DaoException, NoSuchFieldException {
		return getModifySql(context, entity, entityClazz, criteria);
	}

	/**
	 * Despite the name, this runs the UPDATE and returns the number of rows changed. Rows are
	 * matched by the entity's own id when criteria is null, otherwise by the rendered criteria.
	 * exceptalCols names extra properties to write that are not already columns of the class.
	 */
	public int getModifySql(Context context, CommonsEntity entity,
			Class<?> entityClazz, Criteria criteria, String... exceptalCols)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, DaoException, NoSuchFieldException {
		String tableName = CommonsEntity.getEntityName(entityClazz);
		String idColumnName = CommonsEntity.getIdColumnName(entityClazz);
		List<String> columnNames = CommonsEntity.getColumnNames(entityClazz,
				true, true);
		List<String> args = new ArrayList<>();
		String criteriaString = idColumnName + " = ?";
		if (criteria != null) {
			criteriaString = toCriteriaString(entityClazz, criteria);
			if (Strings.isEmpty(criteriaString))
				criteriaString = "1=1";
		}
		// The bind list must be filled before the update, and its length must equal the number of
		// ? marks in criteriaString.
		preparedStatementForModify(entity, criteria, args);
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		ContentValues values = getContentValues(entityClazz, entity,
				columnNames, exceptalCols);
		return db.update(tableName, values, criteriaString,
				args.toArray(new String[args.size()]));
	}

	/**
	 * Fills args for an update. The entity's own id value fills the single id placeholder when
	 * there is no criteria; otherwise the values come from the tree. Any failure is wrapped in a
	 * DaoException carrying the original exception's text.
	 */
	public void preparedStatementForModify(CommonsEntity entity,
			Criteria criteria, List<String> args, ExtraPropertyData... extraPropertyData)
			throws DaoException {
		try {
			String idColumnName = entity.getIdColumnName();

			// ------ bind params to update
			if (criteria == null) {
				// The id value is bound at index 0, the only placeholder in the default "id = ?"
				// clause.
				preparedStatementSetValue(args,
						Reflection.getPropertyType(entity, idColumnName),
						Reflection.getProperty(entity, idColumnName), 0);
			} else {
				populateCriteriaValues(args, entity.getClass(), criteria, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DaoException(e.toString());
		}
	}

	/**
	 * Binds values for the top-level criterions in order; each call returns the next free index.
	 * Group-by, order and limit parts are rendered inline by toCriteriaString and bind nothing.
	 */
	private void populateCriteriaValues(List<String> args, Class<?> entityClazz,
			Criteria criteria, int startIndex) throws SQLException {
		List<Criterion> criterions = criteria.getCriterions();
		if (criterions != null && criterions.size() > 0) {
			for (int i = 0; i < criterions.size(); i++) {
				Criterion criterion = criterions.get(i);
				startIndex = populateCriterionValues(entityClazz, criterion,
						args, startIndex);
			}
		}
	}

	/**
	 * Dispatches on the runtime type of the criterion. Any other criterion type returns -1.
	 */
	private int populateCriterionValues(Class<?> entityClazz,
			Criterion criterion, List<String> args, int startIndex)
			throws SQLException {
		if (criterion instanceof LogicalExpression)
			return populateCriterionValues(entityClazz,
					(LogicalExpression) criterion, args, startIndex);
		else if (criterion instanceof PropertyExpression)
			return populateCriterionValues(entityClazz,
					(PropertyExpression) criterion, args, startIndex);
		else if (criterion instanceof Junction)
			return populateCriterionValues(entityClazz, (Junction) criterion,
					args, startIndex);
		return -1;
	}

	/**
	 * Binds the left side before the right, matching the order toCriterionStr renders them in.
	 */
	private int populateCriterionValues(Class<?> entityClazz,
			LogicalExpression logicalExpression, List<String> args,
			int startIndex) throws SQLException {
		startIndex = populateCriterionValues(entityClazz,
				logicalExpression.getLhs(), args, startIndex);
		startIndex = populateCriterionValues(entityClazz,
				logicalExpression.getRhs(), args, startIndex);
		return startIndex;
	}

	/**
	 * The number of values bound for each op must match the placeholders toCriterionStr emits.
	 * is_null and is_not_null bind none. between binds two. in binds one per value. The other ops
	 * bind one, unless they compare against another property. Example: in with 3 values at
	 * startIndex 2 fills indexes 2, 3 and 4 and returns 5.
	 */
	private int populateCriterionValues(Class<?> entityClazz,
			PropertyExpression propertyExpression, List<String> args,
			int startIndex) throws SQLException {
		String op = propertyExpression.getOp();
		String propertyName = propertyExpression.getPropertyName();
		String otherPropertyName = propertyExpression.getOtherPropertyName();
		if (op != null) {
			// Null checks render without a placeholder, so nothing is bound.
			if ("is_null".equals(op) || "is_not_null".equals(op)) {
			} else if ("equal".equals(op)) {
				// Mirrors the rendering's fallback to the id column; the name itself is not needed
				// for binding.
				if (Strings.isEmpty(propertyName))
					propertyName = CommonsEntity.getIdColumnName(entityClazz);
				if (Strings.isEmpty(otherPropertyName)) {
					Object value = propertyExpression.getValue1();
					// Unlike the branches below, equal tolerates a null value and binds a null
					// argument.
					preparedStatementSetValue(args,
							value != null ? value.getClass() : null, value,
							startIndex);
					startIndex = startIndex + 1;
				}
			} else if ("not_equal".equals(op)) {
				if (Strings.isEmpty(otherPropertyName)) {
					Object value = propertyExpression.getValue1();
					preparedStatementSetValue(args, value.getClass(), value,
							startIndex);
					startIndex = startIndex + 1;
				}
			} else if ("between".equals(op)) {
				Object value1 = propertyExpression.getValue1();
				preparedStatementSetValue(args, value1.getClass(), value1,
						startIndex);
				startIndex = startIndex + 1;
				Object value2 = propertyExpression.getValue2();
				preparedStatementSetValue(args, value2.getClass(), value2,
						startIndex);
				startIndex = startIndex + 1;
			} else if (">=".equals(op)) {
				if (Strings.isEmpty(otherPropertyName)) {
					Object value = propertyExpression.getValue1();
					preparedStatementSetValue(args, value.getClass(), value,
							startIndex);
					startIndex = startIndex + 1;
				}
			} else if (">".equals(op)) {
				if (Strings.isEmpty(otherPropertyName)) {
					Object value = propertyExpression.getValue1();
					preparedStatementSetValue(args, value.getClass(), value,
							startIndex);
					startIndex = startIndex + 1;
				}
			} else if ("<=".equals(op)) {
				if (Strings.isEmpty(otherPropertyName)) {
					Object value = propertyExpression.getValue1();
					preparedStatementSetValue(args, value.getClass(), value,
							startIndex);
					startIndex = startIndex + 1;
				}
			} else if ("<".equals(op)) {
				if (Strings.isEmpty(otherPropertyName)) {
					Object value = propertyExpression.getValue1();
					preparedStatementSetValue(args, value.getClass(), value,
							startIndex);
					startIndex = startIndex + 1;
				}
			} else if ("like".equals(op)) {
				Object value = propertyExpression.getValue1();
				preparedStatementSetValue(args, value.getClass(), value,
						startIndex);
				startIndex = startIndex + 1;
			} else if ("in".equals(op)) {
				// One argument per element, in array order, matching the ?,?,? list rendered for
				// IN.
				Object[] values = propertyExpression.getValues();
				for (int i = 0; i < values.length; i++) {
					Object value = values[i];
					preparedStatementSetValue(args, value.getClass(), value,
							startIndex);
					startIndex = startIndex + 1;
				}
			}
		}
		return startIndex;
	}

	/**
	 * Binds each child in order. When op is null nothing is bound, which matches toCriterionStr
	 * rendering nothing in that case.
	 */
	private int populateCriterionValues(Class<?> entityClazz, Junction junction,
			List<String> args, int startIndex) throws SQLException {
		String op = junction.getOp();
		List<Criterion> criterions = junction.getCriterions();
		if (op != null) {
			if (criterions.size() > 0) {
				for (int i = 0; i < criterions.size(); i++) {
					Criterion criterion = criterions.get(i);
					startIndex = populateCriterionValues(entityClazz,
							criterion, args, startIndex);
				}
			}
		}
		return startIndex;
	}

	/**
	 * Every branch stores value.toString(); attClass only chooses the branch. A null value is
	 * stored as a null argument. Callers here start at 0 on an empty list and step by one per
	 * value, so each insert lands at the end.
	 */
	private void preparedStatementSetValue(List<String> args, Class<?> attClass,
			Object value, int index) throws SQLException {
		if (value != null) {
			if (attClass.equals(String.class))
				args.add(index, value.toString());
			else if (attClass.equals(int.class)
					|| attClass.equals(Integer.class))
				args.add(index, value.toString());
			else if (attClass.equals(long.class) || attClass.equals(Long.class))
				args.add(index, value.toString());
			else if (attClass.equals(float.class)
					|| attClass.equals(Float.class))
				args.add(index, value.toString());
			else if (attClass.equals(double.class)
					|| attClass.equals(Double.class))
				args.add(index, value.toString());
			else if (attClass.equals(boolean.class)
					|| attClass.equals(Boolean.class))
				args.add(index, value.toString());
			else {
				// A java.sql.Date is also bound by its toString form.
				if (attClass.equals(Date.class))
					args.add(index, value.toString());
				else
					args.add(index, value.toString());
			}
		} else
			args.add(index, null);
	}

	/**
	 * Equality query built from the map; a null or empty map gives no WHERE clause and so returns
	 * all rows. The caller owns the returned cursor.
	 */
	public Cursor query(Context context, Class<?> clazz,
			Map<String, String> whereConditions, String[] columns,
			String groupBy, String having, String orderBy) {
		String whereClause = getWhereClause(whereConditions);
		String[] whereArgs = getWhereArgs(whereConditions);
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		Cursor cursor = db.query(getTableName(clazz), columns, whereClause,
				whereArgs, groupBy, having, orderBy);
		return cursor;
	}

	/**
	 * Same as the previous query, with an added LIMIT string passed straight to SQLite.
	 */
	public Cursor query(Context context, Class<?> clazz,
			Map<String, String> whereConditions, String[] columns,
			String groupBy, String having, String orderBy, String limit) {
		String whereClause = getWhereClause(whereConditions);
		String[] whereArgs = getWhereArgs(whereConditions);
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		Cursor cursor = db.query(getTableName(clazz), columns, whereClause,
				whereArgs, groupBy, having, orderBy, limit);
		return cursor;
	}

	/**
	 * Runs the SQL text as given, with no bind arguments; clazz does not affect it.
	 */
	public Cursor query(Context context, Class<?> clazz, String query) {
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		return db.rawQuery(query, null);
	}

	/**
	 * Same map-based filtering, but the FROM part comes from the caller's SQLiteQueryBuilder.
	 */
	public Cursor query(Context context, Class<?> clazz,
			SQLiteQueryBuilder sqLiteQueryBuilder,
			Map<String, String> whereConditions, String[] columns,
			String groupBy, String having, String orderBy, String limit) {
		String whereClause = getWhereClause(whereConditions);
		String[] whereArgs = getWhereArgs(whereConditions);
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		Cursor cursor = sqLiteQueryBuilder.query(db, columns, whereClause,
				whereArgs, groupBy, having, orderBy, limit);
		return cursor;
	}

	/**
	 * A null or empty map gives a null WHERE, which makes SQLiteDatabase.delete remove every row.
	 * Returns the number of rows deleted.
	 */
	public int delete(Context context, Class<?> clazz,
			Map<String, String> paramaters) {
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		String whereClause = getWhereClause(paramaters);
		String[] whereArgs = getWhereArgs(paramaters);
		return db.delete(getTableName(clazz), whereClause, whereArgs);
	}

	/**
	 * The argument is used as the entire WHERE clause text, with no bind arguments.
	 */
	public int delete(Context context, Class<?> clazz, String primaryKeyName) {
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		String whereClause = primaryKeyName;
		return db.delete(getTableName(clazz), whereClause, null);
	}

	/**
	 * Deletes by a list of ids. The ids are written as numeric literals into an IN list rather
	 * than bound, since they are longs. The result is the number of rows removed.
	 */
	public int delete(Class<? extends CommonsEntity> entityClazz,
			Context context, List<Long> ids) {
		String tableName = CommonsEntity.getEntityName(entityClazz);
		String idColumnName = CommonsEntity.getIdColumnName(entityClazz);
		String[] idStrings = new String[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			idStrings[i] = String.valueOf(ids.get(i));
		}
		String localIds = Collections.getCommaSeperatedStringFromArray(idStrings);
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		return db.delete(tableName, idColumnName + " IN ("
				+ localIds.toString() + ")", null);
	}

	/**
	 * A null WHERE deletes every row of the entity's table; returns the count removed.
	 */
	public int deleteAll(Class<? extends CommonsEntity> entityClazz,
			Context context) {
		String tableName = CommonsEntity.getEntityName(entityClazz);
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		return db.delete(tableName, null, null);
	}

	/**
	 * Deletes by id when criteria is null, otherwise by the rendered criteria. The criteria string
	 * is always passed as the selection, including when no values are bound.
	 */
	public int delete(Class<?> entityClazz, Context context,
			Criteria criteria, long id) throws DaoException, SQLException {
		String tableName = CommonsEntity.getEntityName(entityClazz);
		String idColumnName = CommonsEntity.getIdColumnName(entityClazz);
		List<String> args = new ArrayList<>();
		String criteriaString = idColumnName + " = ?";
		if (criteria != null) {
			criteriaString = toCriteriaString(entityClazz, criteria);
			if (Strings.isEmpty(criteriaString))
				criteriaString = "1=1";
		}
		preparedStatementForDelete(entityClazz, id, criteria, args);
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		return db.delete(tableName, criteriaString,
				args.toArray(new String[args.size()]));
	}

	/**
	 * Without criteria, the single id fills the "id = ?" placeholder at index 0.
	 */
	public void preparedStatementForDelete(Class<?> entityClazz, long ids,
			Criteria criteria, List<String> args) throws DaoException,
			SQLException {
		if (criteria == null) {
			args.add(0, ids + "");
		} else {
			populateCriteriaValues(args, entityClazz, criteria, 0);
		}
	}

	/**
	 * Walks keySet in the same order as getWhereClause, so the i-th value pairs with the i-th ?
	 * mark. An empty map gives null rather than an empty array.
	 */
	private String[] getWhereArgs(Map<String, String> whereConditions) {
		if (whereConditions == null)
			return null;
		int index = 0;
		String[] pairs = new String[whereConditions.size()];
		for (String field : whereConditions.keySet()) {
			pairs[index] = whereConditions.get(field);
			index++;
		}
		return pairs.length == 0 ? null : pairs;
	}

	/**
	 * Example: keys a and b give "a = ? AND b = ?". An empty map gives null, meaning no filter.
	 */
	private String getWhereClause(Map<String, String> whereConditions) {
		if (whereConditions == null)
			return null;
		StringBuffer pairs = new StringBuffer();
		int index = 0;
		for (String field : whereConditions.keySet()) {
			pairs.append(field).append(" = ?");
			if (index < whereConditions.size() - 1) {
				pairs.append(" AND ");
			}
			index++;
		}
		return pairs.toString().length() == 0 ? null : pairs.toString();
	}

	/**
	 * Collects field values from the runtime class upward through its superclasses. It stops
	 * before CommonsEntity, or at the top of the hierarchy for classes that don't extend it. Field
	 * names are the column keys, every value is stored as its toString form, and null becomes SQL
	 * NULL.
	 */
	public ContentValues getContentValues(Object object)
			throws IllegalAccessException, IllegalArgumentException {
		ContentValues values = new ContentValues();
		Class<?> current = object.getClass();
		do {
			for (Field field : current.getDeclaredFields()) {
				if (isValidProperty(field)) {
					field.setAccessible(true);
					// setAccessible is needed so private fields can be read.
					putNullOrValue(values, field.getName(),
							field.get(object) != null ? field.get(object)
									.toString() : null);
				}
			}
			current = current.getSuperclass();
			if (current == null)
				break;

		} while (current != CommonsEntity.class);
		return values;
	}

	/**
	 * Writes the named properties of the entity, read through Reflection, as strings. Extra names
	 * in exceptalCols are added only when the class has no column of that name, so a column is
	 * never written twice.
	 */
	private ContentValues getContentValues(Class<?> entityClazz,
			CommonsEntity entity, List<String> columnNames, String[] exceptalCols)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, NoSuchFieldException {
		ContentValues values = new ContentValues();
		for (String colName : columnNames) {
			Object obj = null;
			obj = Reflection.getProperty(entity, colName);
			putNullOrValue(values, colName, obj != null ? obj.toString()
					: null);
		}
		// exceptalCols comes from a varargs parameter, so with no extras it is an empty array and
		// the loop is skipped.
		for (String colName : exceptalCols) {
			if (!CommonsEntity.isColumnExist(entityClazz, colName)) {
				Object obj = null;
				obj = Reflection.getProperty(entity, colName);
				putNullOrValue(values, colName, obj != null ? obj.toString()
						: null);
			}
		}
		return values;
	}

	/**
	 * An explicit putNull makes an update set the column to NULL instead of leaving it out of the
	 * statement.
	 */
	public void putNullOrValue(ContentValues values, String key, String value) {
		if (value == null) {
			values.putNull(key);
		} else {
			values.put(key, value);
		}
	}

	public boolean isValidProperty(Field field) {
		if (field.getAnnotation(Transient.class) != null) {
			return false;
		}
		return true;
	}

	@SuppressLint("DefaultLocale")
	public String getTableName(Class<?> clazz) {
		return CommonsEntity.getEntityName(clazz);
	}

	public String getCreateQuery(Context context, Class<?> clazz) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE ").append(
				DBUtil.getInstance(context).getTableName(clazz));
		buffer.append(" (");
		do {
			for (Field field : clazz.getDeclaredFields()) {
				if (DBUtil.getInstance(context).isValidProperty(field)) {
					Annotation idAnnotation = field.getAnnotation(Id.class);
					Annotation clientId = field.getAnnotation(ClientId.class);
					buffer.append(field.getName()).append(" ");
					if (field.getType().getSimpleName().equals("int")
							|| field.getType().getSimpleName().equals("Integer")
							|| field.getType().getSimpleName().equals("long")
							|| field.getType().getSimpleName().equals("Long")) {
						buffer.append("INTEGER");
					} else if (field.getType().getSimpleName()
							.equals("double")
							|| field.getType().getSimpleName()
									.equals("Double"))
						buffer.append("REAL");
					else
						buffer.append("TEXT");
					if (idAnnotation != null)
						buffer.append(" PRIMARY KEY AUTOINCREMENT NOT NULL");
					if (clientId != null)
						buffer.append(" PRIMARY KEY NOT NULL");
					buffer.append(",");
				}
			}
			clazz = clazz.getSuperclass();
			if (clazz == null)
				break;
		} while (clazz != CommonsEntity.class);
		// Drops the trailing comma left by the last column before closing the list.
		String query = buffer.substring(0, buffer.toString().length() - 1)
				+ ")";

		return query;
	}

	/**
	 * Renders one criterion as SQL. Any other criterion type renders as null.
	 */
	private String toCriterionStr(Class<?> entityClazz, Criterion criterion) {
		if (criterion instanceof LogicalExpression)
			return toCriterionStr(entityClazz, (LogicalExpression) criterion);
		else if (criterion instanceof PropertyExpression)
			return toCriterionStr(entityClazz, (PropertyExpression) criterion);
		else if (criterion instanceof Junction)
			return toCriterionStr(entityClazz, (Junction) criterion);
		return null;
	}

	/**
	 * Wraps both sides in spaces joined by AND or OR; any other op renders an empty string.
	 */
	private String toCriterionStr(Class<?> entityClazz,
			LogicalExpression logicalExpression) {
		String str = "";
		String op = logicalExpression.getOp();
		String lhs = toCriterionStr(entityClazz, logicalExpression.getLhs());
		String rhs = toCriterionStr(entityClazz, logicalExpression.getRhs());
		if (op != null) {
			if ("and".equals(op)) {
				str = " " + lhs + " AND " + rhs + " ";
			} else if ("or".equals(op)) {
				str = " " + lhs + " OR " + rhs + " ";
			}
		}
		return str;
	}

	/**
	 * Property names are backtick-quoted and values become ? placeholders. When otherPropertyName
	 * is set, two columns are compared and no placeholder is emitted. Example: in on x with 3
	 * values gives " `x` IN(?,?,?) ".
	 */
	private String toCriterionStr(Class<?> entityClazz,
			PropertyExpression propExpression) {
		String str = "";
		String op = propExpression.getOp();
		String propertyName = propExpression.getPropertyName();
		String otherPropertyName = propExpression.getOtherPropertyName();
		if (op != null) {
			if ("is_null".equals(op)) {
				str = " `" + propertyName + "` IS NULL ";
			} else if ("is_not_null".equals(op)) {
				str = " `" + propertyName + "` IS NOT NULL ";
			} else if ("equal".equals(op)) {
				// An equal expression without a property name compares against the entity's id
				// column.
				if (Strings.isEmpty(propertyName))
					propertyName = CommonsEntity.getIdColumnName(entityClazz);
				str = Strings.isEmpty(otherPropertyName) ? " `" + propertyName
						+ "` = ? " : " `" + propertyName + "` = `"
						+ otherPropertyName + "` ";
			} else if ("not_equal".equals(op)) {
				str = Strings.isEmpty(otherPropertyName) ? " `" + propertyName
						+ "` <> ? " : " `" + propertyName + "` <> `"
						+ otherPropertyName + "` ";
			} else if ("between".equals(op)) {
				str = " `" + propertyName + "` BETWEEN ? AND ? ";
			} else if (">=".equals(op)) {
				str = Strings.isEmpty(otherPropertyName) ? " `" + propertyName
						+ "` >= ? " : " `" + propertyName + "` >= `"
						+ otherPropertyName + "` ";
			} else if (">".equals(op)) {
				str = Strings.isEmpty(otherPropertyName) ? " `" + propertyName
						+ "` > ? " : " `" + propertyName + "` > `"
						+ otherPropertyName + "` ";
			} else if ("<=".equals(op)) {
				str = Strings.isEmpty(otherPropertyName) ? " `" + propertyName
						+ "` <= ? " : " `" + propertyName + "` <= `"
						+ otherPropertyName + "` ";
			} else if ("<".equals(op)) {
				str = Strings.isEmpty(otherPropertyName) ? " `" + propertyName
						+ "` < ? " : " `" + propertyName + "` < `"
						+ otherPropertyName + "` ";
			} else if ("like".equals(op)) {
				str = " `" + propertyName + "` LIKE(?) ";
			} else if ("in".equals(op)) {
				str = " `" + propertyName + "` IN(";
				Object[] values = propExpression.getValues();
				for (int i = 0; i < values.length; i++) {
					if (i > 0) {
						str = str + ",?";
					} else {
						str = str + "?";
					}
				}
				str = str + ") ";
			}
		}
		return str;
	}

	/**
	 * Joins the children with AND for a conjunction and OR for a disjunction, inside parentheses.
	 * An empty list, or a null op, renders an empty string.
	 */
	private String toCriterionStr(Class<?> entityClazz, Junction crit) {
		String str = "";
		String op = crit.getOp();
		List<Criterion> criterions = crit.getCriterions();
		if (op != null) {
			String s = "";
			if ("conjunction".equals(op)) {
				s = "AND";
			} else if ("disjunction".equals(op)) {
				s = "OR";
			}
			if (criterions.size() > 0) {
				str = str + "" + " (";
				for (int i = 0; i < criterions.size(); i++) {
					Criterion criterion = criterions.get(i);
					if (i > 0) {
						str = str + " " + s + " ";
					}
					str = str + toCriterionStr(entityClazz, criterion);
				}
				str = str + ") ";
			}
		}
		return str;
	}

	/**
	 * Joins the top-level criterions with AND, then appends group-by columns as a bare backticked
	 * list, then ORDER BY, then LIMIT. All of it is returned as one string, so it travels in
	 * whatever argument the caller passes it as.
	 */
	private String toCriteriaString(Class<?> entityClazz, Criteria criteria) {
		String str = "";
		List<Criterion> criterions = criteria.getCriterions();
		if (criterions != null && criterions.size() > 0) {// condition check
			str = "";
			for (int i = 0; i < criterions.size(); i++) {
				Criterion criterion = criterions.get(i);
				if (i > 0) {
					str += " AND ";
				}
				str += toCriterionStr(entityClazz, criterion);
			}
		}
		List groupByList = criteria.getGroupBys();
		if (groupByList != null && groupByList.size() > 0) {
			// The group-by columns are appended with no GROUP BY keyword in front of them.
			str = str + "";
			for (int i = 0; i < groupByList.size(); i++) {
				String groupBy = (String) groupByList.get(i);
				if (i > 0) {
					str += ", ";
				}
				str = str + "`" + groupBy + "`";
			}
			str = str + " ";
		}
		List orderByList = criteria.getOrderBys();
		if (orderByList != null && orderByList.size() > 0) {
			str = str + " ORDER BY ";
			for (int i = 0; i < orderByList.size(); i++) {
				Order order = (Order) orderByList.get(i);
				String propertyName = order.getPropertyName();
				if (i > 0) {
					str += ", ";
				}
				str = str + "`" + propertyName + "`";
				if (!order.isAscending()) {
					str = str + " DESC";
				}
			}
			str = str + " ";
		}
		Integer firstResult = criteria.getFirstResult();
		Integer maxResults = criteria.getMaxResults();
		// SQLite reads "LIMIT a,b" as offset a and count b. Example: firstResult 10 and maxResults
		// 20 give " LIMIT 10,20 ", which skips 10 rows and returns up to 20. firstResult on its
		// own is ignored.
		if (firstResult != null && maxResults != null) {
			str = str + " LIMIT " + firstResult + "," + maxResults + " ";
		} else if (maxResults != null) {
			str = str + " LIMIT " + maxResults + " ";
		}

		return str;
	}

	/**
	 * Queries only the id column for the given ids and maps each row through setValueToObject
	 * before casting it.
	 */
	public List<Long> getLocalId(Class<? extends CommonsEntity> entityClazz, Context context, List<Long> ids)
			throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException {
		String tableName = CommonsEntity.getEntityName(entityClazz); 
		String idColumnName = CommonsEntity.getIdColumnName(entityClazz);
		
		List<Long> localIds = new ArrayList<>();
		List<String> columnNames = new ArrayList<>();
		columnNames.add(idColumnName);
	
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		// The ids are rendered as literal CSV, and the selection names a column literally called
		// id rather than idColumnName.
		Cursor cursor = db.query(tableName,columnNames.toArray(new String[columnNames.size()]), "id IN("+Strings.toCSV(ids)+")", null, null, null, null);
		while(cursor.moveToNext()){
			Object obj = setValueToObject(cursor, columnNames, entityClazz);
			localIds.add((Long)obj);
		}
		return localIds;
	}
}
