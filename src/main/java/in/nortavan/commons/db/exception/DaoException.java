package in.nortavan.commons.db.exception;

/**
 * 
 * Exception class for data access errors
 *
 */
public class DaoException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor with exception message
	 * @param message exception message
	 */
	public DaoException(String message)
	{
		super(message);
	}
	
}
