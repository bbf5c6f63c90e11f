/*
 * Reads and writes the Persons table through the shared DatabaseManager. It turns a PersonBean
 * into ContentValues for SQLite or into name/value pairs for a form post, and returns Cursors for
 * list screens. Each method opens the database, does its work and calls close before it returns;
 * the queries that return a Cursor first move it to the first row. Type filters treat
 * Person_Type_ID as the bitmask seeded in PersonTypes, and DatabaseManager.getInstance(Context)
 * must have run before a PersonDAO is built.
 */
package com.galvivik.sms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivik.sms.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonDAO {

	/**
	 * These names are also used by DatabaseManager's CREATE TABLE for Persons, so renaming one
	 * changes both the schema and every query here.
	 */
	public static final String TBL_PERSONS = "Persons";

	public static final String COL_PERSON_ID = "Person_ID";
	public static final String COL_FIRST_NAME = "First_Name";
	public static final String COL_LAST_NAME = "Last_Name";
	public static final String COL_PHONE_HOME = "Phone_Home";
	public static final String COL_PHONE_MOBILE = "Phone_Mobile";
	public static final String COL_PHONE_WORK = "Phone_Work";
	public static final String COL_EMAIL = "Email";
	public static final String COL_ADDRESS = "Address";
	public static final String COL_CITY = "City";
	public static final String COL_STATE = "State";
	public static final String COL_ZIP = "Zip";
	public static final String COL_PERSON_TYPE_ID = "Person_Type_ID";
	public static final String COL_STUDENT_ID = "Student_ID";
	public static final String COL_BUYER_ID = "Buyer_ID";
	public static final String COL_STAFF_ID = "Staff_ID";
	
    // Database Manager
    private DatabaseManager _dbManager;

    // Constructor
	public PersonDAO() {
		// Takes whatever instance exists at construction time; if it is null, every later method
		// throws a NullPointerException when it opens the database.
		_dbManager = DatabaseManager.getInstance();
	}
	
    // Prepare a row for insert/update
    public ContentValues getContentValues(PersonBean person) {
    	// Person_ID is included, so an insert sets the primary key explicitly instead of letting
    	// SQLite assign one. Middle_Name, Person_Type, Photo_URL and Prospect are left out because
    	// Persons has no such columns.
    	ContentValues values=new ContentValues();
		values.put(COL_PERSON_ID, person.getPerson_ID());
		values.put(COL_FIRST_NAME, person.getFirst_Name());
		values.put(COL_LAST_NAME, person.getLast_Name());
		values.put(COL_PHONE_HOME, person.getPhone_Home());
		values.put(COL_PHONE_MOBILE, person.getPhone_Mobile());
		values.put(COL_PHONE_WORK, person.getPhone_Work());
		values.put(COL_EMAIL, person.getEmail());
		values.put(COL_ADDRESS, person.getAddress());
		values.put(COL_CITY, person.getCity());
		values.put(COL_STATE, person.getState());
		values.put(COL_ZIP, person.getZip());
		values.put(COL_PERSON_TYPE_ID, person.getPerson_Type_ID());
		values.put(COL_STUDENT_ID, person.getStudent_ID());
		values.put(COL_BUYER_ID, person.getBuyer_ID());
		values.put(COL_STAFF_ID, person.getStaff_ID());
    	
    	return values;
    }


    // Prepare a row for submit
    public List<NameValuePair> getListValues(PersonBean person) {
    	// The integer IDs and the type go in as decimal strings, so an unset ID is sent as "0".
    	// The four IDs come first and the type last, and Middle_Name is not sent.
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      

		nameValuePairs.add(new BasicNameValuePair(COL_PERSON_ID, String.valueOf(person.getPerson_ID())));
		nameValuePairs.add(new BasicNameValuePair(COL_STUDENT_ID, String.valueOf(person.getStudent_ID())));
		nameValuePairs.add(new BasicNameValuePair(COL_BUYER_ID, String.valueOf(person.getBuyer_ID())));
		nameValuePairs.add(new BasicNameValuePair(COL_STAFF_ID, String.valueOf(person.getStaff_ID())));
		nameValuePairs.add(new BasicNameValuePair(COL_FIRST_NAME, person.getFirst_Name()));
		nameValuePairs.add(new BasicNameValuePair(COL_LAST_NAME, person.getLast_Name()));
		nameValuePairs.add(new BasicNameValuePair(COL_PHONE_HOME, person.getPhone_Home()));
		nameValuePairs.add(new BasicNameValuePair(COL_PHONE_MOBILE, person.getPhone_Mobile()));
		nameValuePairs.add(new BasicNameValuePair(COL_PHONE_WORK, person.getPhone_Work()));
		nameValuePairs.add(new BasicNameValuePair(COL_EMAIL, person.getEmail()));
		nameValuePairs.add(new BasicNameValuePair(COL_ADDRESS, person.getAddress()));
		nameValuePairs.add(new BasicNameValuePair(COL_CITY, person.getCity()));
		nameValuePairs.add(new BasicNameValuePair(COL_STATE, person.getState()));
		nameValuePairs.add(new BasicNameValuePair(COL_ZIP, person.getZip()));
		nameValuePairs.add(new BasicNameValuePair(COL_PERSON_TYPE_ID, String.valueOf(person.getPerson_Type_ID()) ));
    	
    	return nameValuePairs;
    }


    
    // Create
    public boolean create(PersonBean Person) {
   
      // Returns true after the insert call; the row id that insert returns is not passed on.
      SQLiteDatabase db = this._dbManager.getWritableDatabase();

      db.insert(TBL_PERSONS, null, getContentValues(Person));
      db.close();
      return true;
    }

    // Get one
    public PersonBean getPerson(int person_id) {
       SQLiteDatabase db = this._dbManager.getReadableDatabase();
       PersonBean person;

       // Selects by primary key, so at most one row comes back. The order of this projection fixes
       // the cursor indexes read below; Email is last, at index 14.
       Cursor cur = db.query(TBL_PERSONS, new String[] {       			
    		              COL_PERSON_ID, 
    		              COL_FIRST_NAME, 
    		              COL_LAST_NAME,
    		              COL_PHONE_HOME,
    		              COL_PHONE_MOBILE,
    		              COL_PHONE_WORK,
    		              COL_ADDRESS,
    		              COL_CITY,
    		              COL_STATE,
    		              COL_ZIP,
    		              COL_PERSON_TYPE_ID,
    		              COL_STUDENT_ID,
    		              COL_BUYER_ID,
    		              COL_STAFF_ID,
    		              COL_EMAIL
    		              }
           ,  COL_PERSON_ID + "=?",
           new String[] { String.valueOf(person_id) }, null, null, null, null);
       
       // A null or empty cursor makes the method return null instead of a bean.
       if (cur != null && cur.moveToFirst() && cur.getCount() > 0)
       {
           person = new PersonBean();
           // Each index must match the projection above; adding a column in the middle shifts
           // every later index.
           person.setPerson_ID(cur.getInt(0));
           person.setFirst_Name(cur.getString(1));
           person.setLast_Name(cur.getString(2));
           person.setPhone_Home(cur.getString(3));
           person.setPhone_Mobile(cur.getString(4));
           person.setPhone_Work(cur.getString(5));
           person.setAddress(cur.getString(6));
           person.setCity(cur.getString(7));
           person.setState(cur.getString(8));
           person.setZip(cur.getString(9));
           person.setPerson_Type_ID(cur.getInt(10));
           person.setStudent_ID(cur.getInt(11));
           person.setBuyer_ID(cur.getInt(12));
           person.setStaff_ID(cur.getInt(13));
           person.setEmail(cur.getString(14));
           db.close();
       }
       else
       {
    	  db.close();
    	  person = null;
       }
       if (cur != null)
           cur.close();
       
           
      

       // return Person object
      return person;
    }

    public Cursor getAllPersons(int person_type_id)
    {
    	  // A null name filter means the query restricts only by type.
    	  return getAllPersons(person_type_id, null);
    }
    
    /**
     * Puts one placeholder row in front of the real results by merging two cursors. The
     * placeholder's columns have the same names and order as the query's projection, so the merged
     * cursor reads the same throughout; its Person_ID and _id are "0", and its Full_Name holds the
     * prompt text.
     */
    public Cursor getAllPersons(int person_type_id, String nameFilter, int flags)
    {
    	  Cursor nc = getAllPersons(person_type_id, nameFilter);
      	
    	  MatrixCursor mc = null;
    	  mc = new MatrixCursor(new String[] { COL_PERSON_ID, 
    			  								 COL_FIRST_NAME,
    			  								 COL_LAST_NAME,
    			  								 COL_PHONE_HOME,
    			  								 "Full_Name",
    			  								 COL_STAFF_ID,
    		                                     "_id" });
    	  
    	  String grayValue = "";
    	  // Retrieve the correct description for the passed in type
    	  String personPConType = "Person";
    	  String personPType = "People";
      	  // A type with no case here, such as 0 or a combined mask like 3, keeps the
      	  // "Person"/"People" wording.
      	  switch (person_type_id) {
	      case 1:
	    	  personPConType = "Student";
	    	  personPType = "Students";
	    	  break;
	      case 2:
	    	  personPConType = "Buyer";
	    	  personPType = "Buyers";
	    	  break;
	      case 4:
	    	  personPConType = "Staff";
	    	  personPType = "Staff";
	    	  break;
	      case 16:
	    	  personPConType = "Contact";
	    	  personPType = "Contacts";
	    	  break;
	      case 32:
	    	  personPConType = "Prospect";
	    	  personPType = "Prospects";
	    	  break;
	      } 

    	  // Bit 1 asks for an "--All ...--" prompt and bit 2 for a "--Select a ...--" prompt. If
    	  // both are set, bit 2 wins because it is checked second; for example, type 1 with flags
    	  // 3 gives "--Select a Student--". If neither is set, the placeholder's Full_Name is
    	  // empty.
    	  if ((flags & 0x0001) > 0) {
    		  grayValue = "--All " + personPType + "--";
    	  }
    	  if ((flags & 0x0002) > 0) {  
    		  grayValue = "--Select a " + personPConType + "--";
    	  }  
    	  mc.addRow(new String[] { "0", "", "", "", grayValue, "0",  "0" });
    	 
    	  // The placeholder cursor is listed first, so it becomes the first row.
    	  return new MergeCursor(new Cursor[]{mc, nc});
    }    
    
    /**
     * The WHERE clause starts as "1=1" so each optional filter can be appended with AND. The
     * arguments are collected in the same order as their ? marks. A type above 0 matches any
     * person whose mask shares that bit; for example, type 1 matches Person_Type_ID 1, 3 or 5. The
     * name filter matches the text anywhere in either name, and SQLite's LIKE ignores case for
     * ASCII letters.
     */
    public Cursor getAllPersons(int person_type_id, String nameFilter)
    {
    	  SQLiteDatabase db = this._dbManager.getReadableDatabase();

    	  String sqlWhere = "1=1";
    	  ArrayList<String> whereArgsArray = new ArrayList<String>();
    	  String[] selectionArgs = null;
    	  
    	  if (person_type_id > 0)
    	  {
    	      sqlWhere += " AND (Person_Type_ID & ?) > 0";
    	      whereArgsArray.add(String.valueOf(person_type_id));
    	  }
    	  if (nameFilter != null && nameFilter.length() > 0)
    	  {
    	      sqlWhere += " AND (Last_Name like ? or First_Name like ?)";
    	      whereArgsArray.add("%" + nameFilter + "%");
    	      whereArgsArray.add("%" + nameFilter + "%");
    	  }
    	  
    	  // With no filters, selectionArgs stays null, which matches a WHERE clause that has no ?
    	  // marks.
    	  if (whereArgsArray.size() > 0)
    	      selectionArgs = whereArgsArray.toArray(new String[whereArgsArray.size()]);
		  
    	  // The "rowid _id" alias supplies the _id column that Android's CursorAdapter requires.
    	  // Full_Name is built as "Last, First", and rows are ordered by last name, then first
    	  // name, ignoring case.
    	  Cursor cur = db.query(TBL_PERSONS, new String[] {       			
    		              COL_PERSON_ID, 
    		              COL_FIRST_NAME, 
    		              COL_LAST_NAME,
    		              COL_PHONE_HOME,
    		              "Last_Name || ', ' || First_Name as Full_Name",
    		              COL_STAFF_ID,
    		              "rowid _id"
    		              }    		              
    		              
           ,  sqlWhere,
           selectionArgs, null, null, "LOWER(Last_Name), LOWER(First_Name)", null);
       
       // moveToFirst positions the cursor on the first row; on an empty result it returns false
       // and the cursor is left before the first row.
       if (cur != null)
       {
           // Move to first item
           cur.moveToFirst();
       }
       
       db.close();
       
      return cur;
    }

    /**
     * An empty list gets a single 0 added to the caller's own list, so the IN clause always has at
     * least one entry. repeatString is given the ID count, and the ",$" regex strips the single
     * trailing comma. The arguments come from the list's toString: [5, 9, 12] becomes "5, 9, 12",
     * which splits on ", " into {"5","9","12"}, one argument per ? mark.
     */
    public Cursor getAllPersons(ArrayList<Integer> personsIDs)
    {
    	  SQLiteDatabase db = this._dbManager.getReadableDatabase();

    	  if (personsIDs.size() == 0)
    		  personsIDs.add(0);
		  String selectionParms = StringUtils.repeatString("?,", (personsIDs.size())).replaceAll(",$", "");
		  		  
    	  Cursor cur = db.query(TBL_PERSONS, new String[] {       			
    		              COL_PERSON_ID, 
    		              COL_FIRST_NAME, 
    		              COL_LAST_NAME,
    		              COL_PHONE_HOME,
    		              "Last_Name || ', ' || First_Name as Full_Name",
    		              COL_STAFF_ID,
    		              "rowid _id"
    		              }    		              
    		              
           ,  COL_PERSON_ID + " in ( " + selectionParms + " )",
           personsIDs.toString().replace("[", "").replace("]", "").split(", "), null, null, "LOWER(Last_Name), LOWER(First_Name)", null);
       
       if (cur != null)
       {
           // Move to first item
           cur.moveToFirst();
       }
       
       db.close();
       
      return cur;
    }
    // Delete
    public void deletePerson(PersonBean Person) {
       // Deletes by Person_ID alone; the bean's other fields are ignored, and an ID with no
       // matching row deletes nothing.
       SQLiteDatabase db = this._dbManager.getWritableDatabase();

       db.delete(TBL_PERSONS, COL_PERSON_ID + " = ?",
             new String[]{String.valueOf(Person.getPerson_ID())});
       db.close();
    }

    /**
     * Replaces the whole Persons table inside one transaction, so readers of the table see either
     * the old rows or the full new set. An empty array leaves the table empty.
     * SQLiteDatabase.insert reports a failed row, such as a repeated Person_ID, by returning -1
     * instead of throwing, so the first row with that ID is kept and the loop continues.
     */
    public void insertFromArray(PersonBean[] persons){
    	  SQLiteDatabase db = this._dbManager.getWritableDatabase();
    	  db.beginTransaction();
    	  
          db.delete(TBL_PERSONS, null, null);
    	  
          for(int i = 0; i < persons.length; i++){
    	    db.insert(TBL_PERSONS, null, getContentValues(persons[i]));
    	  }
    	
    	  // Marking the transaction successful before endTransaction is what makes endTransaction
    	  // commit the delete and the inserts rather than roll them back.
    	  db.setTransactionSuccessful();
    	  db.endTransaction();
    	  
    	  db.close();
    }
    
    /**
     * Lists students, optionally narrowed by team, program, class and style. Each ID above 0 adds
     * an inner join, so only students linked to that ID remain. The arguments must follow the
     * order in which the joins are appended (team, program, class, style), then the name pattern
     * twice; for example, teamId 5 with classId 3 gives ["5","3"]. The joins use Student_ID, so a
     * person with no Student_ID never matches a join.
     */
    public Cursor getStudentsForAttendanceList(int classId, int programId, int styleId, int teamId, String nameFilter) 
    {
      SQLiteDatabase db = this._dbManager.getReadableDatabase();
      
      String studentsListQuery = "select P.rowid _id, P.Last_Name || ', ' || P.First_Name as Name, P.Student_ID, P.Person_ID From Persons P";

      ArrayList<String> whereArgsArray = new ArrayList<String>();
      
      if (teamId > 0)
      {
    	  studentsListQuery += " inner join Stu_Team_Xref TX on P.student_id = TX.student_id and TX.team_id=?";
    	  whereArgsArray.add(String.valueOf(teamId));
      }
      if (programId > 0)
      {
          studentsListQuery += " inner join Stu_Program_Xref PX on P.student_id = PX.student_id and PX.program_id=?";
          whereArgsArray.add(String.valueOf(programId));
      }
      if (classId > 0)
      {
          studentsListQuery += " inner join Stu_Class_Xref CX on P.student_id = CX.student_id and CX.school_class_id=?";
          whereArgsArray.add(String.valueOf(classId));
      }
      if (styleId > 0)
      {
          studentsListQuery += " inner join Rank_Summaries RS on P.student_id = RS.student_id and RS.style_id=?";
          whereArgsArray.add(String.valueOf(styleId));
      }
      // Bit 1 is the Student type, so only people whose mask includes Student are kept.
      studentsListQuery += " where (Person_Type_ID & 1) > 0";
      
      if (nameFilter != null && nameFilter.length() > 0)
      {
    	  studentsListQuery += " and (P.Last_Name like ? or P.First_Name like ?)";
          whereArgsArray.add("%" + nameFilter + "%");
          whereArgsArray.add("%" + nameFilter + "%");
      }
      
      studentsListQuery += " order by LOWER(P.Last_Name), LOWER(P.First_Name)";        
      

      // When no filter is set, the argument array is empty, which matches a query with no ? marks.
      Cursor studentsCursor = db.rawQuery(studentsListQuery, whereArgsArray.toArray(new String[whereArgsArray.size()]));
      if (studentsCursor != null) {
          // Move to first item
    	  studentsCursor.moveToFirst();
      } // end if (studentsCursor != null)

      db.close();
      
      return studentsCursor;
    } // end getStudentsForAttendanceList()
    
}
