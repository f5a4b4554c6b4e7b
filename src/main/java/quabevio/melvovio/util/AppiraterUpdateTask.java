package quabevio.melvovio.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.util.images.AsyncTask;

/**
 * Fetches the rating-prompt configuration (a JSON object) from the given URLs and keeps its
 * values in the "appirater" preferences; a URL that cannot be read leaves them as they were.
 */
public class AppiraterUpdateTask extends AsyncTask<String, Void, Void>
{
	@Override
	protected Void doInBackground( String... urls )
	{
		SharedPreferences prefs = QuabeVioApplication.getInstance().getSharedPreferences("appirater", Context.MODE_PRIVATE);
		for (String url : urls)
		{
			try (InputStream in = new URL(url).openStream())
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
				JSONObject config = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
				SharedPreferences.Editor editor = prefs.edit();
				for (Iterator<String> keys = config.keys(); keys.hasNext(); )
				{
					String key = keys.next();
					Object value = config.get(key);
					if (value instanceof Boolean)
						editor.putBoolean(key, (Boolean) value);
					else if (value instanceof Integer)
						editor.putInt(key, (Integer) value);
					else if (value instanceof Number)
						editor.putLong(key, ((Number) value).longValue());
					else
						editor.putString(key, String.valueOf(value));
				}
				editor.apply();
			}
			catch (Exception e)
			{
				// The configuration is optional: unreachable or malformed, the stored values stay.
			}
		}
		return null;
	}
}
