/*
 * Reads the first object of a JSON result array into a single PackageCategory, copying whichever
 * fields are present. On null input or a parse error, the bean is returned with only the fields
 * set before the failure. Every path returns the bean, so callers never receive null.
 */
package in.nortavan.bulbulapplication.parsers;

import android.content.Context;
import android.util.Log;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.PackageCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagesListParser {
	private static final String TAG = "PackagesListParser";
	private Context context;
	private String jsonString;

	public PackagesListParser(Context context, String jsonString) {
		super();
		this.context = context;
		this.jsonString = jsonString;
	}

	public  PackageCategory parse() {
		PackageCategory packageCategory = new PackageCategory();
		if (jsonString != null) {
			try {

				JSONObject mainJSON = new JSONObject(jsonString);
				// An empty result array makes getJSONObject(0) throw, and the catch below then
				// returns a bean with no fields set.
				JSONArray books_list = mainJSON.getJSONArray("result");
				// Only the first entry of "result" is used
				JSONObject obj = books_list.getJSONObject(0);

				// A key present with a non-string value, such as a number or an array, is stored
				// as its JSON text.
				if (obj.has("stories") && obj.getString("stories") != null) {
					packageCategory.setStories(obj.getString("stories"));
				}
				if (obj.has("activities") && obj.getString("activities") != null) {
					packageCategory.setActivities(obj.getString("activities"));
				}
				if (obj.has("description") && obj.getString("description") != null) {
					packageCategory.setDescription(obj.getString("description"));
				}
				if (obj.has("videos") && obj.getString("videos") != null) {
					packageCategory.setVideos(obj.getString("videos"));
				}
				if (obj.has("id") && obj.getString("id") != null) {
					packageCategory.setId(obj.getString("id"));
				}
				if (obj.has("cover_page") && obj.getString("cover_page") != null) {
					packageCategory.setCover_page(obj.getString("cover_page"));
				}
				if (obj.has("title") && obj.getString("title") != null) {
					packageCategory.setTitle(obj.getString("title"));
				}
			} catch (JSONException e) {
				// Fields set before the failing read stay on the returned bean, and the context is
				// used only to look up this log message.
				Log.e(TAG,context.getResources().getString(R.string.json_parsing_issue), e);
			}
		}
		return packageCategory;
	}



}
