/*
 * Static helpers that create, shift, compare and reformat date-time text, mostly in the
 * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" form, using SimpleDateFormat and Calendar in the
 * device's default zone and locale unless a locale is given. The gen_* methods format the current
 * time; the Add* methods parse a string, add through Calendar and format it back.
 * comparedateinterval and twoDatesBetweenTime return millisecond differences that the Sec and Min
 * wrappers divide down, while datetoint and datetimetoint pack the digits into a long so
 * DatetimeIsAfter can compare numerically. The convert methods swap day-first and year-first order
 * between dash or slash forms. No state is shared beyond TAG, and every call builds its own
 * formatter, so the methods have no required call order.
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class mymodel_date  {

	/**
	 * Log tag used by every Log call in this class.
	 */
	public static String TAG = "mm_date";
	/**
	 * Parses pdate with the full seconds pattern, adds one hour through Calendar so day, month and
	 * year roll over, and formats back with the same pattern; "23:30:00" on one day gives
	 * "00:30:00" on the next.
	 */
	public static String AddOnehour(String pdate){
		// trying parsing with the most complete format
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
		// A parse failure is only printed, and execution continues with d still null.
		try {
			d = df.parse(pdate);
			 		  System.out.println(d);

		} catch (ParseException e) {
			e.printStackTrace();
		}

        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.HOUR, 1);
        Log.i(TAG, "Time here " + c.getTime());

		pdate=df.format(c.getTime());
		Log.i(TAG, "return_value : " + pdate);
		return pdate;
	}

	/**
	 * Same steps as AddOnehour but adds hour_pass hours; a negative value moves back, so
	 * "10:00:00" with -3 gives "07:00:00".
	 */
	public static String AddXhour(String pdate, int hour_pass){
		// trying parsing with the most complete format
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			d = df.parse(pdate);
			System.out.println(d);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.HOUR, hour_pass);
		Log.i(TAG, "Time here " + c.getTime());

		pdate=df.format(c.getTime());
		Log.i(TAG, "return_value : " + pdate);
		return pdate;
	}


	/**
	 * Adds day_pass days via DAY_OF_MONTH, which rolls into the next or previous month and year
	 * while keeping the time of day.
	 */
	public static String AddXday(String pdate, int day_pass){
		// trying parsing with the most complete format
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			d = df.parse(pdate);
			System.out.println(d);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_MONTH, day_pass);
		Log.i(TAG, "Time here " + c.getTime());

		pdate=df.format(c.getTime());
		Log.i(TAG, "return_value : " + pdate);
		return pdate;
	}

	/**
	 * Expects a dash-separated year-month-day string, returns the weekday name (French when lang
	 * is "fr", English for any other value) and, as a side effect, stores "<name>
	 * <day>/<month>/<year>" under the "datedayhuman" preference.
	 */
	public static String daysNameOfWeek(Context Context, String date, String lang){
		String[] date_this = mymodel_string.explode(date, "-");
		// Parts 2, 1 and 0 are reordered, so the stored text is day first with slashes.
		String date_sendemail= date_this[2] + "/" + date_this[1] + "/" + date_this[0];


		// Single-letter M and d accept both padded and unpadded months and days.
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-M-d");
		Date DateX = null;
		try {
			DateX = simpleDateformat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Formatting in English keeps the name equal to the English strings compared below,
		// whatever the device locale.
		SimpleDateFormat simpleDateformat1 = new SimpleDateFormat("EEEE", Locale.ENGLISH); // the day of the week spelled out completely

		String name = simpleDateformat1.format(DateX);


		if(lang.equals("fr")){

			if(name.equals("Sunday"))
				name="Dimanche";
			if(name.equals("Monday"))
				name="Lundi";
			if(name.equals("Tuesday"))
				name="Mardi";
			if(name.equals("Wednesday"))
				name="Mercredi";
			if(name.equals("Thursday"))
				name="Jeudi";
			if(name.equals("Friday"))
				name="Vendredi";
			if(name.equals("Saturday"))
				name="Samedi";

		}

		String date_to_db = name + " " + date_sendemail;
		mymodel_pref.put_my_value_string_preference(Context, "datedayhuman", date_to_db);




		return name;

	}

	/**
	 * Integer division truncates toward zero, so 90500 ms gives 90 seconds.
	 */
	public static long comparedateintervalSec(String dateA, String dateB) {
		long milliseconds = comparedateinterval(dateA, dateB);
		return milliseconds  / 1000;
	}


	/**
	 * Returns whole minutes only; 150000 ms gives 150 seconds and then 2 minutes.
	 */
	public static long comparedateintervalMin(String dateA, String dateB) {
		Log.v(TAG, "comparedateintervalMin start");

		long milliseconds = comparedateinterval(dateA, dateB);
		long seconds = milliseconds / 1000;
		long minutes = seconds / 60;
		long hours = minutes /60;
		long days = hours /24;

		return minutes;
	}

	/**
	 * A new SimpleDateFormat uses the default zone, so both zones passed to shiftTimeZone are the
	 * default zone; the shifted date is then formatted as "dd-MM-yyyy HH:mm:ss".
	 */
	public static String transform_date_timezone(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String cc = sdf.format(date);
		Date dd = shiftTimeZone(date, sdf.getTimeZone(), TimeZone.getDefault());
		return sdf.format(dd);
	}

	/**
	 * Copies the wall-clock fields of d as read in tz1 into a second calendar and then gives that
	 * calendar tz2, so getTime computes the instant at which tz2 shows those same fields.
	 */
	public static Date shiftTimeZone(Date d, TimeZone tz1, TimeZone tz2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d);
		// Setting the zone after setTime makes the following get calls recompute the fields in
		// tz1.
		c1.setTimeZone(tz1);
		Calendar c2 = Calendar.getInstance();
		// Fields run from year down to millisecond; fields not listed, such as the zone offsets,
		// come from the calendar's zone.
		int[] constants = new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };
		for (int i : constants) {
			c2.set(i, c1.get(i));
		}
		c2.setTimeZone(tz2);
		System.out.println("........" + c2.getTimeZone());
		return c2.getTime();
	}


	/**
	 * Parses text laid out like Date.toString ("EEE MMM dd HH:mm:ss z yyyy") and returns that
	 * Date's toString, or an empty string when parsing fails; without a locale, the names must
	 * match the device's default locale.
	 */
	public static String convertDate (String dateInMilliseconds, String dateFormat) {
		Date LocalDateTime = null;

		String retoursave = "";

		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
		try {
			LocalDateTime = sdf.parse(dateInMilliseconds);
			retoursave = LocalDateTime + "";
		} catch (ParseException e) {
			e.printStackTrace();
		}


		return retoursave;
	}


/**
 * Returns dateB minus dateA in milliseconds, negative when dateA is later. On the same day only
 * the hours and minutes are compared; otherwise full date-times are parsed, with the pattern
 * picked by string length.
 */
public static long comparedateinterval(String dateA, String dateB) {

			Log.v(TAG, "comparedateinterval start");
			Log.v(TAG, "dateA : " + dateA);
			Log.v(TAG, "dateB : " + dateB);

			// Set when dateA is later than dateB, so the absolute difference below gets its sign
			// back.
			Boolean is_negatif = false;
			//se coupe des heures des dates


			String start_value_day = mymodel_string.substr(dateA, 0, 10);
			Log.v(TAG, "start_value_day 1 : " + start_value_day); // 07:58

			String end_value_day = mymodel_string.substr(dateB, 0, 10);
			Log.v(TAG, "end_value_day 1 : " + end_value_day); // 07:58
			// Compares the leading date parts (positions 0 to 10) of both strings; when equal,
			// only the time parts from position 11 onward are used.
			if (end_value_day.equals(start_value_day)) { // si c est la meme date lors del a comparaison

				Integer str_length = mymodel_string.StrLength(dateA);

				Integer str_lengthstart_value_day = mymodel_string.StrLength(dateB);


				String start_value_hour = mymodel_string.substr(dateA, 11, str_length);
				Log.v(TAG, "heure debut : ->" + start_value_hour + "<-"); // 07:58

				String end_value_hour = mymodel_string.substr(dateB, 11, str_lengthstart_value_day);
				Log.v(TAG, "heure fin : ->" + end_value_hour + "<-"); // 07:58


				// parse(String) may stop before the end of the text, so "HH:mm" reads "08:15:30"
				// as 08:15 and drops the seconds. Same-day "08:15:30" and "09:45:10" give 90
				// minutes, or 5400000 ms.
				SimpleDateFormat format = new SimpleDateFormat("HH:mm"); // trying parsing with the most complete format
				Date datstart_value_day = null;
				Date datend_value_day = null;
				try {
					datstart_value_day = format.parse(start_value_hour);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					datend_value_day = format.parse(end_value_hour);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				long milliseconds = 0;
				// Stays zero when either time fails to parse.
				if( datend_value_day != null &&  datstart_value_day != null) {
					milliseconds = datend_value_day.getTime() - datstart_value_day.getTime();
				}

				return milliseconds; // return milliseconds sinon on regrde plus bas
			} else { // date du jour pas egale

			Integer str_length = mymodel_string.StrLength(dateA);


				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				// A 16-character dateA has no seconds, so the minute pattern is used for it.
				if(str_length == 16) {
					format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
				}

				Integer str_lengthstart_value_day = mymodel_string.StrLength(dateB);

				//coupe la chaine a n min si taille maximum depasse est >
				if (str_lengthstart_value_day > str_length) {
					// dateB is cut to dateA's length and its length is then fixed at 16, so
					// format1 always becomes the minute pattern here, which reads the leading
					// minutes and ignores any trailing seconds.
					dateB = mymodel_string.substr(dateB, 0, str_length);
					str_lengthstart_value_day = 16;
				}

				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				if(str_lengthstart_value_day == 16) {
					format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
				}


				Date datstart_value_day = null;
				Date datend_value_day = null;
				try {
					// An empty dateA ends the comparison with 0 before any parsing.
					if(dateA.equals("")) {
						return 0;
					}
					datstart_value_day = format.parse(dateA);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				try {

					// If dateA did not parse, the current time from gen_date is used as the start
					// instead.
					if(datstart_value_day == null) {

						String start_value_day_3 = gen_date();

						datstart_value_day = format.parse(start_value_day_3);
						Log.d("HERE", "date1  est nul ldonc elle prend valeur de date en cours : " + start_value_day_3);

					}
					// A parse failure of dateB jumps to the catch and the method ends with 0.
					datend_value_day = format1.parse(dateB);

					long milliseconds1 = datstart_value_day.getTime();
					long milliseconds2 = datend_value_day.getTime();
					if (milliseconds1 > milliseconds2) {
						is_negatif = true;
					}

					// Abs followed by the sign flip equals milliseconds2 minus milliseconds1, that
					// is, dateB minus dateA.
					long milliseconds = Math.abs(milliseconds1 - milliseconds2);
					if (is_negatif) {
						milliseconds = 0 - milliseconds;
					}
					return milliseconds;
				} catch (ParseException e) {
					e.printStackTrace();
				}

				return 0;

			}
		}


		/**
		 * Splits a duration into days, hours and minutes with French unit words and drops the
		 * seconds. 5400000 ms gives "1 heure 30 min. " and 90000000 ms gives "1 jours 1 heures 0
		 * min.".
		 */
		public static String millitodayhourmin(long milliseconds){

			long seconds = milliseconds / 1000;
			long minutes = seconds / 60;
			long hours = minutes / 60;

			long days = hours / 24;
			hours = hours % 24;
			minutes = minutes % 60; // tout en ensemble
			String return_value = days + " jours " +  hours + " heures " + minutes + " min.";

			// Under one day the days are left out, and "heures" is used only for more than one
			// hour; when the minutes are also zero, only the hours remain, so 0 ms gives "0
			// heure".
			if (days == 0) {
				if(hours>1) {
					return_value = hours + " heures " + minutes + " min. ";
				}else{
					return_value = hours + " heure " + minutes + " min. ";

				}
				if(minutes == 0) {
					if (hours > 1) {
						return_value = hours + " heures";
					} else {
						return_value = hours + " heure";
					}
				}

			}


			return return_value;
		}


	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" into the long yyyyMMddHHmmss (14 digits), which grows with time
	 * and so can be compared numerically; null or empty gives 0.
	 */
	public static long datetoint(String retoursave){
		Log.d(TAG, "Fonction datetoint");

		if(retoursave == null)retoursave = "";

		if(retoursave.equals("")) return 0;

		Log.d(TAG, "datetoint value : " + retoursave);



		String[] count_sep = retoursave.split(" ");

		int LengthExplSpace = count_sep.length;

		// split drops trailing empty strings, so input made only of spaces gives length 0 and is
		// stopped here.
		if(LengthExplSpace == 0) {
			Log.e(TAG, "count_sep est 0 arret : " + retoursave);
			return 0;
		}

		// Needs both a date token and a time token, and exactly three date parts and three time
		// parts, for the concatenation below.
		String yearM = count_sep[0];
		String dayyM = count_sep[1];

		String[] sep_YM = yearM.split("-");
		String[] tab_h = dayyM.split(":");
		yearM = sep_YM[0] + sep_YM[1] + sep_YM[2] + tab_h[0] +  tab_h[1] +  tab_h[2] ;

		// Strips every non-digit, such as a stray character left in a part, before Long.parseLong.
		yearM = yearM.trim().toString().replaceAll("[\\D]", "");
		Log.d(TAG, "finishstring : =>" + yearM + "<=");
		long res_return = 0;
		try {
			// The inner catch takes any parse failure, leaving 0 as the result.
			try {
				res_return= Long.parseLong(yearM) ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG, "return_long : " + res_return);
		} catch(NumberFormatException e) {
			System.out.println("Could not parse " + e);
		}


		return res_return;
	}

	public static  String timeConversion(int totalSeconds) {

		final int MINUTES_IN_AN_HOUR = 60;
		final int SECONDS_IN_A_MINUTE = 60;

		int seconds = totalSeconds % SECONDS_IN_A_MINUTE;
		int totalMinutes = totalSeconds / SECONDS_IN_A_MINUTE;
		int minutes = totalMinutes % MINUTES_IN_AN_HOUR;
		int hours = totalMinutes / MINUTES_IN_AN_HOUR;

		String return_value = "";

		if(hours > 0) {
			return_value = hours + " heures " + minutes + " minutes " + seconds + " seconds";
		}
		if(hours <= 0) {
			return_value = minutes + " minutes " + seconds + " seconds";
		}

			return return_value;
	}



	/**
	 * Returns true only when date1 is strictly later than date2 by datetimetoint's numbers; a
	 * 19-character date1 first loses its seconds by being cut to 16 characters.
	 */
	public static  Boolean DatetimeIsAfter(String date1, String date2) {

		Boolean ok_return = false;
		// date 1 de base
		int length_1 = date1.length();
		int length_2 = date2.length();
		Log.d(TAG, "length_1 : " + length_1);
		if(length_1 == 19){
			date1 = mymodel_string.substr(date1, 0, 16);
			Log.d(TAG, " date 1 raccourcie : " + date1);
		}

		Log.d(TAG, "length_2 : " + length_2);


		// datetimetoint yields 14 digits for a full date-time, 12 digits without seconds and 14
		// digits for a date alone, so the digit count depends on how each input is written.
		long date_1_int = datetimetoint(date1);
		long date_2_int = datetimetoint(date2);

		if(date_1_int > date_2_int){
			ok_return = true;
		}else{
			ok_return = false;
		}
		return ok_return;
	}


	/**
	 * A lenient form of datetoint: a missing time token becomes "00:00:00", and missing minutes or
	 * seconds become empty strings. "yyyy-MM-dd" gives yyyyMMdd000000, "yyyy-MM-dd HH:mm" gives
	 * yyyyMMddHHmm and empty input gives 0.
	 */
	public static long datetimetoint(String retoursave){
		Log.d(TAG, "Fonction datetoint date => " + retoursave);

		if(retoursave == null)retoursave = "";

		if(retoursave.equals("")) {
			Log.e(TAG, "Attention date vide ! => " + retoursave);
			return 0;
		}

		String[] count_sep = retoursave.split(" ");
		String yearM = count_sep[0];
		String dayyM = "";

		try {
			// Indexing past the end throws, and the catch supplies midnight.
			dayyM = count_sep[1];

		} catch (Exception e) {
			e.printStackTrace();
			dayyM = "00:00:00";
		}


		String[] sep_YM = yearM.split("-");
		String[] tab_h = dayyM.split(":");


		int LengthHmS = tab_h.length;
		Log.d(TAG, "LengthHmS : =>" + LengthHmS + "<=");

		String s = "";
		String m = "";
		String h = "";


		if(LengthHmS > 0){
			h = tab_h[0];
			if(LengthHmS > 1){
				m = tab_h[1];
			}

			if(LengthHmS > 2){
				s = tab_h[2];
			}
		}

		// The date part must still split into three dash-separated parts.
		yearM = sep_YM[0] + sep_YM[1] + sep_YM[2] + h +  m +  s ;

		yearM = yearM.trim().toString().replaceAll("[\\D]", "");
		Log.d(TAG, "finishstring : =>" + yearM + "<=");
		long res_return = 0;
		try {
			try {
				res_return= Long.parseLong(yearM) ;
			} catch (Exception e) {
				System.out.println("Could not parse 1 " + e);
				e.printStackTrace();
			}
			Log.d(TAG, "return_long : " + res_return);
		} catch(NumberFormatException e) {
			System.out.println("Could not parse " + e);
		}


		return res_return;
	}





	/**
	 * Current time as 14 digits, yyyyMMddHHmmss, produced by removing the dashes, the space and
	 * the colons from the full pattern.
	 */
	public static String gen_date_num(){
		SimpleDateFormat tarihFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date bugun = new Date();
		String saat = tarihFormat.format(bugun);
		saat = saat.replace("-", "");
		saat = saat.replace(" ", "");
		saat = saat.replace(":", "");

		return saat;
	}


		/**
		 * Milliseconds from dateStart to now, positive when dateStart is in the past; 0 for empty
		 * input or a parse failure.
		 */
		public static Long twoDatesBetweenTimeNow(String dateStart){

			if(dateStart.equals("")) return 0l;

			String dateFormat = "yyyy-MM-dd HH:mm:ss";
			int length= mymodel_string.StrLength(dateStart);

			// A 16-character input has no seconds, so the minute pattern is chosen.
			if(length ==16){
				dateFormat = "yyyy-MM-dd HH:mm";
			}

			long difference = 0;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);


			Date d1 ;
			try {
				d1 = simpleDateFormat.parse(dateStart);

				Date d2 = new Date();
				difference = d2.getTime() - d1.getTime();
				//millisecond to hour

				int numOfDays = (int) TimeUnit.MILLISECONDS.toDays(difference);
				int hours = (int) TimeUnit.MILLISECONDS.toHours(difference);

				int hours2 = (int) (TimeUnit.DAYS.toHours(numOfDays) - hours);
				long min = TimeUnit.MILLISECONDS.toMinutes(difference);
				long min2 = TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(difference)) - hours;
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return difference;
		}

	/**
	 * Whole minutes from dateStart to dateStop, truncated toward zero; 150000 ms gives 2.
	 */
	public static Long twoDatesBetweenTimeMin(String dateStart, String dateStop) {


		long difference = twoDatesBetweenTime( dateStart,  dateStop);

		long seconds = difference/1000;
		Log.v(TAG, "compare_time_sec : " + seconds);


		long compare_time_min = seconds/60;

		return compare_time_min;
	}

		/**
		 * dateStop minus dateStart in milliseconds using the seconds pattern, negative when
		 * dateStop is earlier. Only dateStart is checked for empty; an unparsable dateStop goes
		 * through the catch and yields 0.
		 */
		public static Long twoDatesBetweenTime(String dateStart, String dateStop){

			if(dateStart.equals("")) return 0l;

			//HH converts hour in 24 hours format (0-23), day calculation
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date d1 = null;
			Date d2 = null;
			long difference = 0;

			try {
				d1 = format.parse(dateStart);
				d2 = format.parse(dateStop);

				//in milliseconds
				difference = d2.getTime() - d1.getTime();

				int numOfDays = (int) TimeUnit.MILLISECONDS.toDays(difference);
				int hours = (int) TimeUnit.MILLISECONDS.toHours(difference);

				int hours2 = (int) (TimeUnit.DAYS.toHours(numOfDays) - hours);
				long min = TimeUnit.MILLISECONDS.toMinutes(difference);
				long min2 = TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(difference)) - hours;
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return difference;
		}

	/**
	 * Takes the token after the first space, removes its colons and passes the digits to
	 * StrToLong, so "14:05:30" becomes "140530".
	 */
	public static Long ConvertDateTimeToTimeLong(String mDate){
		String[] mDate_exp = mymodel_string.explode(mDate, " ");
		long long_hour = 0l;
		int length = mDate_exp.length;
		if(length>0){
			String time = mDate_exp[1];
			time = mymodel_string.StrReplace(time, ":", "");
			long_hour = mymodel_json.StrToLong(time);

		}
		return long_hour;
	}

	/**
	 * Subtracts hourBefore from the hour of the time token and joins it with the minutes, dropping
	 * the seconds. "14:05:30" with 1 gives "1305"; the hour is not zero-padded, and "00:30" with 1
	 * gives "-130".
	 */
	public static Long ConvertDateTimeToTimeLongLess(String mDate, int hourBefore){

		Log.v(TAG, "ConvertDateTimeToTimeLongLess start");
		String[] mDate_exp = mymodel_string.explode(mDate, " ");

		long long_hour = 0l;
		int length = mDate_exp.length;
		if(length>0){
			String time = mDate_exp[1];

			String hour = "";
			String min = "";
			int HH = 0;
			// If the time does not split into hour and minute, the exception is printed and HH
			// stays 0.
			try {
				String[] hour_min = mymodel_string.explode(time, ":");
				hour = hour_min[0];
				min = hour_min[1];
				HH = mymodel_json.StrToInt(hour);
				Log.v(TAG, "hour_session : " + HH);
				HH = HH - hourBefore;
				Log.v(TAG, "hour_session moins une heure : " + HH);

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.v(TAG, "hour_session : " + min);
			Log.v(TAG, "min_session : " + min);

			String time_session_T = HH + min;

			Log.v(TAG, "time_session_T : " + time_session_T);

			long_hour = mymodel_json.StrToLong(time_session_T);
		}


		return long_hour;
	}



	public static String gen_hour_min() {
		SimpleDateFormat tarihFormat = new SimpleDateFormat("HH:mm");
		Date bugun = new Date();
		String saat = tarihFormat.format(bugun);
		return saat;
	}

	public static String gen_date_min() {
		SimpleDateFormat tarihFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date bugun = new Date();
		String saat = tarihFormat.format(bugun);

		return saat;
	}


	/**
	 * Formats now to the minute and parses it back to drop the seconds, adds one hour and returns
	 * Date.toString text, the layout that convertDate and transform_date read.
	 */
	public static String gen_date_min_futur() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = null;
		String t = "";
		//1. add a hour to current date
		Date d2 = new Date();
		t = df.format(d2);
		try {
			d = df.parse(t);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.HOUR, 1);

		String checkin = "" + c.getTime();

		return checkin;

	}



	/**
	 * Current date-time in the full seconds pattern, which comparedateinterval also uses as its
	 * fallback start time.
	 */
	public static String gen_date() {
		SimpleDateFormat tarihFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date bugun = new Date();
		String saat = tarihFormat.format(bugun);

		return saat;
	}

	public static String gen_date_fr() {
		SimpleDateFormat tarihFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		Date bugun = new Date();
		String saat = tarihFormat.format(bugun);

		return saat;
	}

	/**
	 * Current time plus two hours in the full seconds pattern; the format-and-parse round trip
	 * drops the milliseconds.
	 */
	public static String gen_date_two() {
		//1. get a String date
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d2 = new Date();
		String t = df.format(d2);
		//2. convert the String
		String d5 ="";
		try {
			Date d = df.parse(t);

			Calendar cal = new GregorianCalendar();
			cal.setTime(d);
			cal.add(Calendar.HOUR, 2);
			d5 = df.format(cal.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "return_date_two : " + d5);
		return d5;
	}


	/**
	 * First day of the current month at "00:00:00", built from the year and month of the formatted
	 * current date.
	 */
	public static String gen_date_start_month() {

			//2013-10-15 18:27:27
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date curDate = new Date(System.currentTimeMillis());
			String sessionstart = formatter.format(curDate);
			String[] vue = mymodel_string.ExplodeString(sessionstart, " ");
			sessionstart = vue[0];


			String[] day = mymodel_string.ExplodeString(sessionstart, "-");
			String year = day[0];
			String month = day[1];

			String return_value = year + "-" + month + "-" + "01" + " " + "00:00:00";

			return return_value;
		}

		public static String gen_date_end_month() {

			Calendar now = Calendar.getInstance();
			// getActualMaximum gives the month's real length, including the length of February in
			// leap years.
			now.set(Calendar.DATE, now.getActualMaximum(Calendar.DATE));
			Date lastDayOfTheMonth = now.getTime();


			String sessionstart_end = "";
			// Only the date part of this text is kept, and "23:59:59" is appended, so the 12-hour
			// "hh" in the pattern does not reach the result.
			sessionstart_end += (DateFormat.format("yyyy-MM-dd hh:mm:ss", lastDayOfTheMonth));
			String[] vue_end = mymodel_string.ExplodeString(sessionstart_end, " ");
			sessionstart_end = vue_end[0];

			String return_value = "";
			return_value = sessionstart_end;


			return_value += " " + "23:59:59";

			return return_value;
		}

		/**
		 * True when the current time is within the range, inclusive at both ends; false if either
		 * bound is empty. Precision is one second because the current time comes from gen_date.
		 */
		public static Boolean cur_date_is_in_range(String date_start, String date_end) {

			Boolean ok_return = false;
			if(date_start.equals("")) return ok_return;
			if(date_end.equals("")) return ok_return;
			String curDate = gen_date();

			Date cur_date = mymodel_string.StrToDate(curDate);
			Date date_strt = mymodel_string.StrToDate(date_start);
			Date date_fin = mymodel_string.StrToDate(date_end);

			Calendar currentDate = Calendar.getInstance();
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();

			currentDate.setTime(cur_date);
			cal1.setTime(date_strt);
			cal2.setTime(date_fin);

			currentDate.after(cal1);

			currentDate.equals(cal1);

			Boolean test_0 = false;
			Boolean test_1 = false;
			// Now counts as in range unless it is before the start or after the end, so a time
			// equal to either bound is inside.
			if(currentDate.before(cal1)){
				test_0 = true;
			}

			if(currentDate.after(cal2)){
				test_1 = true;
			}

			if(test_0 || test_1){
				ok_return = false;
			}else{
				ok_return = true;
			}

			return ok_return;
		}



		/**
		 * Adding to DAY_OF_YEAR rolls over into the next year, and only tomorrow's yyyy-MM-dd is
		 * returned.
		 */
		public static String gen_date_tomorrow() {
			//today

			Calendar cal = Calendar.getInstance();
			Date date = cal.getTime();

			//tomorrow
			cal.add(Calendar.DAY_OF_YEAR, 1);
			Date date1 = cal.getTime();

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


			String Now = dateFormat.format(date);
			String tomorrow = dateFormat.format(date1);

			return tomorrow;
		}

		public static String gen_date_only() {
			SimpleDateFormat tarihFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date bugun = new Date();
			String saat = tarihFormat.format(bugun);

			return saat;
		}

		/**
		 * Adds back_minute minutes to now, so a past time needs a negative value; -30 gives thirty
		 * minutes ago in "yyyy-MM-dd HH:mm".
		 */
		public static String gen_datetimeBack(int back_minute) {
			Date date = new Date();  // given date
			Calendar calendar = Calendar.getInstance(); // creates calendar
			calendar.setTime(date);   // assigns calendar to given date
			calendar.add(Calendar.MINUTE, back_minute);
			Date createdAtPlusLimit = calendar.getTime();

			SimpleDateFormat tarihFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String saat = tarihFormat.format(createdAtPlusLimit);

			return saat;
		}

	/**
	 * The returned value is t, today's date as yyyy-MM-dd.
	 */
	public static String gen_date_futur_only() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		String t = "";
		//1. add a hour to current date
		Date d2 = new Date();
		t = df.format(d2);
		try {
			d = df.parse(t);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.HOUR, 1);

		String checkin = t;

		return checkin;

	}

	public static String gen_time() {
			SimpleDateFormat tarihFormat = new SimpleDateFormat("HH:mm");
			Date bugun = new Date();
			String saat = tarihFormat.format(bugun);

			return saat;
		}


		/**
		 * Moves a year-first date with a time to day-first order joined by dashes, so "yyyy/MM/dd
		 * HH:mm" becomes "dd-MM-yyyy HH:mm"; input without a space returns "".
		 */
		public static String convertdatetime_to_french(String date){



		String date_0 = "";
		String time_0 = "";

			// containsIgnoreCase returns false for a null date, which leaves date_0 empty and ends
			// the method below.
			if (StringUtils.containsIgnoreCase(date, " ")) {
				String[] date_and_time = mymodel_string.ExplodeString(date, " ");
				date_0 = date_and_time[0];
				time_0 = date_and_time[1];

			}



		if(date_0.equals("")){
			Log.d(TAG, "date vide");
			return date_0;
		}

		String[] explodeDate = date_0.split("-");

		int CountTiret = mymodel_string.CounterCharacter(date_0, "-");
		int CountSlash = mymodel_string.CounterCharacter(date_0, "/");

		int LengthExplSpace = explodeDate.length;

		String[] count_sep;

		// The separator with more occurrences wins, and a tie falls back to the dash.
		if (CountSlash > CountTiret) {
			count_sep = date_0.split("/");
		} else {
			count_sep = date_0.split("-");
		}
		String new_value = date;
		if (LengthExplSpace > 0) {

			String test0 = count_sep[0];
			String test1 = count_sep[1];
			String test2 = count_sep[2];


			String test0length = test0;

			// Only a four-character first part is treated as a year; otherwise new_value starts
			// from the whole input before the time is appended.
			if (test0length.length() == 4) {
				new_value = test2 + "-" + test1 + "-" + test0;
			}
		} else {
			new_value = "";
		}




			new_value += " " + time_0;

		Log.d(TAG, "return_value : " + new_value);
		return new_value;
		}

	/**
	 * Reorders a year-first date, with or without a time, to day-first with dashes; empty input
	 * returns "".
	 */
	public static String convert_to_french(String date){


		String return_value = "";

		if(date.equals("")) 	return return_value;

		String return_value_0st= "";


		// Every non-null string contains the empty string, so this block runs for any input that
		// reaches it.
		if (StringUtils.containsIgnoreCase(date, "")){

			String[] explodeValue = date.split(" ");
			int lenth = explodeValue.length;
			String date_0 = "";
			String time_0 = "";

			// Only input with exactly one space is split into date and time; anything else leaves
			// date_0 empty, and since its first part then has no length, the input is returned
			// unchanged.
			if(lenth == 2) {
				date_0 = explodeValue[0];
				time_0 = explodeValue[1];
			}
			int CountTiret = mymodel_string.CounterCharacter(date_0, "-");
			int CountSlash = mymodel_string.CounterCharacter(date_0, "/");

			String[] count_sep;

			if (CountSlash > CountTiret) {
				count_sep = date_0.split("/");
			} else {
				count_sep = date_0.split("-");
			}

			int countsizesep = count_sep.length;


				if (countsizesep > 0) {

						String test0 = "";
						String test1 = "";
						String test2 = "";
						// Each part is read on its own, so a missing part becomes an empty string
						// instead of stopping the method.
						try {
							test0 = count_sep[0];
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							test1 = count_sep[1];
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							test2 = count_sep[2];
						} catch (Exception e) {
							e.printStackTrace();
						}

					if (test0.length() == 4) {
						return_value_0st = test2 + "-" + test1 + "-" + test0;
					} else {

						return_value_0st = date;
					}

					if(!time_0.equals("")){
						return_value = return_value_0st + " " + time_0;
					}else{
						return_value = return_value_0st;
					}

				}

		}


		return return_value ;
	}



		/**
		 * Moves a day-first date-time to year-first with dashes and keeps other dates in their
		 * order while replacing slashes by dashes; "dd/MM/yyyy HH:mm" becomes "yyyy-MM-dd HH:mm".
		 * The time token after the space is required.
		 */
		public static String convert_datetime_to_english(String date) {


		Log.d(TAG, "convert_datetime_to_english : " + date);
		date = mymodel_string.Trim(date);

		String date_0 = "";
		String time_0 = "";
		String new_value = "";




		if (StringUtils.containsIgnoreCase(date, "")) {
			Log.d(TAG, "chaine de caractere espace existe dans : " + date);
			String[] explodeSpace = date.split(" ");
			date_0 = explodeSpace[0];
			time_0 = explodeSpace[1];


			Log.d(TAG, "date_0 : " + date_0);

			Log.d(TAG, "time_0 : " + time_0);



			int CountTiret = mymodel_string.CounterCharacter(date_0, "-");
			int CountSlash = mymodel_string.CounterCharacter(date_0, "/");

			int LengthExplSpace = explodeSpace.length;


			Log.d(TAG, "length_explSpace : " + LengthExplSpace);
			Log.d(TAG, "CountTiret : " + CountTiret);
			Log.d(TAG, "CountSlash : " + CountSlash);


			String[] count_sep;

			if (CountSlash > CountTiret) {
				Log.d(TAG, "Explode par slash");
				count_sep = date_0.split("/");
			} else {
				Log.d(TAG, "Explode par tiret ");
				count_sep = date_0.split("-");
			}

			Log.d(TAG, "length_explSpace : " + LengthExplSpace);
			if (LengthExplSpace > 0) {
				Log.d(TAG, "explode ok : " + count_sep);
				String test0 = count_sep[0];
				String test1 = count_sep[1];
				String test2 = count_sep[2];
				Log.d(TAG, "test0 ok : " + test0);
				Log.d(TAG, "test1 ok : " + test1);
				Log.d(TAG, "test2 ok : " + test2);
				int test0length = test0.length();
				Log.d(TAG, "test0length ok : " + test0length);

				//2017-12-28
				if (test0length == 2) {
					Log.d(TAG, "date au format francais donc doit convertir : " + date);
					//date est au format francais ex 28/12/2017 //02-01-2018 16:00, donc conversion anglais
					new_value = test2 + "-" + test1 + "-" + test0;
					Log.d(TAG, "new_value : " + new_value);

				} else {
					Log.d(TAG, "date au format francais donc pas de conversion : " + date);
					new_value = test0 + "-" + test1 + "-" + test2;
					Log.d(TAG, "new_value : " + new_value);

				}
			}
		}
		Log.d(TAG, "returnn new_value : " + new_value +  " "  + time_0);
		return new_value + " " + time_0;
		}

	/**
	 * Converts a date without a time from day-first to year-first with dashes; "dd-MM-yyyy" gives
	 * "yyyy-MM-dd" and a year-first input comes back unchanged.
	 */
	public static String convert_to_english(String date){


				String return_value = "";

			Log.d(TAG, "convert_to_english : " + date);
				date = mymodel_string.Trim(date);

				if (StringUtils.containsIgnoreCase(date, "")) {

					Log.d(TAG, "chaine de caractere espace existe dans : " + date);

						int CountTiret = mymodel_string.CounterCharacter(date, "-");
						int CountSlash = mymodel_string.CounterCharacter(date, "/");
						String[] count_sep;
						String[] explodeDate = date.split("-");
						int LengthExplSpace = explodeDate.length;


						Log.d(TAG, "length_explSpace : " + LengthExplSpace);
						Log.d(TAG, "CountTiret : " + CountTiret);
						Log.d(TAG, "CountSlash : " + CountSlash);

						if (CountSlash > CountTiret) {
							Log.d(TAG, "Explode par slash : ");
							count_sep = date.split("/");
						} else {
							Log.d(TAG, "Explode par tiret : ");
							count_sep = date.split("-");
						}
					Log.d(TAG, "length_explSpace : " + LengthExplSpace);
						// LengthExplSpace counts the dash-separated parts, so an input with only
						// slashes has one part and returns "".
						if (LengthExplSpace > 1) {
							Log.d(TAG, "explode ok : " + count_sep);
							String test0 = count_sep[0];
							String test1 = count_sep[1];
							String test2 = count_sep[2];
							Log.d(TAG, "test0 ok : " + test0);
							Log.d(TAG, "test1 ok : " + test1);
							Log.d(TAG, "test2 ok : " + test2);
							int test0length = test0.length();
							Log.d(TAG, "test0length ok : " + test0length);


							//2017-12-28
							if (test0length == 2) {
								Log.d(TAG, "date au format francais donc doit convertir : " + date);
								//date est au format francais ex 28/12/2017
								String new_value = test2 + "-" + test1 + "-" + test0;
								Log.d(TAG, "new_value : " + new_value);
								return_value = new_value;
							} else {
								Log.d(TAG, "date au format francais donc pas de conversion : " + date);
								Log.d(TAG, "new_value : " + date);
								return_value = date;
							}
						}
					}
					return return_value;
				}

		/**
		 * Reads Date.toString text such as gen_date_min_futur's output by splitting on spaces:
		 * token 1 is the month name, token 2 the day and token 5 the year. The result is
		 * "dd-MM-yyyy"; the hour is read but not used.
		 */
		public static String transform_date(String date){
		String month_value = "";
		String day_value = "";
		String hour_value = "";
		String year_value = "";

		String return_value = "";
	//Sat Dec 14 11:36:48 PST 2013
		String[] detail_date = date.split(" ");

		month_value = detail_date [1]; // obtenir variable month et faire un switch avec jan =01
		Log.v(TAG, "month_value : " + month_value);
		// Maps English month abbreviations to two-digit numbers; any other text is passed on
		// unchanged.
		if(month_value.equals("Jan")) month_value = "01";
		if(month_value.equals("Feb")) month_value = "02";
		if(month_value.equals("Mar")) month_value = "03";
		if(month_value.equals("Apr")) month_value = "04";
		if(month_value.equals("May")) month_value = "05";
		if(month_value.equals("Jun")) month_value = "06";
		if(month_value.equals("Jul")) month_value = "07";
		if(month_value.equals("Aug")) month_value = "08";
		if(month_value.equals("Sep")) month_value = "09";
		if(month_value.equals("Oct")) month_value = "10";
		if(month_value.equals("Nov")) month_value = "11";
		if(month_value.equals("Dec")) month_value = "12";

		Log.v(TAG, "month_value c : " + month_value);

		day_value = detail_date [2];
		Log.v(TAG, "day_value : " + day_value);

		hour_value = detail_date [3];
		Log.v(TAG, "hour_value : " + hour_value);
		year_value = detail_date [5];


		return_value = day_value + "-" + month_value + "-" + year_value;
		// Any closing brace in the result is removed.
		return_value = return_value.replace("}", ""); // remove }

		Log.v(TAG, "date_value_return : " + return_value);
		return return_value;

	}




	/**
	 * Current time of day with milliseconds, "HH:mm:ss.SSS".
	 */
	public static String gen_time_sec_milli() {
			SimpleDateFormat tarihFormat = new SimpleDateFormat("HH:mm:ss.SSS");
			Date bugun = new Date();
			String saat = tarihFormat.format(bugun);
			return saat;
		}


}
