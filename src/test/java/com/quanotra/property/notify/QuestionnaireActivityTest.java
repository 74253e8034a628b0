/*
 * Checks QuestionnaireActivity under Robolectric against the stub backend. Each test registers a
 * canned reply for the question-list path and starts the screen with the extras a notice would
 * carry. It then reads the two lists the screen fills: an expandable list for the choice questions
 * and a plain list for the text questions. Answers are given by tapping option rows built fresh
 * from the adapter and by typing into essay rows, and the commit request body is then inspected. A
 * reply must be registered before the click that sends its request, and Backend.idle() must
 * follow, or the screen never sees an answer.
 */
package com.quanotra.property.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.notify.QuestionnaireActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {
    /**
     * Request paths the stub backend matches, both when answering and when the tests read back
     * what was sent.
     */
    private static final String QUESTIONS = "/rest/wy/work/notify/getQuesInfo";
    private static final String COMMIT = "/rest/wy/work/notify/commitAnswer";

    /**
     * Sets up the stub backend around every test so replies and recorded requests don't leak
     * between tests.
     */
    @Rule public final TestRule backend = Backend.rule();

    /**
     * Runs before each test so a saved user with token "t1" already exists when the screen builds
     * its requests.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * One single-choice, one multiple-choice and one text question; resultMsg "false" means not yet
     * answered, "true" answered (then the text answer comes along).
     */
    private static String questions(String resultMsg) {
        // The text answer is only present in answered mode; it is spliced in just before q3's
        // optionList, so its trailing comma keeps the JSON valid.
        String answer = "true".equals(resultMsg) ? "'answerStr':'多种树'," : "";
        // The template uses single quotes to avoid escaping, and the final replace turns them into
        // JSON double quotes. Option B of q1 is marked isSelected "1" with 3 of 10 votes, which
        // the results test reads back.
        return ("{'resultCode':1,'resultMsg':'" + resultMsg + "','otherMsg':'物业满意度调查',"
                + "'resultEntity':{'simpleContent':'请如实填写'},'resultList':["
                + "{'quesId':'q1','quesText':'总体满意吗','quesType':'singleChoice','optionList':["
                + "{'optionId':'o1','optionNo':'A','optionText':'满意','isSelected':'0','selectedNum':7,'allAnswerNum':10},"
                + "{'optionId':'o2','optionNo':'B','optionText':'不满意','isSelected':'1','selectedNum':3,'allAnswerNum':10}]},"
                + "{'quesId':'q2','quesText':'哪些要改进','quesType':'multipleChoice','optionList':["
                + "{'optionId':'o3','optionNo':'A','optionText':'保洁'},"
                + "{'optionId':'o4','optionNo':'B','optionText':'安保'},"
                + "{'optionId':'o5','optionNo':'C','optionText':'绿化'}]},"
                + "{'quesId':'q3','quesText':'其他建议','quesType':'essayQuestion'," + answer + "'optionList':[]}]}")
                .replace('\'', '"');
    }

    /** Started as the notice list starts a questionnaire. */
    private QuestionnaireActivity open(String answer, String notifyType) {
        // The reply is registered before the screen is built, because building it issues the
        // question request, and the idle call below delivers the reply.
        Backend.answer(QUESTIONS, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class);
        intent.putExtra("time", "2024-05-01");
        intent.putExtra("title", "问卷");
        intent.putExtra("type", "1");
        intent.putExtra("notifyId", "n-7");
        // A null notifyType leaves the extra out entirely, which is the ordinary notice case; only
        // the customer-notice test passes one.
        if (notifyType != null) intent.putExtra("notifyType", notifyType);
        // setup() takes the activity through create, start and resume, so the views exist when the
        // helpers look them up.
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Builds the child row straight from the adapter with no view to reuse, so it shows the
     * adapter's current data rather than whatever row is on screen; question is the group index
     * and option the child index.
     */
    private static View option(Activity a, int question, int option) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.lv_question);
        return list.getExpandableListAdapter().getChildView(question, option, false, null, list);
    }

    /** Taps an option the way the list shows it now (a fresh row, as after notifyDataSetChanged). */
    private static void tap(Activity a, int question, int option) {
        View row = option(a, question, option);
        // A visible radio button marks a single-choice row; any other row is treated as multiple
        // choice and its checkbox is clicked instead.
        View radio = row.findViewById(R.id.rb_question);
        (radio.getVisibility() == View.VISIBLE ? radio : row.findViewById(R.id.cb_question)).performClick();
    }

    /**
     * Always takes essay position 0 as a new row, so typed text only counts if the row's input
     * writes straight into the screen's answer data.
     */
    private static EditText essayInput(Activity a) {
        ListView essays = (ListView) a.findViewById(R.id.lv_essay_list);
        return (EditText) essays.getAdapter().getView(0, null, essays).findViewById(R.id.edt_question_answer);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void answersSingleMultipleAndTextQuestionsAndSubmits() {
        QuestionnaireActivity activity = open(questions("false"), null);
        // The notice id travels as simpleParam in the question request.
        assertEquals("n-7", Backend.lastJson(QUESTIONS).get("simpleParam").getAsString());
        assertEquals("物业满意度调查", text(activity, R.id.tv_question_title));
        assertEquals("请如实填写", text(activity, R.id.tv_question_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_submit).getVisibility());
        // Only the two choice questions become groups here; the essay question goes to
        // lv_essay_list instead.
        assertEquals(2, ((ExpandableListView) activity.findViewById(R.id.lv_question)).getExpandableListAdapter().getGroupCount());
        // An option's label joins its optionNo and optionText with "、", e.g. "A" and "满意" give
        // "A、满意".
        assertEquals("A、满意", ((TextView) option(activity, 0, 0).findViewById(R.id.rb_question)).getText().toString());
        // The commit reply goes in before submit is tapped, as the submit sends the request
        // immediately.
        Backend.answer(COMMIT, Backend.envelope(1, "ok", null, null));

        // Tapping A and then B on the single-choice question leaves only B, so q1 is sent with o2.
        tap(activity, 0, 0);
        tap(activity, 0, 1);
        // On the multiple-choice question A, B, B, C toggles B on and then off again, leaving o3
        // and o5, which are sent comma-joined as "o3,o5".
        tap(activity, 1, 0);
        tap(activity, 1, 1);
        tap(activity, 1, 1);
        tap(activity, 1, 2);
        essayInput(activity).setText("加强巡逻");
        activity.findViewById(R.id.btn_submit).performClick();
        Backend.idle();

        // The commit carries notifyId plus one answerValList entry per question in question order:
        // choices as optionId, text as quesValue.
        JsonObject answers = Backend.lastJson(COMMIT).getAsJsonObject("answerEntity");
        assertEquals("n-7", answers.get("notifyId").getAsString());
        JsonArray list = answers.getAsJsonArray("answerValList");
        assertEquals(3, list.size());
        assertEquals("q1", list.get(0).getAsJsonObject().get("quesId").getAsString());
        assertEquals("o2", list.get(0).getAsJsonObject().get("optionId").getAsString());
        assertEquals("o3,o5", list.get(1).getAsJsonObject().get("optionId").getAsString());
        assertEquals("q3", list.get(2).getAsJsonObject().get("quesId").getAsString());
        assertEquals("加强巡逻", list.get(2).getAsJsonObject().get("quesValue").getAsString());
        assertEquals("提交成功！！", ShadowToast.getTextOfLatestToast());
        // On success the screen reopens itself for the same notice and title, sets result code 211
        // and finishes.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("n-7", again.getStringExtra("notifyId"));
        assertEquals("问卷", again.getStringExtra("title"));
        assertEquals(211, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTextQuestionIsNumberedAfterTheChoiceQuestions() {
        // Numbering of text questions continues after the choice questions, so with two choice
        // questions the essay is shown as "3、其他建议".
        QuestionnaireActivity activity = open(questions("false"), null);
        ListView essays = (ListView) activity.findViewById(R.id.lv_essay_list);

        View row = essays.getAdapter().getView(0, null, essays);

        assertEquals("3、其他建议", ((TextView) row.findViewById(R.id.tv_question)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.edt_question_answer).getVisibility());
    }

    @Test
    public void anUnansweredQuestionBlocksTheSubmit() {
        QuestionnaireActivity activity = open(questions("false"), null);

        // With only the first question answered, submit is refused with a toast.
        tap(activity, 0, 0);
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("您还有未完成题目，不能提交！", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Both choice questions answered but the essay still empty is refused too, so an empty
        // text answer counts as unfinished.
        tap(activity, 1, 0);
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("您还有未完成题目，不能提交！", ShadowToast.getTextOfLatestToast());

        // Idling first makes sure no commit request was merely waiting to go out.
        Backend.idle();
        assertTrue(Backend.requests(COMMIT).isEmpty());
    }

    @Test
    public void aRefusedSubmitShowsTheServerMessageAndStays() {
        QuestionnaireActivity activity = open(questions("false"), null);
        // resultCode 0 on commit makes the screen show resultMsg, start nothing and stay open.
        Backend.answer(COMMIT, Backend.envelope(0, "问卷已截止", null, null));
        tap(activity, 0, 0);
        tap(activity, 1, 0);
        essayInput(activity).setText("无");

        activity.findViewById(R.id.btn_submit).performClick();
        Backend.idle();

        assertEquals("问卷已截止", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFinishedQuestionnaireShowsTheResults() {
        // resultMsg "true" switches the screen to results mode: finish label shown, submit hidden,
        // options drawn with vote bars.
        QuestionnaireActivity activity = open(questions("true"), null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_finish).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_submit).getVisibility());
        View mine = option(activity, 0, 1);
        assertEquals("B、不满意", ((TextView) mine.findViewById(R.id.tv_option)).getText().toString());
        ProgressBar votes = (ProgressBar) mine.findViewById(R.id.hp_progress);
        // The bar's max comes from allAnswerNum (10) and its progress from selectedNum (3) of
        // option B.
        assertEquals(10, votes.getMax());
        assertEquals(3, votes.getProgress());
        // Only the option with isSelected "1" gets the single-choice mark drawable.
        assertEquals(R.drawable.question_single_choice_true,
                shadowOf(((ImageView) mine.findViewById(R.id.iv_choose)).getDrawable()).getCreatedFromResId());
        Drawable other = ((ImageView) option(activity, 0, 0).findViewById(R.id.iv_choose)).getDrawable();
        // Either a null drawable or one with no width is accepted as showing no mark.
        assertTrue("an option not chosen shows no mark", other == null || other.getIntrinsicWidth() <= 0);
        ListView essays = (ListView) activity.findViewById(R.id.lv_essay_list);
        View essay = essays.getAdapter().getView(0, null, essays);
        // An answered essay hides its input and shows answerStr in tv_finish_content instead.
        assertEquals(View.GONE, essay.findViewById(R.id.edt_question_answer).getVisibility());
        assertEquals("多种树", ((TextView) essay.findViewById(R.id.tv_finish_content)).getText().toString());
    }

    @Test
    public void aCustomerNoticeQuestionnaireIsAskedAsSuchAndOnlyShown() {
        // notifyType "custNotify" is sent as notifyKind "CustNotify" in simpleArgs, and the screen
        // stays read-only even though resultMsg is "false".
        QuestionnaireActivity activity = open(questions("false"), "custNotify");

        assertEquals("CustNotify", Backend.lastJson(QUESTIONS).getAsJsonObject("simpleArgs").get("notifyKind").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_finish).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void aLoadErrorShowsTheServerMessage() {
        // A load with resultCode 0 shows resultMsg, sets no adapter on the choice list and keeps
        // submit hidden.
        QuestionnaireActivity activity = open(Backend.envelope(0, "问卷不存在", null, null), null);

        assertEquals("问卷不存在", ShadowToast.getTextOfLatestToast());
        assertNull(((ExpandableListView) activity.findViewById(R.id.lv_question)).getExpandableListAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void aReusedTextRowWritesOnlyToTheQuestionItNowShows() {
        // Two text questions and no choice questions, so both rows come from the essay list.
        QuestionnaireActivity activity = open(("{'resultCode':1,'resultMsg':'false','otherMsg':'意见征集','resultEntity':{'simpleContent':''},'resultList':["
                + "{'quesId':'q1','quesText':'环境','quesType':'essayQuestion','optionList':[]},"
                + "{'quesId':'q2','quesText':'安保','quesType':'essayQuestion','optionList':[]}]}").replace('\'', '"'), null);
        ListView essays = (ListView) activity.findViewById(R.id.lv_essay_list);
        View row = essays.getAdapter().getView(0, null, essays);
        EditText input = (EditText) row.findViewById(R.id.edt_question_answer);
        input.setText("多种树");

        // Passing the same row back for position 1 rebinds it to q2: the input must be cleared,
        // and later typing must go to q2 while q1 keeps "多种树".
        essays.getAdapter().getView(1, row, essays);
        assertEquals("", input.getText().toString());
        input.setText("加强巡逻");
        Backend.answer(COMMIT, Backend.envelope(1, "ok", null, null));
        activity.findViewById(R.id.btn_submit).performClick();
        Backend.idle();

        JsonArray list = Backend.lastJson(COMMIT).getAsJsonObject("answerEntity").getAsJsonArray("answerValList");
        assertEquals("多种树", list.get(0).getAsJsonObject().get("quesValue").getAsString());
        assertEquals("加强巡逻", list.get(1).getAsJsonObject().get("quesValue").getAsString());
    }

    @Test
    public void anotherNoticeDeliveredToTheOpenScreenLoadsItsQuestionnaire() {
        Backend.answer(QUESTIONS, questions("false"));
        // The first start carries only notifyId, which is all the reload needs.
        Intent first = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class).putExtra("notifyId", "n-7");
        ActivityController<QuestionnaireActivity> screen = Robolectric.buildActivity(QuestionnaireActivity.class, first).setup();
        Backend.idle();

        // A new intent on the open screen must trigger a fresh load, so the latest question
        // request carries "n-8".
        screen.newIntent(new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class).putExtra("notifyId", "n-8"));
        Backend.idle();

        assertEquals("n-8", Backend.lastJson(QUESTIONS).get("simpleParam").getAsString());
    }
}
