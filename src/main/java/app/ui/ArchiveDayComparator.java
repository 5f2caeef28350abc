package app.ui;

import com.android.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class ArchiveDayComparator implements Comparator<String> {
	public final Response.Listener<String> listener;

	public ArchiveDayComparator(Response.Listener<String> listener) {
		this.listener = listener;
	}

	// archive days are written by EpgEvent.fromJson as "dd MMMM yyyy"
	@Override
	public int compare(String first, String second) {
		SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
		try {
			return format.parse(first).compareTo(format.parse(second));
		} catch (ParseException e) {
			e.printStackTrace();
			return first.compareTo(second);
		}
	}
}
