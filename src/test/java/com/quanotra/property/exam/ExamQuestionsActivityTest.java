/*
 * Robolectric tests for answering and reviewing an exam paper. The same three-question paper is
 * passed in as a Serializable extra: with notifyId and a time limit in minutes to answer it, or
 * with isRead to review a marked copy. The tests find each question's page among the attached
 * ExamQuestionFragment views and tap options and navigation buttons. They then confirm the hand-in
 * dialog and read the commit request captured by Backend. Timed tests advance the main looper
 * clock to drive the countdown, and answer-card tests feed activity results back through the
 * shadow.
 */
package com.quanotra.property.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.exam.AnswerCardActivity;
import com.quanotra.property.activity.exam.ExamQuestionsActivity;
import com.quanotra.property.entity.ExamQusetion;
import com.quanotra.property.entity.Question;
import com.quanotra.property.entity.User;
import com.quanotra.property.fragment.ExamQuestionFragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Answering an exam (ExamExplainActivity starts it with question, notifyId and exemTime; ExamResultActivity with isRead). */
@RunWith(RobolectricTestRunner.class)
public class ExamQuestionsActivityTest {
    /**
     * Path of the answer commit; its body is read back as JSON to check what was handed in.
     */
    private static final String COMMIT = "/rest/oa/test/commitAnswer";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Saves a signed-in user before any activity is built.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * A null isSelected is what an unanswered paper carries; the marked-paper test sets "1" to
     * show a chosen option.
     */
    private static Question.Option option(String id, String no, String text, String selected) {
        Question.Option o = new Question.Option();
        o.setOptionId(id);
        o.setOptionNo(no);
        o.setOptionText(text);
        o.setIsSelected(selected);
        return o;
    }

    /**
     * The option list is copied into a mutable ArrayList so tests can change the paper before
     * passing it in.
     */
    private static Question question(String id, String type, String text, String score, Question.Option... options) {
        Question q = new Question();
        q.setQuesId(id);
        q.setQuesType(type);
        q.setQuesText(text);
        q.setScore(score);
        q.setOptionList(new ArrayList<>(Arrays.asList(options)));
        return q;
    }

    /** A single choice, a multiple choice and an essay question. */
    private static ExamQusetion paper() {
        ExamQusetion paper = new ExamQusetion();
        paper.setTestTime("60");
        paper.setInfQuesList(new ArrayList<>(Arrays.asList(
                question("q1", "singleChoice", "发现火情先做什么", "5",
                        option("o1", "A", "逃跑", null), option("o2", "B", "报警", null)),
                question("q2", "multipleChoice", "哪些是灭火器材", "5",
                        option("o3", "A", "灭火器", null), option("o4", "B", "扫帚", null), option("o5", "C", "消火栓", null)),
                question("q3", "essayQuestion", "简述电梯困人处置", "10"))));
        return paper;
    }

    /** As ExamExplainActivity starts it. */
    private static ExamQuestionsActivity answer(ExamQusetion paper, String minutes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamQuestionsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", paper);
        intent.putExtras(bundle);
        intent.putExtra("notifyId", "n-5");
        intent.putExtra("exemTime", minutes);
        ExamQuestionsActivity activity = Robolectric.buildActivity(ExamQuestionsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /** As ExamResultActivity starts it: the marked paper, read only. */
    private static ExamQuestionsActivity read(ExamQusetion paper) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamQuestionsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", paper);
        intent.putExtras(bundle);
        intent.putExtra("notifyId", "n-5");
        intent.putExtra("isRead", true);
        ExamQuestionsActivity activity = Robolectric.buildActivity(ExamQuestionsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /** The page of question number (1-based), as drawn. */
    private static View page(ExamQuestionsActivity activity, int number) {
        // Runs pending main-thread work first so fragments added by a previous tap have views to
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Matching on the number followed by a dot keeps question 1 from matching question 10,
            // whose second character is '0'.
            if (f instanceof ExamQuestionFragment && f.getView() != null
                    && text(f.getView(), R.id.tv_title).startsWith(number + ".")) {
                return f.getView();
            }
        }
        // Reached when no attached fragment shows that question, so a wrong page fails loudly
        // instead of returning null.
        throw new AssertionError("no page for question " + number);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CheckBox checkBox(View page, int index) {
        // Each child of ll_option is a row holding its own cb_question, so index is the option's
        // position in the question.
        return ((ViewGroup) ((ViewGroup) page.findViewById(R.id.ll_option)).getChildAt(index)).findViewById(R.id.cb_question);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Idles Backend after the click because confirming sends the commit request.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
    }

    @Test
    public void answersEveryKindOfQuestionAndHandsThePaperIn() {
        ExamQuestionsActivity activity = answer(paper(), "60");
        // The title bar shows the remaining time as mm:ss, and the progress line counts questions
        // from 1.
        assertEquals("60:00", text(activity.getWindow().getDecorView(), R.id.id_title_center));
        assertEquals("第1题/3题", text(activity.getWindow().getDecorView(), R.id.tv_progress));
        View single = page(activity, 1);
        assertEquals("1.发现火情先做什么 （5）分", text(single, R.id.tv_title));
        assertEquals("单选题", text(single, R.id.tv_type));
        RadioButton b = (RadioButton) ((ViewGroup) single.findViewById(R.id.rg_option)).getChildAt(1);
        // Option labels join optionNo and optionText with a dot.
        assertEquals("B.报警", b.getText().toString());
        b.performClick();

        tap(activity, R.id.btn_next);
        View multiple = page(activity, 2);
        assertEquals("多选题", text(multiple, R.id.tv_type));
        // Checking options 0 and 2 of the multiple choice is later sent as "o3,o5", ids joined by
        // a comma in option order.
        checkBox(multiple, 0).performClick();
        checkBox(multiple, 2).performClick();
        tap(activity, R.id.btn_next);
        View essay = page(activity, 3);
        assertEquals("问答题", text(essay, R.id.tv_type));
        assertEquals("第3题/3题", text(activity.getWindow().getDecorView(), R.id.tv_progress));
        ((EditText) essay.findViewById(R.id.edt_question_answer)).setText("按警铃，安抚乘客，通知维保");
        // The commit reply is arranged before the hand-in so the success path runs.
        Backend.answerOk(COMMIT, null);

        tap(activity, R.id.id_title_ringht);
        // With all three questions answered, the plain confirm prompt appears; compare the
        // unfinished prompt in the next test.
        assertEquals("确认交卷？", dialogMessage());
        confirm();

        JsonObject entity = Backend.lastJson(COMMIT).getAsJsonObject("answerEntity");
        assertEquals("n-5", entity.get("notifyId").getAsString());
        assertFalse(entity.get("answerDateS").getAsString().isEmpty());
        JsonArray answers = entity.getAsJsonArray("answerValList");
        // One entry per question in paper order: option ids for choice questions and quesValue for
        // the essay.
        assertEquals(3, answers.size());
        assertEquals("q1", answers.get(0).getAsJsonObject().get("quesId").getAsString());
        assertEquals("o2", answers.get(0).getAsJsonObject().get("optionId").getAsString());
        assertEquals("o3,o5", answers.get(1).getAsJsonObject().get("optionId").getAsString());
        assertEquals("q3", answers.get(2).getAsJsonObject().get("quesId").getAsString());
        assertEquals("按警铃，安抚乘客，通知维保", answers.get(2).getAsJsonObject().get("quesValue").getAsString());
        // A successful commit sets RESULT_OK and finishes, which is what lets the exam list
        // reload.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSingleChoiceKeepsOnlyTheLastOptionAndAMultipleChoiceToggles() {
        ExamQuestionsActivity activity = answer(paper(), "60");
        ViewGroup radios = page(activity, 1).findViewById(R.id.rg_option);
        radios.getChildAt(0).performClick();
        // Tapping option 0 then 1 of the single choice leaves only o2.
        radios.getChildAt(1).performClick();
        tap(activity, R.id.btn_next);
        View multiple = page(activity, 2);
        checkBox(multiple, 0).performClick();
        // Tapping option 1 twice unchecks it again, so only o3 is sent.
        checkBox(multiple, 1).performClick();
        checkBox(multiple, 1).performClick();
        Backend.answerOk(COMMIT, null);

        tap(activity, R.id.id_title_ringht);
        // The essay is left empty here, so the confirm prompt warns of unfinished questions.
        assertEquals("您还有未完成题目是否交卷", dialogMessage());
        confirm();

        JsonArray answers = Backend.lastJson(COMMIT).getAsJsonObject("answerEntity").getAsJsonArray("answerValList");
        assertEquals("o2", answers.get(0).getAsJsonObject().get("optionId").getAsString());
        assertEquals("o3", answers.get(1).getAsJsonObject().get("optionId").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedPaperShowsTheServerMessageAndStays() {
        ExamQuestionsActivity activity = answer(paper(), "60");
        // A commit reply with code 0 must toast its message and keep the paper open for another
        // try.
        Backend.answer(COMMIT, Backend.envelope(0, "考试已结束", null, null));

        tap(activity, R.id.id_title_ringht);
        confirm();

        assertEquals("考试已结束", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingAnOpenExamAsksToHandItIn() {
        ExamQuestionsActivity activity = answer(paper(), "60");

        // The left title button does not leave an open exam; it asks to hand in first.
        tap(activity, R.id.id_title_left);

        assertEquals("考试未完成不可退出,是否交卷？", dialogMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theClockCountsDownAndHandsThePaperInAtZero() {
        ExamQuestionsActivity activity = answer(paper(), "1");
        TextView clock = activity.findViewById(R.id.id_title_center);
        assertEquals("01:00", clock.getText().toString());
        Backend.answerOk(COMMIT, null);

        // After 1.1 s of the 60 s limit one tick has shown 00:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:59", clock.getText().toString());
        // At 51.1 s, 8.9 s remain: nothing is sent and the auto-hand-in toast has not appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(Backend.requests(COMMIT).isEmpty());
        assertFalse(ShadowToast.showedToast("3秒后自动交卷"));
        // At 66.1 s the limit has passed with margin for the auto hand-in, so the clock reads
        // 00:00, the toast has shown and exactly one commit went out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Backend.idle();

        assertEquals("00:00", clock.getText().toString());
        assertTrue(ShadowToast.showedToast("3秒后自动交卷"));
        assertEquals(1, Backend.requests(COMMIT).size());
        // The unanswered single choice is sent with an empty optionId rather than being left out.
        assertEquals("", Backend.lastJson(COMMIT).getAsJsonObject("answerEntity").getAsJsonArray("answerValList")
                .get(0).getAsJsonObject().get("optionId").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMarkedQuestionGoesToTheAnswerCardWhichJumpsBack() {
        ExamQuestionsActivity activity = answer(paper(), "60");
        ((ViewGroup) page(activity, 1).findViewById(R.id.rg_option)).getChildAt(0).performClick();
        ImageView mark = activity.findViewById(R.id.iv_sign);

        // Marking swaps the mark icon to its marked drawable for the current question.
        tap(activity, R.id.iv_sign);
        assertEquals(R.drawable.icon_ex_marks_true, shadowOf(mark.getDrawable()).getCreatedFromResId());
        tap(activity, R.id.iv_answer_card);

        ShadowActivity.IntentForResult card = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AnswerCardActivity.class.getName(), card.intent.getComponent().getClassName());
        // The paper sent to the answer card already records the mark as sign "1" and the chosen
        // first option as chooseOption "1".
        Question first = ((ExamQusetion) card.intent.getSerializableExtra("question")).getInfQuesList().get(0);
        assertEquals("1", first.getSign());
        assertEquals("1", first.getOptionList().get(0).getChooseOption());

        // The answer card returns position as a 0-based String, so "2" jumps to the third of three
        // questions.
        shadowOf(activity).receiveResult(card.intent, 11, new Intent().putExtra("position", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第3题/3题", text(activity.getWindow().getDecorView(), R.id.tv_progress));
        // Question 3 is not marked, so after the jump the icon is back to the unmarked drawable.
        assertEquals(R.drawable.icon_mark_examination, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theLastQuestionHasNoNext() {
        ExamQuestionsActivity activity = answer(paper(), "60");
        // Two taps on next reach question 3, so the third tap has nowhere to go.
        tap(activity, R.id.btn_next);
        tap(activity, R.id.btn_next);

        tap(activity, R.id.btn_next);

        assertEquals("已为最后一题", ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.btn_last);
        // The previous button still works from the last question, going back to question 2.
        assertEquals("第2题/3题", text(activity.getWindow().getDecorView(), R.id.tv_progress));
    }

    @Test
    public void aMarkedPaperShowsScoresAndRightAnswers() {
        ExamQusetion paper = paper();
        List<Question> qs = paper.getInfQuesList();
        // Fills the paper as a marked copy: question 1 chose B and scored 5, question 2 chose B,
        // scored 0 and has right answer "A,C", and question 3 has an answer text scored 8.
        qs.get(0).getOptionList().get(1).setIsSelected("1");
        qs.get(0).setDaScore("5");
        qs.get(1).getOptionList().get(1).setIsSelected("1");
        qs.get(1).setDaScore("0");
        qs.get(1).setRightAnswer("A,C");
        qs.get(2).setDaScore("8");
        qs.get(2).setAnswerStr("按警铃");
        ExamQuestionsActivity activity = read(paper);
        assertEquals("考题解答", text(activity.getWindow().getDecorView(), R.id.id_title_center));
        // Review mode swaps the answering button bar for the second one, whose next button is
        // btn_next1.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_buttom2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_buttom1).getVisibility());

        View right = page(activity, 1);
        assertEquals("得分：5", text(right, R.id.tv_secore));
        assertEquals("答题正确", text(right, R.id.tv_status));
        RadioButton chosen = (RadioButton) ((ViewGroup) right.findViewById(R.id.rg_option)).getChildAt(1);
        assertTrue(chosen.isChecked());
        // The marked choice is shown checked but disabled, so it cannot be changed.
        assertFalse(chosen.isEnabled());
        View wrong = page(activity, 2);
        assertEquals("得分：0", text(wrong, R.id.tv_secore));
        // A question scored 0 also shows its right answer.
        assertEquals("正确答案：A,C", text(wrong, R.id.tv_result));
        assertTrue(checkBox(wrong, 1).isChecked());
        tap(activity, R.id.btn_next1);
        tap(activity, R.id.btn_next1);
        assertEquals("按警铃", text(page(activity, 3), R.id.tv_answer));

        tap(activity, R.id.id_title_ringht);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerCardActivity.class.getName(), card.getComponent().getClassName());
        // In review mode the right title button opens the answer card read-only, started without
        // waiting for a result.
        assertTrue(card.getBooleanExtra("isRead", false));
        tap(activity, R.id.id_title_left);
        assertTrue(activity.isFinishing());
        // Leaving a read-only paper finishes without the hand-in dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
