package in.nortavan.http;

/**
 * Interface for http callback
 * 
 */
public interface IHTTPCallBack {

	void resultService(String response, int requestCode);

	void error(String errorMsg);
}
