package com.ralrivo.simplemobilewifi2;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

// settings, account, contact us, send log and phone verification, from the start command's app
@RunWith(RobolectricTestRunner.class)
public class OtherPagesTest {
    standin.BxServerStandIn server;
    SpotWiFi a;

    @Before
    public void setUp() throws Exception {
        Start.freshProcess();
        server = new standin.BxServerStandIn(standin.BxServerStandIn.DEFAULT_PORT);
        server.addAccount("ann", "secret");
        server.start();
        a = Robolectric.buildActivity(SpotWiFi.class).setup().get();
        Start.run(a);
        tap(R.string.terms_accept);   // the phone number page follows
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void tap(int labelId) throws Exception {
        Start.find(a.getWindow().getDecorView(), a.getString(labelId)).performClick();
        Start.run(a);
    }

    void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    void skip() throws Exception {
        tap(R.string.skip);
        tap(R.string.skip);
        SpotWiFi.app.getReportBuilder().setCredentials("ann", "secret");
    }

    String header() {
        return ((TextView) ((android.view.View) a.items.get(a.items.size() - 1)).findViewById(R.id.page_header_text)).getText().toString();
    }

    @Test
    public void aPhoneNumberIsVerifiedWithTheCodeSentAndAWrongCodeOrNoNumberIsRefused() throws Exception {
        tap(R.string.send);
        assertEquals(0, ReflectionHelpers.<java.util.Map>getField(server, "phoneCodes").size());
        type(R.id.phone_number2, "555 123 4567");
        tap(R.string.send);
        java.util.Map<String, String> codes = ReflectionHelpers.getField(server, "phoneCodes");
        assertEquals(1, codes.size());
        type(R.id.verify_code_number, "000000");
        tap(R.string.ok);
        assertEquals(a.getString(R.string.verify_code_wrong), ((TextView) a.findViewById(R.id.dialog_message_text)).getText().toString());
        tap(R.string.ok);
        assertEquals("", SpotWiFi.bxLibrary.getPhoneNumber());
        type(R.id.verify_code_number, codes.values().iterator().next());
        tap(R.string.ok);
        assertEquals("5551234567", SpotWiFi.bxLibrary.getPhoneNumber());
        assertEquals(a.getString(R.string.menu_account), header());   // going on as after Skip
    }

    @Test
    public void aUserLogsInFromTheAccountPageAndAWrongPasswordIsRefused() throws Exception {
        tap(R.string.skip);
        type(R.id.page_login_email, "ann");
        type(R.id.page_login_password, "wrong");
        tap(R.string.login);
        assertEquals(a.getString(R.string.login_failed), ((TextView) a.findViewById(R.id.dialog_message_text)).getText().toString());
        tap(R.string.ok);
        assertEquals(1, a.items.size());
        type(R.id.page_login_password, "secret");
        tap(R.string.login);
        assertEquals(0, a.items.size());
        assertEquals("ann", SpotWiFi.app.getReportBuilder().getUsername());
        assertTrue(SpotWiFi.app.getPreferences().getBoolean("FirstTimeRegistration", false));
    }

    @Test
    public void aSettingWritesThroughToTheLibrarysSettings() throws Exception {
        skip();
        a.btnSettings(null);
        CheckBox wifi = (CheckBox) a.findViewById(R.id.page_settings_wifi_enabling);
        wifi.performClick();
        Start.run(a);
        assertEquals(false, SpotWiFi.app.getAlarmScheduler().getBoolean(84));
        Start.freshProcess();   // a new start, as Restart: the switch stays off
        a = Robolectric.buildActivity(SpotWiFi.class).setup().get();
        Start.run(a);
        assertEquals(false, SpotWiFi.app.getAlarmScheduler().getBoolean(84));
        a.btnSettings(null);
        assertFalse(((CheckBox) a.findViewById(R.id.page_settings_wifi_enabling)).isChecked());
    }

    @Test
    public void changePasswordChangesItOnTheServerAndLogoutForgetsTheAccount() throws Exception {
        skip();
        a.btnAccount(null);
        a.findViewById(R.id.page_account_change_password).performClick();
        type(R.id.old_password, "secret");
        type(R.id.confirm_password, "better");
        tap(R.string.ok);
        assertEquals("better", ReflectionHelpers.<java.util.Map>getField(server, "accounts").get("ann"));
        assertEquals("better", SpotWiFi.app.getReportBuilder().getPassword());
        a.btnAccount(null);
        tap(R.string.logout);
        tap(R.string.ok);
        assertEquals("", SpotWiFi.app.getReportBuilder().getUsername());
        assertNotNull(a.findViewById(R.id.page_login_email));   // logged out, the account page logs in
    }

    @Test
    public void theDeveloperPageRequestsAssetsFromTheServer() throws Exception {
        skip();
        a.btnDeveloper(null);
        tap(R.string.developer_request_assets);
        assertTrue(Logger.getLogText().contains("assets returned"));
    }

    @Test
    public void contactUsSendsTheMessageAndTheLogAndSendLogSendsTheLog() throws Exception {
        skip();
        a.btnContactUs(null);
        type(R.id.contact_us_email, "ann@example.com");
        type(R.id.contact_us_name, "Ann");
        type(R.id.contact_us_message, "Hello");
        ((CheckBox) a.findViewById(R.id.send_log_checkbox)).setChecked(true);
        tap(R.string.send);
        assertEquals("Ann (ann@example.com) - Hello", server.getRequests(13).get(0).get("msg"));
        assertEquals(0, SpotWiFi.app.getTrafficSamples().getFeedbacks().size());
        assertEquals(1, server.getLogs().size());
        a.btnSendUsTheLog(null);
        tap(R.string.ok);
        assertEquals(2, server.getLogs().size());
    }

    @Test
    public void mobileTrafficShowsOnTheUsageTabInTotalAndOverTimeUntilAReset() throws Exception {
        skip();
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setMobileTxBytes(0);
        SpotWiFi.app.getBatteryStats().record(true, true);
        ShadowTrafficStats.setMobileRxBytes(2001000);
        ShadowTrafficStats.setMobileTxBytes(500000);
        SpotWiFi.app.getBatteryStats().record(true, true);
        ReflectionHelpers.setStaticField(BxLibrary.class, "_dataUsageTicks", 0L);
        a.btnMainTabUsage(null);
        assertEquals("2.5 MB", ((TextView) a.findViewById(R.id.usage_mobile)).getText().toString());
        a.findViewById(R.id.usage_view).performClick();
        assertTrue(Start.tapRow(a, a.getString(R.string.usage_over_time)));
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.usage_graph).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.usage_graph)).getText().toString().endsWith("2.5 MB"));
        SpotWiFi.bxLibrary.resetDataUsage();
        a.btnMainTabUsage(null);
        assertEquals(0L, (long) SpotWiFi.bxLibrary.getDataUsage(BxLibrary.DataUsageType.TOTAL, BxLibrary.DataUsageDuration.LIFETIME));
        assertEquals("0 MB", ((TextView) a.findViewById(R.id.usage_mobile)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.usage_graph)).getText().toString().endsWith("0 MB"));
    }
}
