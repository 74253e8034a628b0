/*
 * Tests the contacts screens by driving them as a user would. LinkmanActivity is started without
 * extras and fills its list from the OURS answer. ContactDetailActivity is built by details() with
 * a serialized Contact and a type extra. Tapping a list row opens the details, and an OK result
 * from them makes the list fetch again. Ticking the collect box calls ADD and unticking it calls
 * DEL. Each call changes the local Contact table and shows a toast. Each test registers its
 * Backend answers before the screen that sends the request is started or clicked, then calls
 * Backend.idle() so the answers arrive before any view is read.
 */
package com.quanotra.property.linkman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.linkman.ContactDetailActivity;
import com.quanotra.property.activity.linkman.LinkmanActivity;
import com.quanotra.property.entity.Contact;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Contacts: the stand-alone list (nothing in the code opens it, so it is started directly) and a
 * person's details, opened as the lists open them (the contact, and type "1" for one of ours).
 */
@RunWith(RobolectricTestRunner.class)
public class LinkmanActivityTest {

    /**
     * Endpoint for the list of our own staff. The first test counts requests to it to prove the
     * list reloads after the details screen returns OK.
     */
    private static final String OURS = "/rest/wy/contact/getUsContactList";
    private static final String ADD = "/rest/wy/contact/addUsContact";
    private static final String DEL = "/rest/wy/contact/delUsContact";

    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        MainFrame.signIn("t1");
    }

    /**
     * Every details screen shows the same person, staffId "s1" with mobile "1370" and tel "0571".
     * With type "1" the collect box starts ticked. With "0" it starts unticked, so a later
     * setChecked(true) is a real change and fires the screen's listener.
     */
    private static ContactDetailActivity details(String type) {
        Contact c = new Contact();
        c.setStaffId("s1");
        c.setStaffName("Wang Fang");
        c.setMobile("1370");
        c.setTel("0571");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class)
                .putExtra("contact", c).putExtra("type", type);
        // setup() runs create, start and resume, so the fields are filled before the activity is
        // returned.
        return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void ourStaffAreListedWithDepartmentAndOpenTheirDetails() {
        // Single quotes keep the JSON readable here and are swapped for double quotes before it is
        // served. The hint check below expects otherMsg "[Quanotra]" to appear without its
        // brackets.
        Backend.answer(OURS, ("{'resultCode':1,'otherMsg':'[Quanotra]','resultList':[{'staffId':'s1',"
                + "'staffName':'Wang Fang','topOrgName':'Engineering'}]}").replace('\'', '"'));
        LinkmanActivity activity = Robolectric.buildActivity(LinkmanActivity.class).setup().get();
        Backend.idle();

        assertEquals("在Quanotra中搜索", ((EditText) activity.findViewById(R.id.et_search)).getHint().toString());
        ListView list = activity.findViewById(R.id.link_men_list);
        // Asks the adapter for row 0 directly. This inflates and binds the row without a layout
        // pass, and its click listener is then checked with performClick.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Wang Fang", text(row, R.id.tv_link_name));
        assertEquals("Engineering", text(row, R.id.tv_link_department));

        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("s1", ((Contact) details.getSerializableExtra("contact")).getStaffId());
        assertEquals("1", details.getStringExtra("type"));
        // Returning RESULT_OK from the details screen makes the list ask the server again, which
        // gives two OURS requests in all.
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
        Backend.idle();
        assertEquals(2, Backend.requests(OURS).size());
    }

    @Test
    public void oneOfOursShowsTheDetailsAndIsCalled() {
        ContactDetailActivity activity = details("1");
        View screen = activity.getWindow().getDecorView();
        assertEquals("Wang Fang", text(screen, R.id.contact_name));
        assertEquals("1370", text(screen, R.id.tv_phone1));
        assertEquals("0571", text(screen, R.id.tv_phone2));
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_collect)).isChecked());

        activity.findViewById(R.id.iv_call).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's first line shows the mobile number, not the tel, so tapping it dials
        // "tel:1370".
        assertEquals("1370", text(popup, R.id.take_a_picture));
        popup.findViewById(R.id.ll_linearLayout1).performClick();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1370", call.getDataString());
    }

    @Test
    public void aFoundPersonIsAddedToOursAndRemovedAgain() {
        Backend.answer(ADD, "{\"resultCode\":1}");
        Backend.answer(DEL, "{\"resultCode\":1}");
        CheckBox collect = details("0").findViewById(R.id.cb_collect);

        collect.setChecked(true);
        Backend.idle();
        // The add request carries only the staffId, as simpleParam.
        assertEquals("s1", Backend.lastJson(ADD).get("simpleParam").getAsString());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // A successful add stores the contact locally with isUs "1". The removal below leaves the
        // Contact table empty.
        assertEquals("1", DataSupport.where("staffid=?", "s1").find(Contact.class).get(0).getIsUs());

        collect.setChecked(false);
        Backend.idle();
        assertEquals("s1", Backend.lastJson(DEL).get("simpleParam").getAsString());
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertTrue(DataSupport.findAll(Contact.class).isEmpty());
    }

    @Test
    public void aRefusedAddShowsTheServersMessage() {
        // Result code 0 marks the add as refused. The toast then shows the server's own message.
        Backend.answer(ADD, Backend.envelope(0, "list full", null, null));
        ContactDetailActivity activity = details("0");
        ((CheckBox) activity.findViewById(R.id.cb_collect)).setChecked(true);
        Backend.idle();

        assertEquals("list full", ShadowToast.getTextOfLatestToast());
        // The screen sets no OK result on a refused add, so an opener's reload-on-OK path is not
        // taken.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
