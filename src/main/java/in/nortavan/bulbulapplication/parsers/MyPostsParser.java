/*
 * Turns a JSON response whose result array holds post objects into a list of Favourite beans, one
 * per accepted entry. parse walks the array and hands each object to getBooksListObject. That
 * method copies each field that is present into a new bean, and returns null to reject an entry
 * depending on the type given to the constructor. Keys missing from an object leave the matching
 * bean fields unset.
 */
package in.nortavan.bulbulapplication.parsers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostsParser {
	private static final String TAG = "MyPostsParser";
	private Context context;
	private String jsonString,type;
	
	public MyPostsParser(Context context, String jsonString,String type) {
		super();
		this.context = context;
		this.jsonString = jsonString;
		this.type=type;
	}

	/**
	 * Returns an empty list for null input, and also when result is missing or not an array.
	 * Entries are added as they are parsed, so a JSONException partway through keeps the entries
	 * before it and drops the rest.
	 */
	public List<Favourite> parse() {
		List<Favourite> books = new ArrayList<Favourite>();
		if (jsonString != null) {
			try {

				JSONObject mainJSON = new JSONObject(jsonString);
				JSONArray books_list = mainJSON.getJSONArray("result");
				for (int i = 0; i < books_list.length(); i++) {
					Favourite obj = getBooksListObject(books_list.getJSONObject(i));
					if (obj != null) {
						books.add(obj);
					}
				}

			} catch (JSONException e) {
				Log.e(TAG,context.getResources().getString(R.string.json_parsing_issue), e);
			}
		}
		return books;
	}

	private Favourite getBooksListObject(JSONObject obj) throws JSONException {
		Favourite book = new Favourite();

		// Activities without a focus area are skipped
		if(type.equalsIgnoreCase("activities_list_type")){
			if(obj.has("focus_area") && obj.getString("focus_area")!=null){
				// Only the value "no", in any case, rejects the entry, and parse then drops the
				// null. A missing focus_area keeps the entry, and so does any other value.
				if(obj.getString("focus_area").equalsIgnoreCase("no")){
					return null;
				}
			}
		}

		if (obj.has("id") && obj.getString("id") != null) {
			book.setId(obj.getString("id"));
		}
		if (obj.has("description") && obj.getString("description") != null) {
			book.setDescription(obj.getString("description"));
		}

		if (obj.has("language") && obj.getString("language") != null) {
			book.setLanguage(obj.getString("language"));
		}

		if (obj.has("thumbnail_url") && obj.getString("thumbnail_url") != null) {
			book.setThumbnail_url(obj.getString("thumbnail_url"));
		}

		if (obj.has("title") && obj.getString("title") != null) {
			book.setTitle(obj.getString("title"));
		}


		if (obj.has("created_at") && obj.getString("created_at") != null) {
			// getString turns a numeric JSON value into its text, so both 1500 and "1500" parse to
			// the same long.
			book.setCreated_at(Long.parseLong(obj.getString("created_at")));
		}

		if (obj.has("type") && obj.getString("type") != null) {
			book.setType(obj.getString("type"));
		}

		if (obj.has("url") && obj.getString("url") != null) {
			try {
				String data=obj.getString("url").trim();
				if(!TextUtils.isEmpty(data)){
					// "url" holds either a single url or a JSON array of urls
					if(data.charAt(0)=='['){
						// The array is read from the original key, not from the trimmed text. For
						// example, ["a.mp4","b.mp4"] becomes a two-item urls list, and url stays
						// unset.
						JSONArray array =obj.getJSONArray("url");
						ArrayList<String> urls = new ArrayList<>();
						for(int j=0;j<array.length();j++){
							urls.add(array.getString(j));
						}
						book.setUrlsList(urls);
					}else{
						// The untrimmed value is stored, so any surrounding spaces are kept.
						book.setUrl(obj.getString("url"));
					}
				}else{
					// A blank value such as "  " is still stored as the url.
					book.setUrl(obj.getString("url"));
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (obj.has("created_by") && obj.getString("created_by") != null) {
			book.setCreated_by(obj.getString("created_by"));
		}

		if (obj.has("curriculum_id") && obj.getString("curriculum_id") != null) {
			book.setCurriculum_id(obj.getString("curriculum_id"));
		}

		// getJSONObject throws when owner is not an object. That JSONException skips this entry's
		// remaining fields and reaches parse's catch, which ends the loop.
		if (obj.has("owner") && obj.getJSONObject("owner") != null) {
			JSONObject owner = obj.getJSONObject("owner");
			if (owner.has("name") && owner.getString("name") != null) {
				book.setOwner_Name(owner.getString("name"));
			}
			// A groups value that is an array or object is stored as its JSON text.
			if (owner.has("groups") && owner.getString("groups") != null) {
				book.setOwner_Groups(owner.getString("groups"));
			}
			if (owner.has("profile_picture") && owner.getString("profile_picture") != null) {
				book.setOwner_Profile_Picture(owner.getString("profile_picture"));
			}
			if (owner.has("location") && owner.getString("location") != null) {
				book.setOwner_Location(owner.getString("location"));
			}
		}

		if (obj.has("activity_link") && obj.getString("activity_link") != null) {
			book.setActivity_link(obj.getString("activity_link"));
		}
		if (obj.has("calendar_timestamp") && obj.getString("calendar_timestamp") != null) {
			book.setCalendar_timestamp(obj.getString("calendar_timestamp"));
		}

		return book;
	}



}
