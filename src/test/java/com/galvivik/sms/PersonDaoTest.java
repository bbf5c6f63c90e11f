package com.galvivik.sms;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.galvivik.sms.database.DatabaseManager;
import com.galvivik.sms.database.PersonBean;
import com.galvivik.sms.database.PersonDAO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PersonDaoTest extends AppTest {
	PersonDAO mDAO;

	static PersonBean person(int id, String first, String last, int type) {
		PersonBean p = new PersonBean();
		p.setPerson_ID(id);
		p.setFirst_Name(first);
		p.setLast_Name(last);
		p.setPerson_Type_ID(type);
		p.setStudent_ID((type & 1) > 0 ? id + 10 : 0);
		return p;
	}

	static List<String> column(Cursor c, String column) {
		List<String> values = new ArrayList<String>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			values.add(c.getString(c.getColumnIndex(column)));
		c.close();
		return values;
	}

	@Before
	public void fill() {
		DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		mDAO = new PersonDAO();
		mDAO.insertFromArray(new PersonBean[] { person(1, "Ann", "Marsh", 3), person(2, "Bo", "Zane", 1),
				person(3, "Cy", "Barr", 4), person(4, "Di", "Lund", 32) });
	}

	@Test
	public void typeIsABitMaskAndNameMatchesEitherName() {
		assertEquals(List.of("Marsh, Ann", "Zane, Bo"), column(mDAO.getAllPersons(1, null), "Full_Name"));
		assertEquals(List.of("Marsh, Ann"), column(mDAO.getAllPersons(2, null), "Full_Name"));
		assertEquals(List.of("Barr, Cy", "Lund, Di", "Marsh, Ann", "Zane, Bo"), column(mDAO.getAllPersons(0, ""), "Full_Name"));
		// "ar" is in Marsh and Barr; "NN" in Ann, and LIKE ignores case
		assertEquals(List.of("Barr, Cy", "Marsh, Ann"), column(mDAO.getAllPersons(0, "ar"), "Full_Name"));
		assertEquals(List.of("Marsh, Ann"), column(mDAO.getAllPersons(1, "NN"), "Full_Name"));
	}

	@Test
	public void placeholderRowComesFirst() {
		assertEquals(List.of("--All Staff--", "Barr, Cy"), column(mDAO.getAllPersons(4, null, 1), "Full_Name"));
		assertEquals(List.of("0", "0"), column(mDAO.getAllPersons(4, null, 1), "Staff_ID"));
		assertEquals("--Select a Student--", column(mDAO.getAllPersons(1, null, 3), "Full_Name").get(0));
		assertEquals("--All People--", column(mDAO.getAllPersons(3, null, 1), "Full_Name").get(0));
		assertEquals("", column(mDAO.getAllPersons(0, null, 0), "Full_Name").get(0));
	}

	@Test
	public void studentsForAttendanceJoinEveryFilterGiven() {
		android.database.sqlite.SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
		db.execSQL("insert into Stu_Team_Xref (Student_ID, Team_ID) values (11, 5), (12, 5)");
		db.execSQL("insert into Stu_Program_Xref (Student_ID, Program_ID) values (11, 7), (12, 8)");
		db.execSQL("insert into Rank_Summaries (Student_ID, Style_ID, First_Name, Last_Name) values (12, 2, 'Bo', 'Zane')");
		db.close();
		assertEquals(List.of("Marsh, Ann", "Zane, Bo"), column(mDAO.getStudentsForAttendanceList(0, 0, 0, 0, ""), "Name"));
		assertEquals(List.of("Marsh, Ann", "Zane, Bo"), column(mDAO.getStudentsForAttendanceList(0, 0, 0, 5, null), "Name"));
		assertEquals(List.of("Marsh, Ann"), column(mDAO.getStudentsForAttendanceList(0, 7, 0, 5, null), "Name"));
		assertEquals(List.of(), column(mDAO.getStudentsForAttendanceList(0, 7, 2, 5, null), "Name"));
		assertEquals(List.of("Zane, Bo"), column(mDAO.getStudentsForAttendanceList(0, 0, 2, 0, "an"), "Name"));
		assertEquals(List.of("12"), column(mDAO.getStudentsForAttendanceList(0, 0, 0, 0, "zan"), "Student_ID"));
	}
}
