package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpotWiFiTest {
    SpotWiFi a;

    @Before
    public void setUp() throws Exception {
        Start.freshProcess();
        a = Robolectric.buildActivity(SpotWiFi.class).setup().get();
        Start.run(a);
    }

    String header() {
        View page = (View) a.items.get(a.items.size() - 1);
        return ((TextView) page.findViewById(R.id.page_header_text)).getText().toString();
    }

    void tap(int labelId) throws Exception {
        Start.find(a.getWindow().getDecorView(), a.getString(labelId)).performClick();
        Start.run(a);
    }

    void acceptAndSkip() throws Exception {
        tap(R.string.terms_accept);
        tap(R.string.skip);   // phone number (optional)
        tap(R.string.skip);   // registration (optional)
    }

    @Test
    public void firstStartShowsTheTermsAndAcceptingLeadsToTheHomeScreen() throws Exception {
        assertEquals(a.getString(R.string.terms_title), header());
        acceptAndSkip();
        assertEquals(0, a.items.size());
        assertEquals(a.termsChecksum.longValue(), SpotWiFi.app.getPreferences().getLong("FirstTimeAcceptedTermsCheckSum", 0L));
        String status = a.getResources().getStringArray(R.array.home_status)[a.scanStatus.ordinal()];
        assertEquals(status, ((TextView) a.findViewById(R.id.home_message_text)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_button_menu).getVisibility());
    }

    @Test
    public void aSecondStartShowsTheMenu() throws Exception {
        acceptAndSkip();
        Start.freshProcess();
        a = Robolectric.buildActivity(SpotWiFi.class).setup().get();
        Start.run(a);
        assertEquals(0, a.items.size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_button_menu).getVisibility());
    }

    @Test
    public void homeShowsTheHomeTabAgain() throws Exception {
        acceptAndSkip();
        a.btnMainTabUsage(null);
        tap(R.string.tab_home);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_home).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tab_usage).getVisibility());
    }

    @Test
    public void quitOnTheTermsFinishes() throws Exception {
        tap(R.string.terms_quit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theBackKeyOnTheTermsQuitsToo() throws Exception {
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachDrawerItemOpensItsPageAndSuspendAndResumeSwapInTheDrawer() throws Exception {
        acceptAndSkip();
        ListView menu = (ListView) a.menuList;
        for (int id : new int[]{R.string.menu_account, R.string.menu_settings, R.string.menu_contact_us,
                                R.string.menu_help, R.string.menu_developer, R.string.menu_about}) {
            a.btnMainMenu(null);
            int position = -1;
            for (int i = 0; i < menu.getCount(); i++) {
                if (((IconLabelItem) menu.getItemAtPosition(i)).label.equals(a.getString(id))) position = i;
            }
            menu.performItemClick(null, position, 0);
            Start.run(a);
            assertEquals(a.getString(id), header());
            a.closePage();
            Start.run(a);
        }
        a.btnMainMenu(null);
        menu.performItemClick(null, 0, 0);   // Suspend comes first
        Start.run(a);
        assertEquals(BxLibrary.StartState.STOPPED, SpotWiFi.bxLibrary.getStartState());
        assertFalse(BxService.isServiceRunning(a));
        assertEquals(a.getString(R.string.menu_resume), ((IconLabelItem) menu.getItemAtPosition(0)).label);
        a.btnMainMenu(null);
        menu.performItemClick(null, 0, 0);
        Start.run(a);
        assertTrue(BxService.isServiceRunning(a));
        assertEquals(a.getString(R.string.menu_suspend), ((IconLabelItem) menu.getItemAtPosition(0)).label);
    }

    @Test
    public void aDialogButtonDismissesItsDialog() throws Exception {
        a.showDialog(Integer.valueOf(R.string.feedback_sent));
        assertNotNull(a.dialogView);
        tap(R.string.ok);
        assertNull(a.dialogView);
        assertNull(a.findViewById(R.id.dialog));
    }
}
