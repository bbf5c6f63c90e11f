/*
 * Keeps one shared SQLiteOpenHelper for the "amsonline" database and builds the whole schema the
 * first time the database file is created. getInstance(Context) must run once before anything
 * calls the no-argument getInstance, which otherwise returns null; PersonDAO's constructor uses
 * the no-argument form. onCreate creates the Persons table, a seeded PersonTypes lookup, reference
 * tables for programs, teams, classes, styles and referral sources, calendar and attendee tables,
 * rank summaries, and three student cross-reference tables that PersonDAO joins when it filters
 * students.
 */
package com.galvivik.sms.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager extends SQLiteOpenHelper {
       
      /**
       * SQLiteOpenHelper compares this number with the version stored in the database file to
       * decide whether to call onCreate or onUpgrade, so a schema change needs a higher value
       * here.
       */
      private static final int DATABASE_VERSION = 1;
      private static final String DATABASE_NAME = "amsonline";
      /**
       * Shared by every caller of either getInstance overload; it stays null until
       * getInstance(Context) has run.
       */
      private static DatabaseManager mInstance = null;

      /**
       * Returns null if getInstance(Context) has not run yet, so any DAO built before that point
       * holds a null manager.
       */
      public static DatabaseManager getInstance() {
    	  return mInstance;
      }
      
      /**
       * Builds the helper on the first call only, and later calls return the same instance
       * whatever context they pass.
       */
      public static DatabaseManager getInstance(Context ctx) {
    	  
        // Use the application context; opening once makes sure the schema is created.
	    if (mInstance == null) {
	      // The application context is kept instead of the caller's context, so the helper does
	      // not hold on to an activity that has been destroyed.
	      mInstance = new DatabaseManager(ctx.getApplicationContext());
	      // Opening the database here makes SQLiteOpenHelper run onCreate now rather than during
	      // the first DAO query.
	      mInstance.getWritableDatabase();
	      // Releases the connection opened above; each DAO method reopens it with
	      // getReadableDatabase or getWritableDatabase and closes it again.
	      mInstance.close();
	    }
	    return mInstance;
	  }

      /**
       * Private, so the only way to get an instance is through getInstance(Context).
       */
      private DatabaseManager(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
            // The first six column names come from PersonDAO constants and the rest are literals,
            // and the literals must match PersonDAO's COL_ values, since its queries and
            // ContentValues use those names. The Student, Buyer and Staff IDs are declared
            // nullable.
            String CREATE_PERSONS_TABLE = "CREATE TABLE Persons (" +
            			PersonDAO.COL_PERSON_ID + " INTEGER PRIMARY KEY," + 
                        PersonDAO.COL_FIRST_NAME + " TEXT, " +
                        PersonDAO.COL_LAST_NAME + " TEXT," +
                        PersonDAO.COL_PHONE_HOME + " TEXT, " +
                        PersonDAO.COL_PHONE_MOBILE + " TEXT, " +
                        PersonDAO.COL_PHONE_WORK + " TEXT," + 
                        "Email" + " TEXT, " + 
                        "Address" + " TEXT, " + 
                        "City" + " TEXT, " + 
                        "State" + " TEXT, " + 
                        "Zip" + " TEXT," +
                        "Person_Type_ID" + " INTEGER," + 
                        "Student_ID" + " INTEGER NULL," +
                        "Buyer_ID" + " INTEGER NULL, " + 
                        "Staff_ID" + " INTEGER NULL)";       
            db.execSQL(CREATE_PERSONS_TABLE);
            
            String CREATE_PERSONTYPES_TABLE = "CREATE TABLE PersonTypes (" +
		                "Person_Type_ID" + " INTEGER PRIMARY KEY," +
		                "Person_Type_String" + " TEXT)";
            db.execSQL(CREATE_PERSONTYPES_TABLE);

            // The type IDs are single bits (1, 2, 4, 16, 32), so one Person_Type_ID can hold
            // several types at once; for example, 3 means Student plus Buyer, and both (3 & 1) > 0
            // and (3 & 2) > 0 hold in PersonDAO's filters. ID 0 is the 'All' entry.
            db.execSQL("INSERT INTO PersonTypes(Person_Type_ID,Person_Type_String) VALUES (0,'All')");
            db.execSQL("INSERT INTO PersonTypes(Person_Type_ID,Person_Type_String) VALUES (1,'Student')");
            db.execSQL("INSERT INTO PersonTypes(Person_Type_ID,Person_Type_String) VALUES (2,'Buyer')");
            db.execSQL("INSERT INTO PersonTypes(Person_Type_ID,Person_Type_String) VALUES (4,'Staff')");
            db.execSQL("INSERT INTO PersonTypes(Person_Type_ID,Person_Type_String) VALUES (16,'Contact')");
            db.execSQL("INSERT INTO PersonTypes(Person_Type_ID,Person_Type_String) VALUES (32,'Prospect')");

            String CREATE_PROGRAMS_TABLE = "CREATE TABLE Programs (" +
            		"Program_ID" + " INTEGER PRIMARY KEY," +
            		"Program_Name" + " TEXT, " + 		
            		"Full_Program_Name" + " TEXT)";
            db.execSQL(CREATE_PROGRAMS_TABLE);
            
            String CREATE_TEAMS_TABLE = "CREATE TABLE Teams (" +
            		"Team_ID" + " INTEGER PRIMARY KEY," +
            		"Team_Name" + " TEXT)";
            db.execSQL(CREATE_TEAMS_TABLE);

            String CREATE_CLASSES_TABLE = "CREATE TABLE Classes (" +
            		"School_Class_ID" + " INTEGER PRIMARY KEY," +
            		"Class_Name" + " TEXT, " + 		
            		"Full_Class_Name" + " TEXT)";
            db.execSQL(CREATE_CLASSES_TABLE);
            
            String CREATE_STYLES_TABLE = "CREATE TABLE Styles (" +
            		"Style_ID" + " INTEGER PRIMARY KEY," +
            		"Style_Name" + " TEXT)";
            db.execSQL(CREATE_STYLES_TABLE);
            
            String CREATE_CALENDARITEMS_TABLE = "CREATE TABLE CalendarItems (" +
                        "UID" + " TEXT," +
                        "Recurrence_ID" + " TEXT, " + 
                        "Date_Start" + " INTEGER, " +
                        "Date_End" + " INTEGER," +
                        "Title" + " TEXT," +
                        "Description" + " TEXT, " + 
                        "Attendees" + " TEXT, " + 
                        "Organizer" + " TEXT, " + 
                        "Confirmed" + " INTEGER," +
                        "Showed" + " INTEGER, " +
                        "Is_Trial" + " INTEGER, " +
                        "Is_Generated" + " INTEGER)";
            db.execSQL(CREATE_CALENDARITEMS_TABLE);
          
            // The UNIQUE clause with ON CONFLICT REPLACE makes a second insert of the same UID,
            // Recurrence_ID and Person_ID replace the earlier row instead of failing.
            String CREATE_ATTENDEE_TABLE = "CREATE TABLE Attendees (" +
                        "UID" + " TEXT," +
                        "Recurrence_ID" + " TEXT, " + 
                        "Person_ID" + " INTEGER, UNIQUE(" +
                        "UID" + ", " +
                        "Recurrence_ID" + ", " +
                        "Person_ID" + ") ON CONFLICT REPLACE)";
            db.execSQL(CREATE_ATTENDEE_TABLE);

            String CREATE_REFERALS_TABLE = "CREATE TABLE ReferalSources (" +
            		"Refer_Key" + " TEXT," +
            		"Label" + " TEXT)";       
            db.execSQL(CREATE_REFERALS_TABLE);

            // Each Student_ID and Style_ID pair has at most one row, and a newer insert replaces
            // the older one. Rank and style names are stored next to their IDs.
            String CREATE_RANK_SUMMARIES_TABLE = "CREATE TABLE Rank_Summaries (" +
        		"Summary_ID" + " INTEGER PRIMARY KEY, " + 
                "Student_ID" + " INTEGER, " +
                "Rank_ID" + " INTEGER, " +
                "Style_ID" + " INTEGER," +
                "Enrolled_Date" + " INTEGER, " +
                "First_Name" + " TEXT, " +
                "Last_Name" + " TEXT," +
                "Rank" + " TEXT," +
                "Style" + " TEXT, UNIQUE(" +
                "Student_ID" + ", " +
                "Style_ID" + ") ON CONFLICT REPLACE)";
            db.execSQL(CREATE_RANK_SUMMARIES_TABLE);
            
            // The three cross-reference tables link students by Student_ID, not Person_ID. Each
            // pair can appear only once, and a repeated insert replaces the earlier row.
            String CREATE_TEAM_XREF_TABLE = "CREATE TABLE Stu_Team_Xref (" +
            		"Student_ID" + " INTEGER, " +
            		"Team_ID" +
            		" INTEGER," +
            		"UNIQUE(" + "Student_ID" + ", " + "Team_ID" + ") ON CONFLICT REPLACE)";
            db.execSQL(CREATE_TEAM_XREF_TABLE);
            
            String CREATE_CLASS_XREF_TABLE = "CREATE TABLE Stu_Class_Xref (" +
            		"Student_ID" + " INTEGER, " +
            		"School_Class_ID" +
            		" INTEGER," +
            		"UNIQUE(" + "Student_ID" + ", " + "School_Class_ID" + ") ON CONFLICT REPLACE)";
            db.execSQL(CREATE_CLASS_XREF_TABLE);
            
            String CREATE_PROGRAM_XREF_TABLE = "CREATE TABLE Stu_Program_Xref (" +
            		"Student_ID" + " INTEGER, " +
            		"Program_ID" +
            		" INTEGER," +
            		"UNIQUE(" + "Student_ID" + ", " + "Program_ID" + ") ON CONFLICT REPLACE)";
            db.execSQL(CREATE_PROGRAM_XREF_TABLE);
      }       
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

      }    
}
