package com.altelin.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.video.swf.SplitVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A lecture video with its slides (SplitVideoActivity, opened with the lecture's path as the
 * video screen is): the slide of each second of slidedata.xml beside the video (SWF in the slide
 * view, pictures as images), the slide list, and notes on the lecture.
 */
@RunWith(RobolectricTestRunner.class)
public class SplitVideoTest {

    private static final String SLIDES = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Slides>"
            + slide("Media/Intro.SWF", 0, 9, "Introduction") + slide("Media/Diagram.png", 10, 19, "Diagram") + "</Slides>";

    private static String slide(String file, int in, int out, String title) {
        return "<Slide><Lecture_Id>L1</Lecture_Id><Slide_id>" + in + "</Slide_id><Slide_File_Name>" + file
                + "</Slide_File_Name><Slide_In_Time>" + in + "</Slide_In_Time><Slide_Out_Time>" + out
                + "</Slide_Out_Time><Slide_Title>" + title + "</Slide_Title></Slide>";
    }

    @Test
    public void theSlidesFollowTheVideoAndNotesAreKept() throws Exception {
        File card = new File(Environment.getExternalStorageDirectory(), "powerchip");
        File lecture = new File(card, "lecture1");
        lecture.mkdirs();
        Media.listedWithKey(card, "/lecture1/video.ign", "v1.bin", Media.mp4(20), "0123456789abcdef".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(lecture, "slidedata.xml").toPath(), SLIDES.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(lecture, "intro.swf").toPath(), new byte[] {'F', 'W', 'S'});
        Files.copy(new File("src/main/res/drawable/blue.png").toPath(), new File(lecture, "diagram.png").toPath());
        AltelinBook book = new AltelinBook(RuntimeEnvironment.getApplication(), "B1", "Physics");
        book.setBookFilePath(card.getPath());   // the book's folder, where its contents table is
        AltelinCatalog.getinstance().setCurrentBook(book);
        AltelinCatalog.getinstance().setContentItemPath(card.getPath());
        ContentItem chapter = new ContentItem();
        chapter.setUri("content://B1/ch1");
        ContentItem topic = new ContentItem();
        topic.setParentNode(chapter);
        ContentItem item = new ContentItem();
        item.setName("Lecture 1");
        item.setUri("content://B1/ch1/t1/lecture1");
        item.setParentNode(topic);
        ((IgnitorApplication) RuntimeEnvironment.getApplication()).currentContextItem = item;

        SplitVideoActivity screen = Robolectric.buildActivity(SplitVideoActivity.class, new Intent()
                .putExtra("LAUNCH_FILE_PATH", lecture + "/video.ign").putExtra("CONTENT_ID", item.getUri())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        WebView slideView = (WebView) screen.getFragmentManager().findFragmentById(R.id.swf_fragment_container).getView();
        assertEquals("file://" + lecture + "/intro.swf", shadowOf(slideView).getLastLoadedUrl());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ImageView picture = screen.findViewById(R.id.slide_image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.swf_fragment_container).getVisibility());
        assertNotNull(picture.getDrawable());

        // the slide list: back to the introduction
        screen.findViewById(R.id.split_slides).performClick();
        ListView slides = list(ShadowDialog.getLatestDialog());
        assertEquals("intro.swf", slides.getItemAtPosition(0));
        shadowOf(slides).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.swf_fragment_container).getVisibility());

        // a note on the lecture, listed with its notes
        screen.findViewById(R.id.split_add_note).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.annot_note_title)).setText("Refraction");
        ((EditText) note.findViewById(R.id.annot_note_content)).setText("Snell's law at 0:12");
        note.findViewById(R.id.annot_note_save_btn).performClick();
        screen.findViewById(R.id.split_notes).performClick();
        assertEquals("Refraction", list(ShadowDialog.getLatestDialog()).getItemAtPosition(0));
    }

    @Test
    public void aLectureWithoutItsSlideDataStillOpens() throws Exception {
        File card = new File(Environment.getExternalStorageDirectory(), "powerchip");
        File lecture = new File(card, "lecture2");
        lecture.mkdirs();
        Media.listedWithKey(card, "/lecture2/video.ign", "v2.bin", Media.mp4(20), "0123456789abcdef".getBytes(StandardCharsets.UTF_8));
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(RuntimeEnvironment.getApplication(), "B1", "Physics"));
        AltelinCatalog.getinstance().setContentItemPath(card.getPath());

        SplitVideoActivity screen = Robolectric.buildActivity(SplitVideoActivity.class, new Intent()
                .putExtra("LAUNCH_FILE_PATH", lecture + "/video.ign").putExtra("CONTENT_ID", "content://B1/ch1/t1/lecture2")
                .putExtra("IS_TOPIC_BROWSER", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(screen.isFinishing());
        assertEquals(20, ((SeekBar) screen.findViewById(R.id.seek_bar)).getMax());
    }

    private static ListView list(Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
