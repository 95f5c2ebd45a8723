package com.altelin.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.video.QuizDialog;
import com.altelin.ignitor.video.VideoActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A book's lecture video (.ign), opened as the contents screen opens it (VideoActivity with the
 * item's path): the stored file and its key from the book's key table, playing, the classroom
 * questions PDF beside it, resuming where the user left, a quiz over it, and a file it can't open.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureVideoTest {

    /** The content card: its books' paths are relative to it. */
    private File card;
    private String lecturePath;
    private ContentItem lecture;

    @Before
    public void setUp() throws Exception {
        card = new File(Environment.getExternalStorageDirectory(), "powerchip");
        card.mkdirs();
        lecturePath = card + "/ch1/lecture.ign";
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(RuntimeEnvironment.getApplication(), "B1", "Physics"));
        AltelinCatalog.getinstance().setContentItemPath(card.getPath());
        // the lecture as the contents screen leaves it, an asset of its topic
        ContentItem topic = new ContentItem();
        lecture = asset(topic, "animation", "/ch1/lecture.ign", "content://B1/ch1/lecture");
        ((IgnitorApplication) RuntimeEnvironment.getApplication()).currentContextItem = lecture;
    }

    private static ContentItem asset(ContentItem topic, String type, String filePath, String uri) {
        ContentItem item = new ContentItem();
        item.setType(type);
        item.setFilePath(filePath);
        item.setUri(uri);
        item.setParentNode(topic);
        topic.addAsset(item);
        return item;
    }

    private static Intent open(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).setData(Uri.parse(path))
                .putExtra("LAUNCH_FILE_PATH", path).putExtra("CONTENT_ID", "content://B1/ch1/lecture")
                .putExtra("content_type", "animation");
    }

    @Test
    public void anEncryptedLecturePlaysAndResumes() throws Exception {
        // stored under another name with its key; the stand-in player reads the header as given
        Media.listedWithKey(card, "/ch1/lecture.ign", "f9.bin", Media.mp4(90),
                "0123456789abcdef".getBytes(StandardCharsets.UTF_8));

        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, open(lecturePath)).setup();
        VideoActivity screen = video.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(90, ((SeekBar) screen.findViewById(R.id.video_seekbar)).getMax());
        assertEquals("00:10", text(screen, R.id.current_time));
        assertEquals("01:30", text(screen, R.id.total_time_clip));

        video.pause().stop().destroy();   // leaving at 10 s
        VideoActivity again = Robolectric.buildActivity(VideoActivity.class, open(lecturePath)).setup().get();
        AlertDialog resume = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to resume the video?", shadowOf(resume).getMessage().toString());
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:12", text(again, R.id.current_time));

        // a quiz over the video: a wrong pick, then the right one
        File paper = new File(card, "ch1/quiz.etx");
        paper.getParentFile().mkdirs();
        Files.write(paper.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><etx version=\"2.0\" id=\"Q1\">"
                + "<question uid=\"1\" type=\"MCQ\"><stem><![CDATA[<p>Speed of light?</p>]]></stem>"
                + "<option id=\"A\">slow</option><option id=\"B\">fast</option><answer>B</answer></question></etx>")
                .getBytes(StandardCharsets.UTF_8));
        QuestionPaperParser2 parser = new QuestionPaperParser2(again, paper, "Quiz", "content://B1/ch1/quiz", "B1");
        parser.createETXParser();
        parser.populateDataFromAnXML();
        parser.close();
        QuizDialog quiz = new QuizDialog(again, parser);
        quiz.show();
        assertEquals(View.GONE, quiz.findViewById(R.id.video_pop_C).getVisibility());   // two options only
        quiz.findViewById(R.id.video_pop_A).performClick();
        quiz.findViewById(R.id.video_pop_SubmitTest).performClick();
        assertEquals("You got this question wrong", text(quiz.findViewById(R.id.video_pop_dialogMessage)));
        quiz.findViewById(R.id.video_pop_dialog_tryagainquestion).performClick();   // clears the ticks
        quiz.findViewById(R.id.video_pop_A).performClick();   // ticks A again
        quiz.findViewById(R.id.video_pop_B).performClick();
        quiz.findViewById(R.id.video_pop_SubmitTest).performClick();
        assertEquals("You got this question wrong", text(quiz.findViewById(R.id.video_pop_dialogMessage)));
        quiz.findViewById(R.id.video_pop_dialog_tryagainquestion).performClick();
        quiz.findViewById(R.id.video_pop_B).performClick();
        quiz.findViewById(R.id.video_pop_SubmitTest).performClick();
        assertEquals("You got this question right", text(quiz.findViewById(R.id.video_pop_dialogMessage)));
        quiz.findViewById(R.id.video_pop_dialog_showExplanations).performClick();
        assertEquals("Exit", text(quiz.findViewById(R.id.video_pop_SubmitTest)));
        quiz.findViewById(R.id.video_pop_SubmitTest).performClick();
        assertTrue(!quiz.isShowing());
    }

    @Test
    public void theClassroomQuestionsBesideALectureOpenFromItsButton() throws Exception {
        Media.listedWithKey(card, "/ch1/lecture.ign", "f9.bin", Media.mp4(90),
                "0123456789abcdef".getBytes(StandardCharsets.UTF_8));
        asset(lecture.getParentNode(), "classroom-questions", "/ch1/questions.pdf", "content://B1/ch1/questions");
        File questions = new File(card, "ch1/questions.pdf");
        questions.getParentFile().mkdirs();
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.save(questions);
        }

        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, open(lecturePath)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View classroom = screen.findViewById(R.id.restoreClassroomQuestionsPdf);
        assertEquals(View.VISIBLE, classroom.getVisibility());
        classroom.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pdf_layout).getVisibility());
    }

    @Test
    public void aLectureThatCannotBeFoundIsReportedAndClosed() {
        ((IgnitorApplication) RuntimeEnvironment.getApplication()).currentContextItem = lecture;
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, open(card + "/ch1/none.ign")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(error).getMessage().toString().startsWith("Could not open the video: "));
        error.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
