package in.nortavan.commons.util;

import java.util.List;

/**
 * 
 * Class for list related helper methods
 *
 */
public class Collections
{

	/**
	 * Returns if list is empty
	 * 
	 * @param list to be checked
	 * @return true if list is null or empty
	 */
	public static boolean isListEmpty(List<?> list)
	{
		return list == null || list.isEmpty();
	}

	/**
	 * Returns comma seperated string from string array
	 * 
	 * @param input array of type @String
	 * @return comma seperated string
	 */
	public static String getCommaSeperatedStringFromArray(String[] input)
	{
		if (input != null && input.length >= 1)
		{
			StringBuilder builder = new StringBuilder();
			for (String next : input)
				builder.append("," + next);
			return builder.toString().substring(1);
		}
		return "";
	}

}
