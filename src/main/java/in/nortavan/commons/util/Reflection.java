package in.nortavan.commons.util;

import in.nortavan.commons.db.bean.CommonsEntity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * 
 * Class for reflection related helper methods
 *
 */
public class Reflection
{

	/**
	 * Returns new instance of given class
	 * 
	 * @param clazz target class
	 * @return new instance of given class
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static Object getNewInstance(Class<?> clazz) throws InstantiationException, IllegalAccessException
	{
		return clazz.newInstance();
	}

	/**
	 * Set value in property of given object
	 * 
	 * @param object target object
	 * @param propertyName target property name
	 * @param value value to be set
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws NoSuchFieldException
	 */
	public static void setProperty(Object object, String propertyName, Object value) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, NoSuchFieldException
	{
		Class<?> objectClass = object.getClass();
		do
		{
			for (Field field : objectClass.getDeclaredFields())
			{
				if (field.getName().equalsIgnoreCase(propertyName))
				{
					field.setAccessible(true);
					field.set(object, value);
					return;
				}
			}
			objectClass = objectClass.getSuperclass();
		} while (objectClass != null && objectClass != CommonsEntity.class);
		throw new NoSuchFieldException(propertyName);
	}

	/**
	 * Returns property of given object
	 * 
	 * @param object target object
	 * @param propertyName property name
	 * @return property of type @Object
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws NoSuchFieldException
	 */
	public static Object getProperty(Object object, String propertyName) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, NoSuchFieldException
	{
		Class<?> objectClass = object.getClass();
		do
		{
			for (Field field : objectClass.getDeclaredFields())
			{
				if (field.getName().equalsIgnoreCase(propertyName))
				{
					field.setAccessible(true);
					return field.get(object) != null ? field.get(object).toString() : null;
				}
			}
			objectClass = objectClass.getSuperclass();
		} while (objectClass != null && objectClass != CommonsEntity.class);
		return null;
	}

	/**
	 * Returns class of given property
	 * 
	 * @param object target object
	 * @param propertyName property name
	 * @return type of property
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws NoSuchFieldException
	 */
	public static Class<?> getPropertyType(Object object, String propertyName) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, NoSuchFieldException
	{
		Class<?> objectClass = object.getClass();
		do
		{
			try
			{
				Field field = objectClass.getDeclaredField(propertyName);
				return field.getType();
			}
			catch (NoSuchFieldException e)
			{
				e.printStackTrace();
			}
			objectClass = objectClass.getSuperclass();
		} while (objectClass != null && objectClass != CommonsEntity.class);
		return null;
	}

	/**
	 * Set value in property if property exists
	 * 
	 * @param object target object
	 * @param propertyName target property name
	 * @param value value to be set
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws NoSuchFieldException
	 * */
	public static void setPropertyIfExists(Object object, String propertyName, Object value)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException
	{
		Class<?> objectClass = object.getClass();
		do
		{
			for (Field field : objectClass.getDeclaredFields())
			{
				if (field.getName().equalsIgnoreCase(propertyName))
				{
					field.setAccessible(true);
					field.set(object, value);
					return;
				}
			}
			objectClass = objectClass.getSuperclass();
		} while (objectClass != null && objectClass != CommonsEntity.class);
	}

}
