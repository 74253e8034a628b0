/*
 * Checks the exam answer card, which is built from a serialized paper placed in the intent extras.
 * Each question becomes a numbered grid cell. The cell's background drawable reports the
 * question's state: answered, not answered or signed; on a marked paper opened with isRead it
 * reports right or wrong instead. Tapping a cell returns its index to the caller as a result and
 * closes the card.
 */
package com.quanotra.property.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.exam.AnswerCardActivity;
import com.quanotra.property.entity.ExamQusetion;
import com.quanotra.property.entity.Question;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The answer card (ExamQuestionsActivity opens it with the paper as answered so far; with isRead when marked). */
@RunWith(RobolectricTestRunner.class)
public class AnswerCardActivityTest {

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        // A stored user with a token lets the activity open as signed in.
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Builds a worth-5 question with one option, o1, whose chooseOption is the chosen value. Essay
     * questions get no options, so their state can only come from the answer text.
     */
    private static Question question(String type, String chosen, String answer, String sign) {
        Question.Option o = new Question.Option();
        o.setOptionId("o1");
        o.setChooseOption(chosen);
        Question q = new Question();
        q.setQuesType(type);
        q.setAnswer(answer);
        q.setSign(sign);
        q.setScore("5");
        q.setOptionList("essayQuestion".equals(type) ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(o)));
        return q;
    }

    private static AnswerCardActivity open(ExamQusetion paper, boolean isRead) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerCardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", paper);
        intent.putExtras(bundle);
        // The isRead extra is added only when true, so a missing extra means the paper is still
        // being answered.
        if (isRead) intent.putExtra("isRead", true);
        AnswerCardActivity activity = Robolectric.buildActivity(AnswerCardActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static TextView cell(AnswerCardActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gv_answer_card);
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_text);
    }

    /**
     * Identifies a cell's state by the resource id its background drawable was inflated from.
     */
    private static int background(TextView cell) {
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsWhatIsAnsweredAndJumpsToATappedQuestion() {
        ExamQusetion paper = new ExamQusetion();
        // The four questions are: single choice with 1 chosen; multiple choice with 0 chosen; an
        // essay with answer text; and single choice with 0 chosen and sign 1.
        paper.setInfQuesList(new ArrayList<>(Arrays.asList(
                question("singleChoice", "1", null, null),
                question("multipleChoice", "0", null, null),
                question("essayQuestion", null, "按警铃", null),
                question("singleChoice", "0", null, "1"))));
        AnswerCardActivity activity = open(paper, false);
        assertEquals("共4题", ((TextView) activity.findViewById(R.id.tv_total)).getText().toString());
        assertEquals("1", cell(activity, 0).getText().toString());
        // chooseOption 1 counts as answered and 0 as not, and the essay counts as answered through
        // its answer text. The fourth question, with 0 chosen but sign 1, gets the sign drawable.
        assertEquals(R.drawable.dot_answer_qusetion_shape, background(cell(activity, 0)));
        assertEquals(R.drawable.dot_undo_qusetion_shape, background(cell(activity, 1)));
        assertEquals(R.drawable.dot_answer_qusetion_shape, background(cell(activity, 2)));
        assertEquals(R.drawable.dot_sign_qusetion_shape, background(cell(activity, 3)));
        // The ll_dot1 legend is shown while the paper is being answered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_dot1).getVisibility());

        GridView grid = activity.findViewById(R.id.gv_answer_card);
        // Taps index 2, the essay question.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);

        // Result code 11 is returned, and the position goes back as the string "2", not as an int
        // extra.
        assertEquals(11, shadowOf(activity).getResultCode());
        assertEquals("2", shadowOf(activity).getResultIntent().getStringExtra("position"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMarkedPaperShowsRightAndWrongAnswers() {
        // The right question has nothing chosen, sign 1 and daScore 5; the wrong one has 1 chosen
        // and daScore 0.
        Question right = question("singleChoice", null, null, "1");
        right.setDaScore("5");
        Question wrong = question("singleChoice", "1", null, null);
        wrong.setDaScore("0");
        ExamQusetion paper = new ExamQusetion();
        paper.setInfQuesList(new ArrayList<>(Arrays.asList(right, wrong)));

        AnswerCardActivity activity = open(paper, true);

        // On a marked paper, the ll_dot2 legend replaces ll_dot1.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_dot2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_dot1).getVisibility());
        // In read mode, daScore 5 draws the answered shape even though sign is 1, and daScore 0
        // draws the mistake shape.
        assertEquals(R.drawable.dot_answer_qusetion_shape, background(cell(activity, 0)));
        assertEquals(R.drawable.dot_answer_mistake_shape, background(cell(activity, 1)));
    }
}
