/*
 * Stores and queries per-student, per-style rank summaries in the Rank_Summaries table. Beans go
 * in through getContentValues, which turns the bean's date text into epoch seconds, either one at
 * a time with create or in bulk with insertFromArray. getRankSummary turns a single row back into
 * a bean. getAllSummaries and getAllSummariesForList return cursors, the latter filtered through
 * joins on the student cross-reference tables.
 */
package com.galvivik.sms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class RankSummaryDAO{
	public final static String TBL_RANK_SUMMARIES = "Rank_Summaries";
    public final static String COL_STUDENT_ID = "Student_ID";
    public final static String COL_STYLE_ID = "Style_ID";
    public final static String COL_RANK_ID = "Rank_ID";
    public final static String COL_FIRST_NAME = "First_Name";
    public final static String COL_LAST_NAME = "Last_Name";
    public final static String COL_RANK = "Rank";
    public final static String COL_STYLE = "Style";
    public final static String COL_ENROLLED_DATE = "Enrolled_Date";


    private DatabaseManager _dbManager;
    
    public RankSummaryDAO(){
    	_dbManager = DatabaseManager.getInstance();
    }
    
    public ContentValues getContentValues(RankSummaryBean rankSummary){
		ContentValues values = new ContentValues();
		
		values.put(RankSummaryDAO.COL_STUDENT_ID,rankSummary.getStudent_ID());
		values.put(RankSummaryDAO.COL_FIRST_NAME,rankSummary.getFirst_Name());
		values.put(RankSummaryDAO.COL_LAST_NAME,rankSummary.getLast_Name());
		values.put(RankSummaryDAO.COL_STYLE,rankSummary.getStyle());
		values.put(RankSummaryDAO.COL_RANK,rankSummary.getRank());
		values.put(RankSummaryDAO.COL_RANK_ID,rankSummary.getRank_ID());
		values.put(RankSummaryDAO.COL_STYLE_ID,rankSummary.getStyle_ID());
		// The text date is parsed and divided down to whole seconds, so 1,600,000,000,000 ms is
		// stored as 1600000000. getRankSummary reverses this through setEnrolled_Date(int).
		values.put(RankSummaryDAO.COL_ENROLLED_DATE,(rankSummary.getEnrolled_Date_asDate().getTime()/1000));
		return values;
	}
    
	/**
	 * Inserts one converted row and returns true once the insert call has completed.
	 */
	public boolean create(RankSummaryBean rankSummary)
    {
		SQLiteDatabase database = _dbManager.getWritableDatabase();      
		database.insert(RankSummaryDAO.TBL_RANK_SUMMARIES, null, getContentValues(rankSummary));
		database.close();
		return true;
    }
	
    /**
     * Returns the first row that matches both ids as a bean, or null when no row matches. The
     * cursor indices 0 to 7 follow the projection order, so reordering the column list means
     * changing the setters below to match.
     */
    public RankSummaryBean getRankSummary(int student_id, int style_id){
    	SQLiteDatabase database = _dbManager.getReadableDatabase(); 
		Cursor cr = database.query(RankSummaryDAO.TBL_RANK_SUMMARIES, 
				new String[]{
				RankSummaryDAO.COL_STUDENT_ID,
				RankSummaryDAO.COL_FIRST_NAME,
				RankSummaryDAO.COL_LAST_NAME,
				RankSummaryDAO.COL_STYLE,
				RankSummaryDAO.COL_RANK,
				RankSummaryDAO.COL_RANK_ID,
				RankSummaryDAO.COL_STYLE_ID,
				RankSummaryDAO.COL_ENROLLED_DATE},
				"Student_ID=? AND Style_ID=?",
				new String[]{String.valueOf(student_id),String.valueOf(style_id)}, 
				null, null, null,null);
		
		RankSummaryBean rank = null;
		// moveToFirst is false on an empty result, so a bean is created only when a matching row
		// exists.
		if (cr != null && cr.moveToFirst() && cr.getCount() > 0){
			rank = new RankSummaryBean();
			rank.setStudent_ID(cr.getInt(0));
			rank.setFirst_Name(cr.getString(1));
			rank.setLast_Name(cr.getString(2));
			rank.setStyle(cr.getString(3));
			rank.setRank(cr.getString(4));
			rank.setRank_ID(cr.getInt(5));
			rank.setStyle_ID(cr.getInt(6));
			rank.setEnrolled_Date(cr.getInt(7));
			database.close();
		}else{
			database.close();
		}
		// The cursor can be closed here because only the copied values leave this method.
		if (cr != null)
			cr.close();
		
		return rank;
    }
	
	public Cursor getAllSummaries(){
		SQLiteDatabase database = _dbManager.getReadableDatabase(); 
		// Rows are sorted by last name and then first name, both lowercased so that letter case
		// does not affect the order. rowid is exposed as _id.
		Cursor cr = database.query(RankSummaryDAO.TBL_RANK_SUMMARIES, 
				new String[]{
				RankSummaryDAO.COL_STUDENT_ID,
				RankSummaryDAO.COL_FIRST_NAME,
				RankSummaryDAO.COL_LAST_NAME,
				RankSummaryDAO.COL_STYLE,
				RankSummaryDAO.COL_RANK,
				RankSummaryDAO.COL_RANK_ID,
				RankSummaryDAO.COL_STYLE_ID,
				RankSummaryDAO.COL_ENROLLED_DATE,
				"rowid _id"},
				null,null, 
				null, null, "LOWER("+RankSummaryDAO.COL_LAST_NAME+"), LOWER("+RankSummaryDAO.COL_FIRST_NAME+")",null);
		
		if (cr != null)
			cr.moveToFirst();
		
		database.close();
		return cr;
	}
	
	/**
	 * Builds the SQL step by step: each id above zero adds an inner join or a condition, and zero
	 * or negative ids skip their filter. Each argument is appended to args in the same order as
	 * its ? appears in the text, so any new filter must append its argument at the point where its
	 * text is added. Joins come before the where clause, and "where 1=1" lets every optional
	 * condition begin with "and". Example: teamID 4, styleID 2, name "li" and the other ids 0 give
	 * args ["4","2","%li%","%li%"].
	 */
	public Cursor getAllSummariesForList(int classID, int programID, int styleID, int teamID, String name){
		SQLiteDatabase database = _dbManager.getReadableDatabase();
		  
		// Name joins Last_Name and First_Name with a comma and space, and Rank joins Style and
		// Rank with a colon. Each row therefore carries display text alongside the ids.
		String select = "select RS.rowid _id, Last_Name || ', ' || First_Name as Name," +
				"Style || ': ' || Rank as Rank, RS.Student_ID, Style_ID"+
				" From Rank_Summaries RS";
		
		ArrayList<String> args = new ArrayList<String>();
		
		if (teamID > 0){
			select += " inner join Stu_Team_Xref TX on RS.student_id = TX.student_id and TX.team_id=?";
			
			args.add(String.valueOf(teamID));
		}
		
		if (programID > 0){
			select += " inner join Stu_Program_Xref PX on RS.student_id = PX.student_id and PX.program_id=?";
			
			args.add(String.valueOf(programID));
		}
		
		if (classID > 0){
			select += " inner join Stu_Class_Xref CX on RS.student_id = CX.student_id and CX.school_class_id=?";
			
			args.add(String.valueOf(classID));
		}

		select += " where 1=1";
		
		if (styleID > 0){
			select += " and rs.style_id = ?";
			
			args.add(String.valueOf(styleID));
		}

		// The name filter matches the text anywhere within either name; a null or empty name skips
		// this filter.
		if (name != null && name.length() > 0){
			select += " and (Last_Name like ? or First_Name like ?)";
			args.add("%"+name+"%");
			args.add("%"+name+"%");
		}
		
		select += " order by LOWER(Last_Name), LOWER(First_Name)";
		Cursor cr = database.rawQuery(select,args.toArray(new String[args.size()]));
				
		if (cr != null)
			cr.moveToFirst();
		
		database.close();
		return cr;
	}
	
	/**
	 * Runs inside one transaction. With deleteAll true, the table is emptied first so the array
	 * replaces it; otherwise the rows are appended to what is already stored.
	 */
	public void insertFromArray(RankSummaryBean[] ranks, Boolean deleteAll)
	{
		SQLiteDatabase database = _dbManager.getWritableDatabase();
		database.beginTransaction();
		if (deleteAll){
			database.delete(RankSummaryDAO.TBL_RANK_SUMMARIES, null, null);
		}
		for (int i=0; i < ranks.length; i++){
			database.insert(RankSummaryDAO.TBL_RANK_SUMMARIES, null, getContentValues(ranks[i]));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
}
