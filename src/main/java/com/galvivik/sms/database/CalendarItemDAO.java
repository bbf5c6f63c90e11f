package com.galvivik.sms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dates in CalendarItems are stored as whole seconds since the epoch, while the bean keeps them as
 * text.
 */
public class CalendarItemDAO {
	private DatabaseManager _dbManager = DatabaseManager.getInstance();

	public static final String TBL_CALENDARITEMS		= "CalendarItems";

	public static final String COL_UID				= "UID";
	public static final String COL_RECURRENCE_ID		= "Recurrence_ID";
	public static final String COL_DATE_START		= "Date_Start";
	public static final String COL_DATE_END			= "Date_End";
	public static final String COL_TITLE				= "Title";
	public static final String COL_DESCRIPTION		= "Description";
	public static final String COL_ATTENDEES			= "Attendees";
	public static final String COL_ORGANIZER			= "Organizer";
	public static final String COL_CONFIRMED			= "Confirmed";
	public static final String COL_SHOWED			= "Showed";
	public static final String COL_IS_TRIAL			= "Is_Trial";
	public static final String COL_IS_GENERATED		= "Is_Generated";

	/**
	 * Class constructor.
	 */
	public CalendarItemDAO() { }

	/**
	 * Generates a ContentValues object from the passed-in bean.
	 * @param bean The bean from which the ContentValues object is generated.
	 * @return ContentValues object containing the conversion of the bean.
	 */
	public ContentValues getContentValues(CalendarItemBean bean) {
		ContentValues val = new ContentValues();

		val.put(CalendarItemDAO.COL_UID, bean.getUID());
		val.put(CalendarItemDAO.COL_RECURRENCE_ID, bean.getRecurrence_ID());
		// The text date is parsed and its milliseconds divided by 1000. Both dates must be in
		// "MMMM, dd yyyy HH:mm" form, because an unparsable date returns null and getTime() then
		// throws.
		val.put(CalendarItemDAO.COL_DATE_START, bean.getDate_Start_asDate().getTime()/1000);
		val.put(CalendarItemDAO.COL_DATE_END, bean.getDate_End_asDate().getTime()/1000);
		val.put(CalendarItemDAO.COL_TITLE, bean.getTitle());
		val.put(CalendarItemDAO.COL_DESCRIPTION, bean.getDescription());
		val.put(CalendarItemDAO.COL_ATTENDEES, bean.getAttendees());
		val.put(CalendarItemDAO.COL_ORGANIZER, bean.getOrganizer());
		val.put(CalendarItemDAO.COL_CONFIRMED, bean.getConfirmed());
		val.put(CalendarItemDAO.COL_SHOWED, bean.getShowed());
		val.put(CalendarItemDAO.COL_IS_TRIAL, bean.getIs_Trial());
		val.put(CalendarItemDAO.COL_IS_GENERATED, bean.getIs_Generated());

		return val;
	}

	/**
	 * Returns null when either key is null or no row matches. The reads below use column
	 * positions, so they depend on the order of the projection.
	 */
	public CalendarItemBean getRecord(String UID, String recurrence_ID) {
		CalendarItemBean val = null;
		if (UID == null || recurrence_ID == null) return val;
		
		SQLiteDatabase db = _dbManager.getReadableDatabase();
		Cursor pCursor = db.query(TBL_CALENDARITEMS, new String[] { 
				CalendarItemDAO.COL_UID,
				CalendarItemDAO.COL_RECURRENCE_ID,
				CalendarItemDAO.COL_DATE_START,
				CalendarItemDAO.COL_DATE_END,
				CalendarItemDAO.COL_TITLE,
				CalendarItemDAO.COL_DESCRIPTION,
				CalendarItemDAO.COL_ATTENDEES,
				CalendarItemDAO.COL_ORGANIZER,
				CalendarItemDAO.COL_CONFIRMED,
				CalendarItemDAO.COL_SHOWED,
				CalendarItemDAO.COL_IS_TRIAL,
				CalendarItemDAO.COL_IS_GENERATED,
			},COL_UID + "=? AND " + COL_RECURRENCE_ID + "=?", 
			new String[] { UID, recurrence_ID },
			null, null, null, null);
		if (pCursor != null) {
			if (pCursor.moveToFirst() && pCursor.getCount() > 0) {
				val = new CalendarItemBean();
				val.setUID(pCursor.getString(0));
				val.setRecurrence_ID(pCursor.getString(1));
				// Stored seconds are multiplied back to milliseconds before being formatted as
				// text.
				val.setDate_Start(pCursor.getLong(2)*1000);
				val.setDate_End(pCursor.getLong(3)*1000);
				val.setTitle(pCursor.getString(4));
				val.setDescription(pCursor.getString(5));
				val.setAttendees(pCursor.getString(6));
				val.setOrganizer(pCursor.getString(7));
				val.setConfirmed(pCursor.getInt(8));
				val.setShowed(pCursor.getInt(9));
				val.setIs_Trial(pCursor.getInt(10));
				val.setIs_Generated(pCursor.getInt(11));
				// Load Attendees
				AttendeeDAO aDAO = new AttendeeDAO();
				// Attendees are loaded as a PersonDAO cursor rather than the bean's Attendees
				// text.
				val.cAttendees = aDAO.getPersons(val.getUID(), val.getRecurrence_ID());

			}
			pCursor.close();
		}
		db.close();
		return val;
	}
	
	/**
	 * Gets all records from the CalendarItems table, sorted by start date.
	 * @return Cursor object containing all records from the CalendarItems table.
	 */
	public Cursor getAll() {
		SQLiteDatabase db = _dbManager.getWritableDatabase();
		Cursor pCursor = null;
		pCursor = db.query(TBL_CALENDARITEMS, new String[] { 
				CalendarItemDAO.COL_UID,
				CalendarItemDAO.COL_RECURRENCE_ID,
				CalendarItemDAO.COL_DATE_START,
				CalendarItemDAO.COL_DATE_END,
				CalendarItemDAO.COL_TITLE,
				CalendarItemDAO.COL_DESCRIPTION,
				CalendarItemDAO.COL_ATTENDEES,
				CalendarItemDAO.COL_ORGANIZER,
				CalendarItemDAO.COL_CONFIRMED,
				CalendarItemDAO.COL_SHOWED,
				CalendarItemDAO.COL_IS_TRIAL,
				CalendarItemDAO.COL_IS_GENERATED,
				"rowid _id"
			},
			null, null, null, null,	CalendarItemDAO.COL_DATE_START, null);
		if (pCursor != null) { pCursor.moveToFirst(); }
		db.close();
		return pCursor;
	}

	/**
	 * Gets the records from the CalendarItems table that start within the given range, sorted by start date.
	 * Start and end dates are returned formatted as text.
	 * @return Cursor object containing the matching records from the CalendarItems table.
	 */
	public Cursor getAll(Date startDate, Date endDate) {
		// startDate and endDate must be non-null. Both bounds are converted to seconds and BETWEEN
		// includes them both. strftime with 'unixepoch' renders the stored seconds as "MM/DD/YYYY
		// HH:MM" in UTC. The results are aliased to the original column names so callers read them
		// by the usual names; the sort names the table's column, since the bare name is the text.
		SQLiteDatabase db = _dbManager.getWritableDatabase();
		Cursor pCursor = null;
		pCursor = db.query(TBL_CALENDARITEMS, new String[] { 
				CalendarItemDAO.COL_UID,
				CalendarItemDAO.COL_RECURRENCE_ID,
				"strftime('%m/%d/%Y %H:%M',"+CalendarItemDAO.COL_DATE_START+",'unixepoch') as "+CalendarItemDAO.COL_DATE_START,
				"strftime('%m/%d/%Y %H:%M',"+CalendarItemDAO.COL_DATE_END+",'unixepoch') as "+CalendarItemDAO.COL_DATE_END,
				CalendarItemDAO.COL_TITLE,
				CalendarItemDAO.COL_DESCRIPTION,
				CalendarItemDAO.COL_ATTENDEES,
				CalendarItemDAO.COL_ORGANIZER,
				CalendarItemDAO.COL_CONFIRMED,
				CalendarItemDAO.COL_SHOWED,
				CalendarItemDAO.COL_IS_TRIAL,
				CalendarItemDAO.COL_IS_GENERATED,
				"rowid _id"
			},
			CalendarItemDAO.COL_DATE_START + " BETWEEN ? AND ?", new String[] {
					String.valueOf(startDate.getTime()/1000), 
					String.valueOf(endDate.getTime()/1000)
			},
			null, null,	TBL_CALENDARITEMS + "." + CalendarItemDAO.COL_DATE_START, null);
		if (pCursor != null) { pCursor.moveToFirst(); }
		db.close();
		return pCursor;
	}

	/**
	 * Saves an array of beans to the CalendarItems table.
	 * @param items The beans to save into the table.
	 * @param deleteTable Indicates whether or not the table should be emptied before saving new records.
	 */
	public void insertFromArray(CalendarItemBean[] items, boolean deleteTable) {
		// A null array writes nothing and does not touch the table, even when deleteTable is true.
		if (items != null) {
			SQLiteDatabase db = _dbManager.getWritableDatabase();
			db.beginTransaction();
			try {

				if (deleteTable) { db.delete(TBL_CALENDARITEMS, null, null); }

				// BUILD New DB RECORDS
				for (int i=0; i<items.length; i++) {
					ContentValues val = getContentValues(items[i]);
					// insert returns -1 for a row it cannot store instead of throwing, so one bad row
					// is skipped and the rest still commit. A bean whose date does not parse throws,
					// and the whole batch is rolled back.
					db.insert(TBL_CALENDARITEMS, null, val);
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * Expects "Appointments" and "Attendees" objects, each with "COLUMNS" holding field names and
	 * "DATA" holding rows of values in that column order. Every bean is built before any write, so
	 * a JSONException returns false with the database unchanged. Items and attendees are saved in
	 * separate transactions, and deleteTables clears both tables first.
	 */
	public boolean insert(String json, boolean deleteTables) {
		JSONObject jo = null;
		
		try {
			jo = new JSONObject(json);
			
			JSONObject apt = jo.getJSONObject("Appointments");
			JSONArray CalendarItemBean_columns = apt.getJSONArray("COLUMNS");
			JSONArray CalendarItemBean_data = apt.getJSONArray("DATA");
	
			JSONObject att = jo.getJSONObject("Attendees");
			JSONArray AttendeeBean_columns = att.getJSONArray("COLUMNS");
			JSONArray AttendeeBean_data = att.getJSONArray("DATA");
			
			CalendarItemBean[] CalendarItemBeans = new CalendarItemBean[CalendarItemBean_data.length()];
			for (int i=0; i<CalendarItemBean_data.length(); i++) {
				CalendarItemBeans[i] = new CalendarItemBean(CalendarItemBean_columns, CalendarItemBean_data.getJSONArray(i));
	        }
			
			AttendeeBean[] AttendeeBeans = new AttendeeBean[AttendeeBean_data.length()];
			for (int i=0; i<AttendeeBean_data.length(); i++) {
				AttendeeBeans[i] = new AttendeeBean(AttendeeBean_columns, AttendeeBean_data.getJSONArray(i));
	        }
			
			CalendarItemDAO dao = new CalendarItemDAO();
			dao.insertFromArray(CalendarItemBeans, deleteTables);
			
			AttendeeDAO adao = new AttendeeDAO();
			adao.insertFromArray(AttendeeBeans, deleteTables);
		} catch (JSONException e) { return false; }
		return true;
	}
	
	/**
	 * Removes the one item matching UID and recurrence_ID, with its attendees, then imports json
	 * without clearing the tables, so json is expected to carry the replacement. If json fails to
	 * parse, the delete is not undone and false is returned.
	 */
	public boolean update(String json, String UID, String recurrence_ID) {
		SQLiteDatabase db = _dbManager.getWritableDatabase();
		db.delete(TBL_CALENDARITEMS, COL_UID + "=? and " + COL_RECURRENCE_ID + "=?", new String[] { UID, recurrence_ID });
		db.delete(AttendeeDAO.TBL_ATTENDEES, COL_UID + "=? and " + COL_RECURRENCE_ID + "=?", new String[] { UID, recurrence_ID });
		db.close();
		return insert(json, false);
	}
}
