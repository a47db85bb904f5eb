package in.nortavan.commons.db;

import android.content.Context;
import android.database.Cursor;

import in.nortavan.commons.db.bean.CommonsEntity;
import in.nortavan.commons.db.criteria.Criteria;
import in.nortavan.commons.db.criteria.CriteriaFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores and reads the entities of one class through DBUtil.
 */
public class EntityDaoImpl<T extends CommonsEntity> {

    private final Context context;
    private final Class<T> clazz;

    public EntityDaoImpl(Context context, Class<T> clazz) {
        this.context = context;
        this.clazz = clazz;
    }

    private DBUtil dbUtil() {
        return DBUtil.getInstance(context);
    }

    /**
     * Returns the new row id, or -1 if the insert was rejected.
     */
    public long add(T entity) throws Exception {
        return dbUtil().add(context, entity, clazz);
    }

    /**
     * Updates the rows the criteria selects and returns how many changed.
     */
    public int modify(T entity, Criteria criteria) throws Exception {
        return dbUtil().modify(context, entity, criteria, clazz);
    }

    @SuppressWarnings("unchecked")
    public List<T> select(Criteria criteria) throws Exception {
        return (List<T>) dbUtil().selectAll(context, clazz, criteria, 0);
    }

    public List<T> selectAll() throws Exception {
        return select(CriteriaFactory.create(clazz));
    }

    /**
     * Runs the SQL as given and reads every row into an entity.
     */
    @SuppressWarnings("unchecked")
    public List<T> rawQuery(String sql) throws Exception {
        List<T> list = new ArrayList<T>();
        List<String> columnNames = CommonsEntity.getColumnNames(clazz, false, false);
        Cursor cursor = dbUtil().query(context, clazz, sql);
        try {
            while (cursor.moveToNext()) {
                list.add((T) dbUtil().setValueToObject(cursor, columnNames, clazz));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public int deleteAll() {
        return dbUtil().deleteAll(clazz, context);
    }
}
