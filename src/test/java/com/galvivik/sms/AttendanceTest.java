/*
 * Drives the attendance and assign-ranks modules from the dashboard against the data seeded into
 * sStandIn, and checks RankSummaryDAO's filtered query against rows written straight into the
 * local database. Lists are read one column at a time through PeopleTest.names, in list order, so
 * the helpers here find rows and checked rows by the text in a column. Each test logs in again on
 * the fresh state that AppTest.resetApp leaves.
 */
package com.galvivik.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galvivik.sms.activities.AssignRanksModuleActivity;
import com.galvivik.sms.activities.AttendanceModuleActivity;
import com.galvivik.sms.database.DatabaseManager;
import com.galvivik.sms.database.RankSummaryDAO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AttendanceTest extends AppTest {

	/**
	 * Logs in anew and taps the dashboard tile at the given position, then asserts that the
	 * started activity is the module. Position 1 opens attendance and position 2 opens assign
	 * ranks, as DashboardTest.tilesOpenTheModules also shows.
	 */
	static <T extends Activity> T openTile(int position, Class<T> module) {
		android.app.Activity dashboard = logIn();
		tapItem((GridView) dashboard.findViewById(R.id.gridView), position);
		return next(dashboard, module);
	}

	/**
	 * Returns the column value of each row whose check is set, in list order, or an empty list
	 * when none is. It rereads the whole column for each checked row, and a name that appears on
	 * two checked rows is listed twice, so callers compare sizes.
	 */
	static List<String> checked(ListView list, String column) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.isItemChecked(i)) values.add(PeopleTest.names(list, column).get(i));
		}
		return values;
	}

	/**
	 * Returns the index of the first row whose Name and Rank both match. When there is none it
	 * throws an AssertionError that prints both columns, so a bare call works as an assertion that
	 * the row exists.
	 */
	static int row(ListView list, String name, String rank) {
		List<String> names = PeopleTest.names(list, "Name"), ranks = PeopleTest.names(list, "Rank");
		for (int i = 0; i < names.size(); i++) if (names.get(i).equals(name) && ranks.get(i).equals(rank)) return i;
		throw new AssertionError(name + " " + rank + " not in " + names + ranks);
	}

	/**
	 * Filters combine: the class filter keeps two students, and the team filter narrows them to
	 * one. Setting the team back to position 0 restores the class-only list. Lower-case "fisch"
	 * still finds a capitalised last name. The panel's visibility is judged by the class spinner
	 * inside it.
	 */
	@Test
	public void checkedStudentsAreCheckedIn() {
		AttendanceModuleActivity attendance = openTile(1, AttendanceModuleActivity.class);
		ListView list = (ListView) attendance.findViewById(R.id.attendancelist_listview);
		assertEquals(List.of("Diaz, Chloe", "Evans, Daniel", "Fischer, Emma", "Garcia, Felix"), PeopleTest.names(list, "Name"));

		View filters = attendance.findViewById(R.id.studentfilter_spinner_class);
		assertFalse(filters.isShown());
		tap(attendance, R.id.attendancelist_btn_filter);
		assertTrue(filters.isShown());
		select(attendance, R.id.studentfilter_spinner_class, 1); // Mon 5pm: Chloe and Emma
		assertEquals(List.of("Diaz, Chloe", "Fischer, Emma"), PeopleTest.names(list, "Name"));
		select(attendance, R.id.studentfilter_spinner_team, 1); // Demo Team
		assertEquals(List.of("Diaz, Chloe"), PeopleTest.names(list, "Name"));
		select(attendance, R.id.studentfilter_spinner_team, 0);
		type(attendance, R.id.personfilter_et_name, "fisch");
		assertEquals(List.of("Fischer, Emma"), PeopleTest.names(list, "Name"));
		tap(attendance, R.id.attendancelist_btn_filter);
		assertFalse(filters.isShown());

		// The name and class filters are cleared first, so that select all checks the full list of
		// four rows rather than the one filtered row.
		type(attendance, R.id.personfilter_et_name, "");
		select(attendance, R.id.studentfilter_spinner_class, 0);
		tap(attendance, R.id.attendancelist_btn_selectall);
		assertEquals(4, checked(list, "Name").size());
		tap(attendance, R.id.attendancelist_btn_clear);
		assertEquals(0, checked(list, "Name").size());
		// Each tap toggles a row's check, and the row view's activated state follows it: row 1 is
		// on and row 2 is off.
		tapItem(list, 1);
		tapItem(list, 3);
		assertTrue(list.getChildAt(1).isActivated());
		assertFalse(list.getChildAt(2).isActivated());
		// Each posted check-in is recorded in sStandIn.attendance as an array whose first element
		// is the person id. The two tapped rows come back as 12 and 14, in the order shown.
		tap(attendance, R.id.attendancelist_btn_add);
		List<Object> checkedIn = new ArrayList<Object>();
		for (Object[] a : sStandIn.attendance) checkedIn.add(a[0]);
		assertEquals(List.of(12, 14), checkedIn);
	}

	/**
	 * The style filter must narrow the list on the panel's first opening, before any other filter
	 * has been touched.
	 */
	@Test
	public void styleFilterListsStudentsOnFirstVisit() {
		AttendanceModuleActivity attendance = openTile(1, AttendanceModuleActivity.class);
		ListView list = (ListView) attendance.findViewById(R.id.attendancelist_listview);
		tap(attendance, R.id.attendancelist_btn_filter);
		select(attendance, R.id.studentfilter_spinner_style, 2); // Kickboxing
		assertEquals(List.of("Evans, Daniel", "Garcia, Felix"), PeopleTest.names(list, "Name"));
	}

	@Test
	public void checkedRanksArePromoted() {
		// Rows are per student and style, so four students give five rows.
		AssignRanksModuleActivity ranks = openTile(2, AssignRanksModuleActivity.class);
		ListView list = (ListView) ranks.findViewById(R.id.assignranklist_listview);
		assertEquals(5, list.getCount());
		tap(ranks, R.id.assignranklist_btn_selectall);
		assertEquals(5, checked(list, "Name").size());
		tap(ranks, R.id.assignranklist_btn_clear);

		// Daniel has a rank in both styles: only the checked style moves
		tapItem(list, row(list, "Evans, Daniel", "Kickboxing: Level 1"));
		tapItem(list, row(list, "Diaz, Chloe", "Karate: Yellow"));
		// After a successful promotion the list is queried again: the checked styles show the next
		// rank, the unchecked style keeps its rank, and every check is cleared.
		tap(ranks, R.id.assignranklist_btn_promote);
		row(list, "Evans, Daniel", "Kickboxing: Level 2");
		row(list, "Evans, Daniel", "Karate: Green");
		row(list, "Diaz, Chloe", "Karate: Orange");
		assertEquals(0, checked(list, "Name").size());
		// stored in seconds, and read back as such
		assertTrue(System.currentTimeMillis() - new RankSummaryDAO().getRankSummary(12, 2).getEnrolled_Date_asDate().getTime() < 60000);

		// Style position 2 keeps the two students with a Kickboxing rank. Adding the name "gar"
		// leaves a single row whose Rank column already shows the promoted level.
		tap(ranks, R.id.assignranklist_btn_filter);
		select(ranks, R.id.studentfilter_spinner_style, 2); // Kickboxing
		assertEquals(List.of("Evans, Daniel", "Garcia, Felix"), PeopleTest.names(list, "Name"));
		type(ranks, R.id.personfilter_et_name, "gar");
		assertEquals(List.of("Kickboxing: Level 2"), PeopleTest.names(list, "Rank"));

		// a failed promotion is reported, and the check stays for another try
		sStandIn.failing = "rankSummaries.cfm";
		// Row 0 is the one row left by the filters. With its endpoint failing, the promotion shows
		// a toast and leaves that row checked.
		tapItem(list, 0);
		tap(ranks, R.id.assignranklist_btn_promote);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals(1, checked(list, "Name").size());
	}

	/**
	 * Argument zero means no filter. (3, 0, 2, 0) matches the student in class 3 only on the
	 * style-2 row, giving "Judo: Blue". (0, 0, 1, 5) matches the style-1 row of the student on
	 * team 5. (3, 0, 0, 5) is empty because no student is both in class 3 and on team 5. The name
	 * text "ZA" matches "Zane" whatever the case.
	 */
	@Test
	public void rankSummariesJoinEveryFilterGiven() {
		// resetApp cleared the singleton and no activity has opened yet, so it is created here
		// from the application before the no-argument getInstance can return it.
		DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
		db.execSQL("insert into Rank_Summaries (Student_ID, Style_ID, First_Name, Last_Name, Style, Rank) values "
				+ "(11, 1, 'Ann', 'Marsh', 'Karate', 'White'), (11, 2, 'Ann', 'Marsh', 'Judo', 'Blue'), (12, 1, 'Bo', 'Zane', 'Karate', 'Red')");
		db.execSQL("insert into Stu_Class_Xref (Student_ID, School_Class_ID) values (11, 3), (12, 4)");
		db.execSQL("insert into Stu_Team_Xref (Student_ID, Team_ID) values (12, 5)");
		db.close();
		RankSummaryDAO dao = new RankSummaryDAO();
		assertEquals(List.of("Marsh, Ann", "Marsh, Ann", "Zane, Bo"), PersonDaoTest.column(dao.getAllSummariesForList(0, 0, 0, 0, ""), "Name"));
		assertEquals(List.of("Judo: Blue"), PersonDaoTest.column(dao.getAllSummariesForList(3, 0, 2, 0, ""), "Rank"));
		assertEquals(List.of("Zane, Bo"), PersonDaoTest.column(dao.getAllSummariesForList(0, 0, 1, 5, ""), "Name"));
		assertEquals(List.of(), PersonDaoTest.column(dao.getAllSummariesForList(3, 0, 0, 5, ""), "Name"));
		assertEquals(List.of("Karate: Red"), PersonDaoTest.column(dao.getAllSummariesForList(0, 0, 0, 0, "ZA"), "Rank"));
	}
}
