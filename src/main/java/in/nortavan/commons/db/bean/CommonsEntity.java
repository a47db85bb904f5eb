/*
 * Maps entity classes to table and column names by reflecting over their declared fields and the
 * @Entity, @Id, @Column, @Transient and @TransientOnUpdate annotations. Each static method takes
 * the class explicitly, and its instance twin passes getClass(), so callers can work from either a
 * Class or an object. A column name is the field name unless @Column gives one. The id helpers
 * read and write the id value through Reflection, using the name found for the @Id field.
 */
package in.nortavan.commons.db.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import in.nortavan.commons.db.annotation.Column;
import in.nortavan.commons.db.annotation.Entity;
import in.nortavan.commons.db.annotation.Id;
import in.nortavan.commons.db.annotation.Transient;
import in.nortavan.commons.db.annotation.TransientOnUpdate;
import in.nortavan.commons.util.Reflection;
import in.nortavan.commons.util.Strings;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for entities. The ID column of an entity is marked with the {@link Id} annotation.
 */
public class CommonsEntity {

    @JsonIgnore
    public static void getColumnNames(List<String> list, Class<?> entity, boolean ignoreId,
                               boolean ignoreTransientOnUpdate) {
        Class<?> superclass = entity.getSuperclass();
        if (superclass != null && entity != CommonsEntity.class) {
            getColumnNames(list, superclass, ignoreId, ignoreTransientOnUpdate);
        }
        Field[] fields = entity.getDeclaredFields();
        for (Field field : fields) {
            // Transient fields and compiler-generated synthetic fields are always skipped; id
            // fields and update-only transient fields are skipped only when their flag asks for
            // it.
            if (field.isAnnotationPresent(Transient.class)
                    || (ignoreId && field.isAnnotationPresent(Id.class))
                    || field.isSynthetic()
                    || (ignoreTransientOnUpdate && field.isAnnotationPresent(TransientOnUpdate.class))) {

                continue;
            }
            String columnName = field.getName();

            if (field.isAnnotationPresent(Column.class)) {
                columnName = field.getAnnotation(Column.class).name();
            }

            list.add(columnName);
        }
    }

    @JsonIgnore
    public static List<String> getColumnNames(Class<?> entity, boolean ignoreId,
                                       boolean ignoreTransientOnUpdate) {
        List<String> list = new ArrayList<String>();
        getColumnNames(list, entity, ignoreId, ignoreTransientOnUpdate);
        return list;
    }

    @JsonIgnore
    public List<String> getColumnNames(boolean ignoreId, boolean ignoreTransientOnUpdate) {
        return getColumnNames(this.getClass(), ignoreId, ignoreTransientOnUpdate);
    }

    @JsonIgnore
    public static String getEntityName(Class<?> entity) {
        // Falls back to the fully qualified class name, such as "com.example.User", when no
        // @Entity annotation gives a name.
        String entityName;
        entityName = entity.getName();

        if (entity.isAnnotationPresent(Entity.class)) {
            entityName = (entity.getAnnotation(Entity.class)).name();
        }
        return entityName;
    }

    @JsonIgnore
    public String getEntityName() {
        return getEntityName(this.getClass());
    }

    @JsonIgnore
    public static String getAnnotatedColumnName(Class<?> entity, Class<? extends Annotation> annotatedType) {

        // Scans from the given class upward and returns the first matching field, so a match in a
        // subclass wins over one in a parent. CommonsEntity's own fields are scanned only when it
        // is the class passed in, and the result is null when nothing matches.
        do {
            Field[] fields = entity.getDeclaredFields();

            for (Field field : fields) {
                if (field.isAnnotationPresent(Transient.class) || !field.isAnnotationPresent(annotatedType))
                    continue;

                String columnName = field.getName();

                if (field.isAnnotationPresent(Column.class)) {
                    columnName = field.getAnnotation(Column.class).name();
                }
                return columnName;
            }
            entity = entity.getSuperclass();
        } while (entity != null && entity != CommonsEntity.class);

        return null;
    }

    @JsonIgnore
    public String getAnnotatedColumnName(Class<? extends Annotation> annotatedType) {
        return getAnnotatedColumnName(this.getClass(), annotatedType);
    }

    @JsonIgnore
    public static Class<?> getAnnotatedColumnType(Class<?> entity, Class<? extends Annotation> annotatedType) {
        // Unlike getAnnotatedColumnName, only the fields declared by this exact class are checked,
        // so an annotated field inherited from a parent yields null.
        Field[] fields = entity.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Transient.class) || !field.isAnnotationPresent(annotatedType))
                continue;
            return field.getType();
        }
        return null;
    }

    @JsonIgnore
    public Class<?> getAnnotatedColumnType(Class<? extends Annotation> annotatedType) {
        return getAnnotatedColumnType(this.getClass(), annotatedType);
    }

    @JsonIgnore
    public static boolean isAnnotatedColumnPresent(Class<?> entity, Class<? extends Annotation> annotatedType) {
        // Reads the annotation on the class itself, not on any of its fields.
        return entity.isAnnotationPresent(annotatedType);
    }

    @JsonIgnore
    public boolean isAnnotatedColumnPresent(Class<? extends Annotation> annotatedType) {
        return isAnnotatedColumnPresent(this.getClass(), annotatedType);
    }

    @JsonIgnore
    public static String getIdColumnName(Class<?> entity) {
        return getAnnotatedColumnName(entity, Id.class);
    }

    @JsonIgnore
    public String getIdColumnName() {
        return getIdColumnName(this.getClass());
    }

    @JsonIgnore
    public static boolean isIdColumnPresent(Class<?> entity) {
        // The @Id field's resolved column name is what gets tested, so a @Column rename is checked
        // rather than the field name.
        return !Strings.isEmpty(getIdColumnName(entity));
    }

    @JsonIgnore
    public boolean isIdColumnPresent() {
        return isIdColumnPresent(this.getClass());
    }

    @JsonIgnore
    public static boolean isColumnExist(Class<?> entity, String anyColumnName) {
        // Both ignore flags are false here, so id and update-only transient columns count as
        // existing.
        List<String> columnNames = getColumnNames(entity, false, false);
        if (null == columnNames) {
            return false;
        }
        return columnNames.contains(anyColumnName);
    }

    @JsonIgnore
    public boolean isColumnExist(String anyColumnName) {
        return isColumnExist(this.getClass(), anyColumnName);
    }

    public long getEntityId() throws
            IllegalAccessException, InvocationTargetException, NoSuchMethodException,
            NoSuchFieldException {
        // The id column name, including any @Column rename, is what is handed to Reflection as the
        // property name.
        Object value = Reflection.getProperty(this, getIdColumnName());
        Long longValue = null;
        // Only Long and String values convert: 42L gives 42 and "42" gives 42. "abc" prints the
        // parse error and gives 0, and null or any other type, such as Integer, also gives 0.
        if (value instanceof Long) {
            longValue = (Long) value;
        } else if (value instanceof String) {
            try {
                longValue = Long.parseLong(value.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (null != longValue) {
            return longValue;
        }
        return 0;
    }

    public void setEntityId(long value) throws
            IllegalAccessException, InvocationTargetException, NoSuchMethodException,
            NoSuchFieldException {
        // The long is boxed to a Long before it reaches Reflection.setProperty, under the same id
        // column name used by getEntityId.
        Reflection.setProperty(this, getIdColumnName(), value);
    }
}
