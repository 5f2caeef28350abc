package app.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateCalculator {

	// portal "added" time -> d/M/yyyy
	public String normalizeDate(String added) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(added);
			return new SimpleDateFormat("d/M/yyyy").format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return added;
		}
	}

	// whole days from date to today, both d/M/yyyy
	public long daysBetween(String date, String today) {
		SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy");
		try {
			long difference = format.parse(today).getTime() - format.parse(date).getTime();
			return Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
