/*
 * Checks the contacts tab (index 3). setUp scripts the list of our contacts as a raw JSON envelope
 * and opens the tab, so the request for our contacts is already made before each test body runs.
 * The tests then read the rows the list adapter builds and check what is stored in LitePal and the
 * extras passed to the detail screen. They also cover the search request and how search results
 * are marked as ours or not.
 */
package com.quanotra.property.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.linkman.ContactDetailActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.entity.Contact;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contacts tab: our contacts, opening one, and searching the company. */
@RunWith(RobolectricTestRunner.class)
public class LinkmenFragmentTest {

    private static final String OURS = "/rest/wy/contact/getUsContactList";
    private static final String SEARCH = "/rest/wy/contact/getContactList";

    @Rule
    public final TestRule backend = Backend.rule();

    private MainActivity main;

    @Before
    public void setUp() {
        MainFrame.signIn("t1");
        MainFrame.answerQuietly();
        // The envelope's otherMsg text is the value the first test expects to find inside the
        // search hint.
        Backend.answer(OURS, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"otherMsg\":\"[Quanotra]\",\"resultList\":["
                + "{\"staffId\":\"s1\",\"staffName\":\"Wang Fang\",\"topOrgName\":\"Engineering\","
                + "\"positionName\":\"Electrician\",\"mobile\":\"13700000001\"}]}");
        main = MainFrame.start().get();
        MainFrame.showTab(main, 3);
    }

    /**
     * Each row is built with a null convertView, so the rows are independent views that can each
     * be clicked.
     */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ourContactsAreListedSavedAndOpen() {
        assertEquals("2", Backend.lastJson(OURS).get("page").getAsString());
        assertEquals("在Quanotra中搜索", ((EditText) main.findViewById(R.id.et_search)).getHint().toString());
        List<View> rows = rows((ListView) main.findViewById(R.id.link_men_list));
        assertEquals(1, rows.size());
        assertEquals("Wang Fang", text(rows.get(0), R.id.tv_link_name));
        assertEquals("Engineering", text(rows.get(0), R.id.tv_link_department));
        // Contacts from this list are stored with isUs "1".
        assertEquals("1", DataSupport.findFirst(Contact.class).getIsUs());

        rows.get(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Wang Fang", ((Contact) next.getSerializableExtra("contact")).getStaffName());
        // Type "1" tells the detail screen this contact is one of ours.
        assertEquals("1", next.getStringExtra("type"));
    }

    @Test
    public void aSearchMarksWhoIsAlreadyOurs() {
        // s1 matches the contact already stored as ours in setUp; s2 has no match.
        Backend.answerOkList(SEARCH, Arrays.asList(
                contact("s1", "Wang Fang"), contact("s2", "Wang Lei")));
        ((EditText) main.findViewById(R.id.et_search)).setText("Wang");
        // btn_cancle starts the search, sending the field's text as simpleParam.
        main.findViewById(R.id.btn_cancle).performClick();
        Backend.idle();

        assertEquals("Wang", Backend.lastJson(SEARCH).get("simpleParam").getAsString());
        ListView found = main.findViewById(R.id.list_search_link);
        assertEquals(2, found.getAdapter().getCount());
        // s1, already stored as ours, comes back marked "1", and s2 is marked "0".
        assertEquals("1", ((Contact) found.getAdapter().getItem(0)).getIsUs());
        assertEquals("0", ((Contact) found.getAdapter().getItem(1)).getIsUs());
        rows(found).get(1).performClick();
        // A contact that is not ours opens the detail screen with type "0".
        assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void anEmptySearchIsNotSent() {
        // With the field empty, the click only shows a toast and sends no request.
        main.findViewById(R.id.btn_cancle).performClick();

        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SEARCH).isEmpty());
    }

    private static Contact contact(String id, String name) {
        Contact c = new Contact();
        c.setStaffId(id);
        c.setStaffName(name);
        return c;
    }
}
